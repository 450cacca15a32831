/* Stand-in for the Bukkit server: a player on the server, who can send commands and get messages. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
