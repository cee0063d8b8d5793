// Stand-in for the Bukkit API (Minecraft server), not the real one: a place in a world, which the stand-in server has none of.
package org.bukkit;

public class Location {
}
