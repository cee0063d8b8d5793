/*
 * Blocks the gamemode command, plain or with the minecraft: namespace, whether a player types it
 * or it runs from the console, and tells the sender it is disabled. The constructor registers the
 * listener itself, so creating an instance is enough to activate it.
 */
package me.norsatec.antiadmin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EventCanceller implements Listener {

    private JavaPlugin plugin;

    public EventCanceller(JavaPlugin plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        String command = event.getMessage().toLowerCase();

        // The required trailing space means only gamemode with arguments is matched; a bare
        // "/gamemode" is not cancelled.
        if (command.startsWith("/minecraft:gamemode ") || command.startsWith("/gamemode ")) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.RED + "The gamemode command is disabled.");
        }
    }


    @EventHandler
    public void onServerCommandEvent(ServerCommandEvent event) {
        // Lowercasing and stripping one leading slash mean that both "/GameMode creative" and
        // "gamemode creative" hit the check below.
        String command = event.getCommand().toLowerCase().replaceFirst("^/", "");

        if (command.startsWith("minecraft:gamemode ") || command.startsWith("gamemode ")) {
            event.setCancelled(true);
            event.getSender().sendMessage(ChatColor.RED + "The gamemode command is disabled.");
        }
    }
}
