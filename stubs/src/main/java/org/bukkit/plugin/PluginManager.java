// Stand-in for the Bukkit API (Minecraft server), not the real one: the server's plug-ins, listeners and permissions.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    void addPermission(Permission perm);

    Plugin getPlugin(String name);
}
