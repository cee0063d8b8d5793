/*
 * Bukkit plug-in main class: on enable it writes the default config.yml if none exists and caches
 * the plug-in version, webhook URL and prefix from it. It then registers the command listener,
 * builds the event canceller and makes one AdminCMD both executor and tab completer of /antiadmin.
 * The static plugin field stays null until onEnable runs.
 */
package me.norsatec.antiadmin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

public class AntiAdmin extends JavaPlugin {

    public static AntiAdmin plugin;
    public String pluginVersion;
    public String discordWebhookUrl;
    public String discordPrefix;

    @Override
    public void onEnable() {
        plugin = this;
        saveDefaultConfig();
        pluginVersion = getDescription().getVersion();
        discordWebhookUrl = getConfig().getString("discord_webhook_url");
        discordPrefix = getConfig().getString("discord_prefix");

        getServer().getPluginManager().registerEvents(new CommandListener(), this);
        new EventCanceller(this);
        AdminCMD adminCMD = new AdminCMD(this);
        getCommand("antiadmin").setExecutor(adminCMD);
        getCommand("antiadmin").setTabCompleter(adminCMD);
    }

    public void setDiscordWebhookUrl(String discordWebhookUrl) {
        this.discordWebhookUrl = discordWebhookUrl;
    }

    // Posts the message to the Discord webhook
    public void sendWebhookMessage(String message) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for each quote
        // is not itself doubled: /tellraw @a "hi" is sent as /tellraw @a \"hi\".
        String json = "{\"content\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(discordWebhookUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the request; its value is not used, so any HTTP
            // status counts as sent.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // An IOException, a malformed URL included, is only logged, so a failed post does not
            // stop the caller.
            getLogger().warning("Could not send the Discord webhook message: " + e);
        }
    }
}
