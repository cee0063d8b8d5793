/*
 * Handles the /antiadmin command and its tab completion by picking a subcommand from the first
 * argument and answering the sender with chat messages. Most branches reread the plugin config on
 * every call, so edited values apply once the config is reloaded. The permissions branch lists a
 * player's stored nodes through the LuckPerms API handle captured in the constructor. The reload
 * branch rereads the config file and passes the new webhook URL back to the main plugin class. Tab
 * completion offers the same seven subcommand names that onCommand recognises.
 */
package me.norsatec.antiadmin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class AdminCMD implements CommandExecutor, TabCompleter {

    private JavaPlugin plugin;
    /**
     * Registered with the server in the constructor and tested by object in the reload branch, so
     * only senders holding antiadmin.reload can reload.
     */
    private Permission reloadPermission;
    /**
     * Set once in the constructor and left null if LuckPerms was not enabled at that moment; the
     * permissions branch reaches it only after its own live installation check.
     */
    private LuckPerms luckPerms;

    public AdminCMD(JavaPlugin plugin) {
        this.plugin = plugin;
        this.reloadPermission = new Permission("antiadmin.reload");
        // Adding both nodes to the plugin manager makes them known to the server and to permission
        // plugins before any hasPermission check runs.
        this.plugin.getServer().getPluginManager().addPermission(reloadPermission);
        this.plugin.getServer().getPluginManager().addPermission(new Permission("antiadmin.listop"));

        // Check if LuckPerms is available
        if (isLuckPermsInstalled()) {
            // LuckPermsProvider.get() is called only after the plugin is confirmed enabled,
            // because the provider throws when the LuckPerms API has not been loaded.
            this.luckPerms = LuckPermsProvider.get();
        }
    }

    /**
     * Tests both presence and enabled state, so a LuckPerms jar that loaded but failed to enable
     * counts as not installed.
     */
    private boolean isLuckPermsInstalled() {
        Plugin luckPermsPlugin = Bukkit.getPluginManager().getPlugin("LuckPerms");
        return luckPermsPlugin != null && luckPermsPlugin.isEnabled();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Returns false only for other command names, which makes Bukkit show the command's usage
        // text; every antiadmin path returns true.
        if (cmd.getName().equalsIgnoreCase("antiadmin")) {

            // With no arguments the sender gets the list of subcommands; an unrecognised first
            // argument matches no branch below and gets no reply.
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Sorry, but that is not a valid command. Please use /antiadmin credits, /antiadmin reload, /antiadmin op-list, /antiadmin permissions, /antiadmin score, /antiadmin discord or /antiadmin version.");
            } else if (args[0].equalsIgnoreCase("discord")) {
                FileConfiguration config = plugin.getConfig();

                String pluginPrefix = config.getString("plugin_prefix");
                // Converts the '&' codes in the configured prefix into chat colour codes; each
                // branch repeats this because it rereads the prefix from the config.
                pluginPrefix = ChatColor.translateAlternateColorCodes('&', pluginPrefix);

                sender.sendMessage(pluginPrefix + ChatColor.BLUE + ChatColor.BOLD + " Discord: " + ChatColor.BLUE + "https://chat.example/invite");

            } else if (args[0].equalsIgnoreCase("score")) {
                // Each enabled option below adds one, so the score ranges from 0 to 3; for
                // example, op list and sound on with luckperms off gives 2, shown as Good.
                int score = 0;

                FileConfiguration config = plugin.getConfig();

                String pluginPrefix = config.getString("plugin_prefix");
                pluginPrefix = ChatColor.translateAlternateColorCodes('&', pluginPrefix);

                // Check the boolean options and increment the score accordingly
                if (config.getBoolean("enable_op_list")) score++;
                if (config.getBoolean("play_sound")) score++;
                if (config.getBoolean("luckperms")) score++;


                // The final else covers 0, the only value left once 3, 2 and 1 are handled.
                String scoreCategory;
                if (score == 3) {
                    scoreCategory = ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "Excellent";
                } else if (score == 2) {
                    scoreCategory = ChatColor.GREEN + "" + ChatColor.BOLD + "Good";
                } else if (score == 1) {
                    scoreCategory = ChatColor.RED + "" + ChatColor.BOLD + "Bad";
                } else {
                    scoreCategory = ChatColor.DARK_RED + "" + ChatColor.BOLD + "Very Bad";
                }


                sender.sendMessage(pluginPrefix + ChatColor.YELLOW + " This server's AntiAdmin score is: " + scoreCategory);
            } else if (args[0].equalsIgnoreCase("permissions")) {
                FileConfiguration config = plugin.getConfig();

                String pluginPrefix = config.getString("plugin_prefix");
                pluginPrefix = ChatColor.translateAlternateColorCodes('&', pluginPrefix);

                // The installation check comes before the config switch and the argument count, so
                // the luckPerms field is used only when the plugin is enabled.
                if (!isLuckPermsInstalled()) {
                    sender.sendMessage(pluginPrefix + ChatColor.RED + " LuckPerms is not installed.");
                    return true;
                }

                if (!config.getBoolean("luckperms")) {
                    sender.sendMessage(pluginPrefix + ChatColor.RED + " LuckPerms compatibility is disabled in the configuration");
                    return true;
                }

                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /antiadmin permissions {user}");
                    return true;
                }

                // args[1] is taken as the player name, and any further arguments are ignored.
                String playerName = args[1];
                UUID uuid = null;

                // getOfflinePlayer by name always returns an object, so hasPlayedBefore is what
                // separates a known player from an unknown name.
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                if (!offlinePlayer.hasPlayedBefore()) {
                    sender.sendMessage(pluginPrefix + ChatColor.RED + " Player not found.");
                    return true;
                } else {
                    uuid = offlinePlayer.getUniqueId();
                }


                // Fetch the permissions
                User user = luckPerms.getUserManager().loadUser(uuid).join();
                // The loadUser(...).join() above blocks the command thread until LuckPerms returns
                // the user; a null result is reported instead of being read.
                if (user != null) {
                    List<String> permissions = new ArrayList<>();
                    // Collects the key of every node from getNodes in iteration order; if the user
                    // has none, the second message is an empty line.
                    for (Node node : user.getNodes()) {
                        permissions.add(node.getKey());
                    }

                    sender.sendMessage(ChatColor.YELLOW + playerName + "'s permissions:");
                    sender.sendMessage(String.join(", ", permissions));
                } else {
                    sender.sendMessage(ChatColor.RED + "Unable to fetch user data.");
                }
            } else if (args[0].equalsIgnoreCase("reload")) {

                // The permission is checked before the config is touched, so an unauthorised
                // sender cannot trigger a reload.
                if (!sender.hasPermission(reloadPermission)) {
                    sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                    return true;
                }

                // reloadConfig must run before getConfig so that the values read below come from
                // the file on disk and not from the cached copy.
                plugin.reloadConfig();

                FileConfiguration config = plugin.getConfig();
                String pluginPrefix = config.getString("plugin_prefix");

                // Use PlaceholderAPI for parsing placeholders in the message, if it's installed
                if (plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null && sender instanceof Player) {
                    // Placeholders are resolved only for player senders, since setPlaceholders
                    // needs a player; they are parsed before the colour conversion so '&' codes
                    // produced by a placeholder are converted too.
                    pluginPrefix = PlaceholderAPI.setPlaceholders((Player) sender, pluginPrefix);
                }

                // Convert color codes after parsing placeholders
                pluginPrefix = ChatColor.translateAlternateColorCodes('&', pluginPrefix);

                // The confirmation is sent before the webhook URL is pushed; the cast below
                // requires the plugin given to the constructor to be the AntiAdmin instance,
                // otherwise it throws ClassCastException.
                sender.sendMessage(pluginPrefix + " Configuration reloaded.");

                // Update the discord webhook URL
                ((AntiAdmin) plugin).setDiscordWebhookUrl(config.getString("discord_webhook_url"));

            } else if (args[0].equalsIgnoreCase("credits")) {
                sender.sendMessage(ChatColor.DARK_RED + "AntiAdmin " + ChatColor.WHITE + "-" + ChatColor.RED + " Credits");
                sender.sendMessage(" ");
                sender.sendMessage(ChatColor.YELLOW + "Developers: " + ChatColor.GOLD + "Alex Example & Sam Example");
                sender.sendMessage(ChatColor.DARK_PURPLE + "Patreon Supporters: " + ChatColor.LIGHT_PURPLE + "None");

            } else if (args[0].equalsIgnoreCase("op-list")) {
                FileConfiguration config = plugin.getConfig();

                // Uses the same enable_op_list key that counts towards the score.
                boolean enableOpList = config.getBoolean("enable_op_list");

                if (enableOpList) {
                    // Get a formatted list of operators with online status
                    List<String> operatorList = new ArrayList<>();
                    // Each operator name is prefixed with green if online and gray if offline, and
                    // the names are joined with commas; with no operators the second message is
                    // empty.
                    for (OfflinePlayer offlinePlayer : Bukkit.getOperators()) {
                        if (offlinePlayer.isOnline()) {
                            // Green for online operators
                            operatorList.add(ChatColor.GREEN + offlinePlayer.getName());
                        } else {
                            // Gray for offline operators
                            operatorList.add(ChatColor.GRAY + offlinePlayer.getName());
                        }
                    }

                    // Send the operator list message
                    sender.sendMessage(ChatColor.YELLOW + "Players with operator status:");
                    sender.sendMessage(String.join(", ", operatorList));
                } else {
                    // Send a message indicating that the operator list functionality is disabled
                    sender.sendMessage(ChatColor.RED + "Apologies, but this command is disabled in the configuration.");
                }
            } else if (args[0].equalsIgnoreCase("version")) {
                // Reads the version from the main class's static instance; a null version gets the
                // fallback message instead of printing "null".
                if (AntiAdmin.plugin.pluginVersion != null) {
                    sender.sendMessage(ChatColor.GREEN + "This server is currently using AntiAdmin version " + ChatColor.RED + AntiAdmin.plugin.pluginVersion);
                } else {
                    sender.sendMessage(ChatColor.RED + "The version information is not available.");
                }
            }


            // Every antiadmin invocation, whether or not the subcommand is recognised, is reported
            // as handled.
            return true;

        }
        return false;
    }

    /**
     * Suggests subcommands only for the first argument, matched by lowercase prefix; for example,
     * "S" becomes "s" and yields only score, while empty input yields all seven.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("antiadmin")) {
            if (args.length == 1) {
                String input = args[0].toLowerCase();
                List<String> completions = new ArrayList<>();

                String[] subCommands = {"reload", "credits", "op-list", "permissions", "score", "version", "discord"};
                for (String command : subCommands) {
                    if (command.startsWith(input)) {
                        completions.add(command);
                    }
                }
                return completions;
            }
        }
        // Returning null lets Bukkit fall back to its default suggestions of player names, which
        // also covers the name argument of permissions.
        return null;
    }
}
