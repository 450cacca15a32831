/* Stand-in for the Bukkit server: whoever sends a command and reads the answer. */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    default void sendMessage(String[] messages) {
        for (String message : messages)
            sendMessage(message);
    }

    boolean hasPermission(String permission);

    String getName();
}
