/* Stand-in for the Bukkit server: a command the console can dispatch. */
package org.bukkit.command;

public abstract class Command {

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
