// Stand-in for the Bukkit API (Minecraft server), not the real one: what the plug-in asks of the server.
package org.bukkit;

import java.util.Collection;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {

    PluginManager getPluginManager();

    int broadcastMessage(String message);

    OfflinePlayer getOfflinePlayer(String name);

    Set<OfflinePlayer> getOperators();

    Collection<? extends Player> getOnlinePlayers();
}
