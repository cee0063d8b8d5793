// Stand-in for the Bukkit API (Minecraft server), not the real one: a class holding event handlers.
package org.bukkit.event;

public interface Listener {
}
