// Stand-in for the Bukkit API (Minecraft server), not the real one: completes a plug-in's command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
