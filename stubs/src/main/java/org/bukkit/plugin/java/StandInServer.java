// Stand-in for a Minecraft server, not one: it loads one plug-in through its plugin.yml after the stand-in plug-ins
// that a settings file names, holds that file's players and runs typed lines, printing what they are sent (see README).
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import net.luckperms.api.LuckPermsStandIn;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class StandInServer implements Server, PluginManager {

    private static final Map<String, Supplier<JavaPlugin>> STAND_IN_PLUGINS =
            Map.of("LuckPerms", LuckPermsStandIn::new, "PlaceholderAPI", PlaceholderAPI::new);

    final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Set<String> permissions = new HashSet<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = new Sender("CONSOLE");
    private final File pluginsFolder;
    private final PrintStream out;

    public StandInServer(File settingsFile, File pluginsFolder, PrintStream out) throws IOException {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
        Map<String, Object> settings;
        try (Reader reader = Files.newBufferedReader(settingsFile.toPath())) {
            settings = new Yaml().load(reader);
        }
        ((Map<String, Map<String, Object>>) settings.get("players")).forEach((name, player) -> players.put(name, new StandInPlayer(name, player)));
        for (String name : (List<String>) settings.getOrDefault("plugins", List.of())) {
            enable(STAND_IN_PLUGINS.get(name).get(), name, null);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[1]), new File("plugins"),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.type(line);
        }
    }

    // Loads and enables a plug-in from its jar or class folder.
    public void load(File pluginFile) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand(name));
        }
        Object plugin = loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        enable((JavaPlugin) plugin, (String) description.get("name"), String.valueOf(description.get("version")));
    }

    private void enable(JavaPlugin plugin, String name, String version) {
        plugins.put(name, plugin);
        plugin.enable(new PluginDescriptionFile(name, version), pluginsFolder);
    }

    // Runs "console <command>" or "<player> /<command>"; a line ending in a tab asks for completions.
    public void type(String line) throws ReflectiveOperationException {
        boolean complete = line.endsWith("\t");
        String[] words = line.replaceFirst("\t$", "").split(" ", 2);
        CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
        if (words.length < 2 || sender == null || (sender != console && !((Player) sender).isOnline())) {
            out.println("Type console <command> or <online player> /<command>");
            return;
        }
        if (!complete) {
            Event event = sender == console ? new ServerCommandEvent(console, words[1])
                    : new PlayerCommandPreprocessEvent((Player) sender, words[1]);
            callEvent(event);
            if (event.isCancelled()) {
                return;
            }
        }
        String[] args = words[1].replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(args[0].toLowerCase());
        // Only the plug-in's own commands run here; vanilla ones such as give do nothing once the
        // events have run, where Bukkit would execute them.
        if (command == null) {
            return;
        }
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        if (complete) {
            sender.sendMessage(String.valueOf(command.tabComplete(sender, args[0], rest)));
        } else {
            command.execute(sender, args[0], rest);
        }
    }

    /**
     * Matching handlers run in registration order, each whose parameter type the event is an
     * instance of, even after one cancels; Bukkit orders them by priority and skips
     * ignoreCancelled handlers for a cancelled event.
     */
    private void callEvent(Event event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }

    public List<String> permissionsOf(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid))
                .flatMap(player -> player.permissions().stream()).toList();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public int broadcastMessage(String message) {
        // Sends to the console and every online player; Bukkit sends only to holders of
        // bukkit.broadcast.user.
        console.sendMessage(message);
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        return online.size();
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.containsKey(name) ? players.get(name) : new StandInPlayer(name, null);
    }

    @Override
    public Set<OfflinePlayer> getOperators() {
        return players.values().stream().filter(StandInPlayer::isOp).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    @Override
    public void addPermission(Permission perm) {
        if (!permissions.add(perm.getName())) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined");
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    // The console: it has every permission.
    private class Sender implements CommandSender {

        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean hasPermission(Permission perm) {
            return hasPermission(perm.getName());
        }
    }

    // A player from the settings file, or (with no settings) a name that never played.
    private class StandInPlayer extends Sender implements Player {

        private final Map<String, Object> settings;

        StandInPlayer(String name, Map<String, Object> settings) {
            super(name);
            this.settings = settings;
        }

        List<String> permissions() {
            return settings == null ? List.of() : (List<String>) settings.getOrDefault("permissions", List.of());
        }

        @Override
        public boolean hasPermission(String name) {
            // An op holds every permission here; in Bukkit, ops are not granted a registered
            // permission whose default is false.
            return isOp() || permissions().contains(name);
        }

        @Override
        public UUID getUniqueId() {
            // Every player gets the offline-mode UUID derived from the name; an online-mode Bukkit
            // server uses account UUIDs.
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean isOnline() {
            return settings != null && Boolean.TRUE.equals(settings.get("online"));
        }

        @Override
        public boolean hasPlayedBefore() {
            return settings != null;
        }

        @Override
        public boolean isOp() {
            return settings != null && Boolean.TRUE.equals(settings.get("op"));
        }

        @Override
        public Location getLocation() {
            return new Location();
        }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            out.println("[" + getName() + "] sound " + sound);
        }

        @Override
        public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
            // The category is ignored; Bukkit plays the sound in that category.
            playSound(location, sound, volume, pitch);
        }
    }
}
