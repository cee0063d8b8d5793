// Stand-in for the Bukkit API (Minecraft server), not the real one: a player known to the server.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();

    boolean isOp();
}
