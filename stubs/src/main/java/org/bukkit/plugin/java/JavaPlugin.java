/* Stand-in for the Bukkit server: the base of a plug-in, described by the plugin.yml on its own class path. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements CommandExecutor {

    private final PluginDescriptionFile description = new PluginDescriptionFile(getResource("plugin.yml"));
    private final File dataFolder = new File(Bukkit.getPluginsFolder(), description.getName());
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /**
     * Registers the plugin.yml commands with the server, each run by the plug-in until another
     * executor is set.
     */
    public JavaPlugin() {
        for (Map.Entry<String, List<String>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(this);
            commands.put(entry.getKey().toLowerCase(), command);
            Bukkit.register(entry.getKey(), command);
            for (String alias : entry.getValue())
                Bukkit.register(alias, command);
        }
    }

    public void onEnable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }
}
