/*
 * Announces admin-level vanilla commands to the whole server as they run, whether a player or the
 * console issues them. Each handler rereads the prefix from the config, builds the same coloured
 * broadcast line and checks the command's first word, lowercased, against a fixed list. Players
 * must also be operators or hold one of the listed vanilla permission nodes, while console
 * commands only need to match. A match is broadcast in chat, sent through the main plugin's
 * webhook sender when a URL is set, and can play a wither spawn sound. The listener only observes
 * and never cancels or changes a command.
 */
package me.norsatec.antiadmin;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class CommandListener implements Listener {

    /**
     * Overwritten at the start of each handler from the config, so a reload changes the prefix
     * from the next command on; no value is carried between events.
     */
    private String pluginPrefix;

    /**
     * Holding any one of these nodes, or being op, makes a player's commands eligible for
     * announcement; the command itself must still appear in vanillaCommands.
     */
    List<String> vanillaPermissions = Arrays.asList(
            "minecraft.command.attribute",
            "minecraft.command.setblock",
            "minecraft.command.effect",
            "minecraft.command.enchant",
            "minecraft.command.experience",
            "minecraft.command.fill",
            "minecraft.command.fillbiome",
            "minecraft.command.kick",
            "minecraft.command.locate",
            "minecraft.command.loot",
            "minecraft.command.playsound",
            "minecraft.command.scoreboard",
            "minecraft.command.seed",
            "minecraft.command.summon",
            "minecraft.command.time",
            "minecraft.command.teleport",
            "minecraft.command.ban-ip",
            "minecraft.command.datapack",
            "minecraft.command.debug",
            "minecraft.command.defaultgamemode",
            "minecraft.command.xp",
            "minecraft.command.forceload",
            "minecraft.command.function",
            "minecraft.command.item",
            "minecraft.command.jfr",
            "minecraft.command.list",
            "minecraft.command.pardon-ip",
            "minecraft.command.particle",
            "minecraft.command.perf",
            "minecraft.command.place",
            "minecraft.command.recipe",
            "minecraft.command.reload",
            "minecraft.command.ride",
            "minecraft.command.say",
            "minecraft.command.schedule",
            "minecraft.command.spawnpoint",
            "minecraft.command.spectate",
            "minecraft.command.spreadplayers",
            "minecraft.command.stop",
            "minecraft.command.stopsound",
            "minecraft.command.tag",
            "minecraft.command.team",
            "minecraft.command.tellraw",
            "minecraft.command.title"


    );

    /**
     * Compared against the first word of a player's message after lowercasing, which is why each
     * command is listed both plain and with the minecraft: namespace; arguments play no part, so
     * "/tp a b" matches "/tp".
     */
    List<String> vanillaCommands = Arrays.asList(
            "/give",
            "/minecraft:give",
            "/gamemode",
            "/minecraft:gamemode",
            "/ban",
            "/minecraft:ban",
            "/banlist",
            "/minecraft:banlist",
            "/clear",
            "/minecraft:clear",
            "/deop",
            "/minecraft:deop",
            "/difficulty",
            "/minecraft:difficulty",
            "/gamerule",
            "/minecraft:gamerule",
            "/kill",
            "/minecraft:kill",
            "/op",
            "/minecraft:op",
            "/pardon",
            "/minecraft:pardon",
            "/save-all",
            "/minecraft:save-all",
            "/save-off",
            "/minecraft:save-off",
            "/save-on",
            "/minecraft:save-on",
            "/setidletimeout",
            "/minecraft:setidletimeout",
            "/setworldspawn",
            "/minecraft:setworldspawn",
            "/stop",
            "/minecraft:stop",
            "/teleport",
            "/minecraft:teleport",
            "/weather",
            "/minecraft:weather",
            "/whitelist",
            "/minecraft:whitelist",
            "/worldborder",
            "/minecraft:worldborder",
            "/execute",
            "/minecraft:execute",
            "/bossbar",
            "/minecraft:bossbar",
            "/clone",
            "/minecraft:clone",
            "/damage",
            "/minecraft:damage",
            "/data",
            "/minecraft:data",
            "/attribute",
            "/minecraft:attribute",
            "/setblock",
            "/minecraft:setblock",
            "/effect",
            "/minecraft:effect",
            "/enchant",
            "/minecraft:enchant",
            "/experience",
            "/minecraft:experience",
            "/fill",
            "/minecraft:fill",
            "/fillbiome",
            "/minecraft:fillbiome",
            "/kick",
            "/minecraft:kick",
            "/locate",
            "/minecraft:locate",
            "/loot",
            "/minecraft:loot",
            "/playsound",
            "/minecraft:playsound",
            "/scoreboard",
            "/minecraft:scoreboard",
            "/seed",
            "/minecraft:seed",
            "/summon",
            "/minecraft:summon",
            "/time",
            "/minecraft:time",
            "/tp",
            "/minecraft:tp",
            "/ban-ip",
            "/minecraft:ban-ip",
            "/datapack",
            "/minecraft:datapack",
            "/debug",
            "/minecraft:debug",
            "/advancement",
            "/minecraft:advancement",
            "/defaultgamemode",
            "/minecraft:defaultgamemode",
            "/xp",
            "/minecraft:xp",
            "/forceload",
            "/minecraft:forceload",
            "/function",
            "/minecraft:function",
            "/item",
            "/minecraft:item",
            "/jfr",
            "/minecraft:jfr",
            "/list",
            "/minecraft:list",
            "/pardon-ip",
            "/minecraft:pardon-ip",
            "/particle",
            "/minecraft:particle",
            "/perf",
            "/minecraft:perf",
            "/place",
            "/minecraft:place",
            "/recipe",
            "/minecraft:recipe",
            "/reload",
            "/minecraft:reload",
            "/ride",
            "/minecraft:ride",
            "/say",
            "/minecraft:say",
            "/schedule",
            "/minecraft:schedule",
            "/spawnpoint",
            "/minecraft:spawnpoint",
            "/spectate",
            "/minecraft:spectate",
            "/spreadplayers",
            "/minecraft:spreadplayers",
            "/stop",
            "/minecraft:stop",
            "/stopsound",
            "/minecraft:stopsound",
            "/tag",
            "/minecraft:tag",
            "/team",
            "/minecraft:team",
            "/tellraw",
            "/minecraft:tellraw",
            "/title",
            "/minecraft:title",
            "/restart",
            "/minecraft:restart"


    );

    //console versions
    List<String> vanillaConsoleCommands = Arrays.asList(
            "give",
            "gamemode",
            "ban",
            "banlist",
            "clear",
            "deop",
            "difficulty",
            "gamerule",
            "kill",
            "op",
            "pardon",
            "save-all",
            "save-off",
            "save-on",
            "setidletimeout",
            "setworldspawn",
            "stop",
            "teleport",
            "weather",
            "whitelist",
            "worldborder",
            "execute",
            "bossbar",
            "clone",
            "damage",
            "data",
            "attribute",
            "setblock",
            "effect",
            "enchant",
            "experience",
            "fill",
            "fillbiome",
            "kick",
            "locate",
            "loot",
            "playsound",
            "scoreboard",
            "seed",
            "summon",
            "time",
            "tp",
            "ban-ip",
            "datapack",
            "debug",
            "defaultgamemode",
            "xp",
            "forceload",
            "function",
            "item",
            "jfr",
            "list",
            "pardon-ip",
            "particle",
            "perf",
            "place",
            "recipe",
            "reload",
            "ride",
            "say",
            "schedule",
            "spawnpoint",
            "spectate",
            "spreadplayers",
            "stop",
            "stopsound",
            "tag",
            "team",
            "tellraw",
            "title",
            "restart"
    );

    // Plays sound to all players
    private void playSoundForAllPlayers(Sound sound) {
        // Each online player hears the sound at their own location, at volume 1.0 and normal pitch
        // 1.0.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        }
    }

    // Checks when players execute a command
    @EventHandler
    public void onPlayerVanillaCommandExecution(PlayerCommandPreprocessEvent event) {
        // The prefix is reread on every command, so a config reload takes effect on the next event
        // without re-registering the listener.
        pluginPrefix = AntiAdmin.plugin.getConfig().getString("plugin_prefix");

        String message = event.getMessage();
        String player = event.getPlayer().getName();
        // The whole string goes through '&' conversion, including the command text the player
        // typed, so '&' codes inside a command show as colours; the reset after the prefix stops
        // its colours from carrying into the name.
        String serverMessage = ChatColor.translateAlternateColorCodes('&', pluginPrefix + "&r&4&l " + player + " &ejust used the command &6&n" + message + "&r&e.");

        // split always returns at least one element, so commandParts[0] exists even for a message
        // with no spaces; for "/give Steve diamond" it is "/give".
        String[] commandParts = message.split(" ");

        // The left side is evaluated first and anyMatch stops at the first node held; for example,
        // an op typing "/GameMode creative" matches because "/GameMode" is lowercased to
        // "/gamemode".
        if ((vanillaPermissions.stream().anyMatch(permission -> event.getPlayer().hasPermission(permission)) || event.getPlayer().isOp()) && vanillaCommands.contains(commandParts[0].toLowerCase())) {
            // Prints the message
            Bukkit.getServer().broadcastMessage(serverMessage);

            // Sends the information to the discord webhook
            if (AntiAdmin.plugin.discordWebhookUrl != null && !AntiAdmin.plugin.discordWebhookUrl.isEmpty()) {
                // A player's message already starts with a slash, so none is added here, unlike
                // the console handler.
                String webhookMessage = AntiAdmin.plugin.discordPrefix + " **"+ player + "** just used the command**" + " " + message + "**";
                AntiAdmin.plugin.sendWebhookMessage(webhookMessage);
            }

            // Plays the sound if the config is true
            if (AntiAdmin.plugin.getConfig().getBoolean("play_sound")) {
                // Only the player who ran the command hears the sound, on the master channel; the
                // console path plays it to everyone instead.
                event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_WITHER_SPAWN, SoundCategory.MASTER, 1, 1);
            }
        }
    }


    // Checks when the console executes a command
    @EventHandler
    public void onConsoleVanillaCommandExecution(ServerCommandEvent event) {
            // Runs for commands not typed by a player; these are matched against the slash-less
            // name list below.
            pluginPrefix = AntiAdmin.plugin.getConfig().getString("plugin_prefix");
            String message = event.getCommand();
            // The sender is always reported as CONSOLE in both the broadcast and the webhook text,
            // whatever getSender returns.
            String player = "CONSOLE";
            String serverMessage = ChatColor.translateAlternateColorCodes('&', pluginPrefix + "&r&4&l " + player + " &ejust used the command &6&n" + message + "&r&e.");

            String[] commandParts = message.split(" ");

            // Unlike the player path, there is no permission or op test, so any console command
            // whose first word is listed gets announced.
            if (vanillaConsoleCommands.contains(commandParts[0].toLowerCase())) {
                // Prints the message
                Bukkit.getServer().broadcastMessage(serverMessage);

                // Sends the information to the discord webhook
                if (AntiAdmin.plugin.discordWebhookUrl != null && !AntiAdmin.plugin.discordWebhookUrl.isEmpty()) {
                    // Adds " /" before the slash-less console command so the webhook text has the
                    // same form as the player version.
                    String webhookMessage = AntiAdmin.plugin.discordPrefix + " **"+ player + "** just used the command**" + " /" + message + "**";
                    AntiAdmin.plugin.sendWebhookMessage(webhookMessage);
                }

                // Plays the sound if the config is true
                if (AntiAdmin.plugin.getConfig().getBoolean("play_sound")) {
                            // Plays to every online player, since the console has no location of
                            // its own.
                            playSoundForAllPlayers(Sound.ENTITY_WITHER_SPAWN);
                }
            }
        }
}
