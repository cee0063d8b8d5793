// Stand-in for the Bukkit API (Minecraft server), not the real one: the sound the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_WITHER_SPAWN
}
