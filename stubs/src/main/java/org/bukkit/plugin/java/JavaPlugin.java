// Stand-in for the Bukkit API (Minecraft server), not the real one: a plug-in, its folder plugins/<name> and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File configFile;
    private FileConfiguration config;
    private boolean enabled;

    void enable(PluginDescriptionFile description, File pluginsFolder) {
        this.description = description;
        configFile = new File(pluginsFolder, description.getName() + "/config.yml");
        enabled = true;
        onEnable();
    }

    public void onEnable() {
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }

    public PluginCommand getCommand(String name) {
        return ((StandInServer) getServer()).commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * A missing config.yml throws here and no defaults are attached; Bukkit gives an empty config
     * for a missing file, logs other load errors and attaches the jar's config.yml as defaults.
     */
    public void reloadConfig() {
        config = new FileConfiguration(configFile);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
