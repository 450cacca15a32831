/*
 * Stand-in for the Bukkit server: a plain console server. Its main loads the plug-in jars in
 * ./plugins, ticks 20 times a second and dispatches the lines typed on standard input as the
 * console.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private Bukkit() {
    }

    private static final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message.replaceAll("§.", ""));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    /**
     * A mutable list that callers may fill and clear, unlike Bukkit, whose getOnlinePlayers gives
     * a read-only view.
     */
    private static final List<Player> players = new CopyOnWriteArrayList<>();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final Map<String, Command> commands = new ConcurrentHashMap<>();

    public static CommandSender getConsoleSender() {
        return console;
    }

    /**
     * The players on the server; the console server starts with none.
     */
    public static List<Player> getOnlinePlayers() {
        return players;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * True only on the thread that ran the latest tick, and false everywhere before the first
     * tick, whereas Bukkit answers for its fixed main thread.
     */
    public static boolean isPrimaryThread() {
        return scheduler.isTickThread();
    }

    /**
     * The plug-ins folder: the system property bukkit.plugins, or plugins in the working folder.
     */
    public static File getPluginsFolder() {
        return new File(System.getProperty("bukkit.plugins", "plugins"));
    }

    /**
     * Makes a command name or alias, in any case, dispatch to the command.
     */
    public static void register(String label, Command command) {
        commands.put(label.toLowerCase(), command);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command command = commands.get(words[0].toLowerCase());
        if (command != null)
            return command.execute(sender, words[0], args);
        // Only say and stop are built in here; stop ends the JVM at once instead of shutting the
        // server down.
        if (words[0].equalsIgnoreCase("say"))
            console.sendMessage("[Server] " + String.join(" ", args));
        else if (words[0].equalsIgnoreCase("stop"))
            System.exit(0);
        else {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        File[] jars = getPluginsFolder().listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Bukkit.class.getClassLoader());
            PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
            console.sendMessage("[" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
            console.sendMessage("[" + description.getName() + "] Enabled");
        }
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String commandLine = line.trim();
                    if (!commandLine.isEmpty())
                        scheduler.runTask(null, () -> dispatchCommand(console, commandLine));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            scheduler.runTask(null, () -> dispatchCommand(console, "stop"));
        }, "Console input");
        input.setDaemon(true);
        input.start();
        while (true) {
            scheduler.tick();
            Thread.sleep(50);
        }
    }
}
