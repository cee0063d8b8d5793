// Stand-in for the Bukkit API (Minecraft server), not the real one: a player who is online.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
}
