// Stand-in for the Bukkit API (Minecraft server), not the real one: the sound category the plug-in uses.
package org.bukkit;

public enum SoundCategory {
    MASTER
}
