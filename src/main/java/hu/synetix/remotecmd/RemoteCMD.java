/*
 * Runs a Bukkit plugin that reads settings.yml, configures the Mechanics scheduler with a target
 * path, tick interval and sync flag, and starts it. It also serves the remotecmd command for
 * status, control and settings reload. The constructor sets shared static state: the single
 * instance, the data folder, and the DEBUG and REPORT flags. onEnable must create the folder and
 * default file before parsing settings, and parse settings before starting Mechanics. Command
 * changes apply at runtime only and are announced to the console and to players with
 * remotecmd.notify.
 */
package hu.synetix.remotecmd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.annotation.concurrent.ThreadSafe;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

@ThreadSafe
public class RemoteCMD extends JavaPlugin {
    
    /**
     * True when a file named "debug" exists in the data folder at construction time.
     */
    static boolean DEBUG = false;
    /**
     * False when a file named "silent" exists in the data folder at construction time.
     */
    static boolean REPORT = false;
    
    /**
     * Null until onEnable runs; replaced whole on a successful reload.
     */
    Settings settings = null;
    static File folder;
    /**
     * Defaults to on; onEnable overwrites it from the "sync" key.
     */
    static boolean SYNC = true;
    
    /**
     * The first constructed instance; getInstance returns null before any construction.
     */
    private static RemoteCMD me = null;
    
    /**
     * Only the first instance sets the static fields; later instances leave them unchanged.
     */
    public RemoteCMD(){
        if (me == null){
            me = this;
            folder = getDataFolder();
            File f = new File(getInstance().getDataFolder().getAbsolutePath() + File.separator + "debug" );
            DEBUG = f.exists();
            f = new File(getInstance().getDataFolder().getAbsolutePath() + File.separator + "silent");
            REPORT = !f.exists();
        }
    }
    
    public static RemoteCMD getInstance(){
        return me;
    }
    
    public final File settingsFile = 
            new File(getDataFolder().getAbsolutePath() + File.separator + "settings.yml");
    
    /**
     * The default file is written before FromFile reads it, so a first start parses the bundled
     * defaults instead of failing on a missing file.
     */
    public void onEnable(){
        
        // Create main folder if not exists
        if (!getDataFolder().exists())
            getDataFolder().mkdir();
        
        // Create default settings file
        saveDefaultSettings();
        
        // Set command executor
        getCommand("remotecmd").setExecutor(this);
        
       
        // Read settings file
        try {
            settings = Settings.FromFile(settingsFile);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file leaves every setting at its default.
            settings = new Settings();
        }
        
        // Set path
        String path = settings.getString("path", "RemoteCMD");
        // A path with a colon, such as "C:\cmds\run.txt", is passed as a full path; a plain name
        // such as the default "RemoteCMD" goes to setPathInPluginsFolder.
        if (path.contains(":"))
            Mechanics.setTarget(new File(path));
        else
            Mechanics.setPathInPluginsFolder(path);
        
        // Set interval
        long interval = settings.getLong("interval", 100L);
        // A missing or non-numeric "interval" gives 100 ticks, about five seconds at the 20 ticks
        // per second the help text uses.
        Mechanics.Scheduling.setInterval(interval);
        
        // Set sync...
        Boolean b = settings.getBool("sync", "(?i)(on|true|yes)", "(?i)(off|false|no)");
        // "Yes" gives true and "off" gives false, ignoring case; a missing key or a value such as
        // "maybe" gives null, which falls back to on.
        RemoteCMD.SYNC = (b != null ? b : true);
        
        // Start the magic...
        if (interval == 0) interval = 100L;
        // A configured 0 is replaced by 100 ticks before this second call, so the scheduler starts
        // with a non-zero interval.
        Mechanics.Scheduling.setInterval(interval);
        // Starts only after the path, interval and sync mode are all applied.
        Mechanics.start();
    }
    
    
    /**
     * Matches args[0] case-insensitively and returns true on every path, so Bukkit never prints
     * its own usage text; an unknown subcommand sends nothing.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        // Check permission
        if (!sender.hasPermission("remotecmd.use")){
            // Senders without remotecmd.use get only this version banner and cannot run any
            // subcommand.
            sender.sendMessage("§7---------------------------");
            sender.sendMessage("§7  RemoteCMD verion " + getDescription().getVersion());
            sender.sendMessage("§7  Developer: §4ExampleDev");
            sender.sendMessage("§7---------------------------");
            return true;
        }
        
        // The main command ---------------------------------------------------
        if (args.length == 0){
            sender.sendMessage("§7=== Remote Command " 
                    + getDescription().getVersion() + " =====");
            
            sender.sendMessage("§7State: " 
                    + (Mechanics.isRunning() ? "§arunning" : "§cstopped"));
            sender.sendMessage("§7  Interval: §f" 
                    + Mechanics.Scheduling.getInterval() + "§7 ticks");
            sender.sendMessage("§7  SyncMode: "
                    + (SYNC ? "§aon" : "§eoff"));
            // The task ID and list hint are shown only while the scheduler runs.
            if (Mechanics.isRunning()){
                sender.sendMessage("§7  TaskID: #" + Mechanics.Scheduling.getTaskID());
                sender.sendMessage("§7List: §f/rcmd list");
            }
            
            // The label reads Folder or File when the target exists and Path otherwise, followed
            // by the parent folder name and file name joined by a backslash.
            if (Mechanics.getTarget() != null)
                sender.sendMessage("§7" + (Mechanics.getTarget().exists() ? (Mechanics.getTarget().isDirectory() ? "Folder" : "File") : "Path")
                        + ": " + Mechanics.getTarget().getParentFile().getName() + "\\" + Mechanics.getTarget().getName());
            else sender.sendMessage("§e  No file given.");
            sender.sendMessage("§7[§fCONTROL§7]------------ /rcmd ...");
            sender.sendMessage("§7   Control: §fstart§7/§fstop§7/§frestart");
            sender.sendMessage("§7   Set: §finterval §7<§ftick§7>");
             sender.sendMessage("§7   Set: §ffile §7<§ffile§7/§ffolder path§7>");
             sender.sendMessage("§8    (path is inside plugins folder)");
            sender.sendMessage("§7   Reload config: §freload");
            sender.sendMessage("§7===========================");    
            
        // Start execution of commands -----------------------------------------
        } else if (args[0].equalsIgnoreCase("start")){
            Mechanics.start();
            adminBroadcast("§7Remote command execution is now: §aturned on");
            
        } else if (args[0].equalsIgnoreCase("stop")){
            Mechanics.stop();
            adminBroadcast("§7Remote command execution is now: §cturned off");
           
        } else if (args[0].equalsIgnoreCase("restart")){
            // The notice is sent both before and after restart, so listeners see the change begin
            // and end.
            adminBroadcast("§eRestarting...");
            Mechanics.restart();
            adminBroadcast("§7Remote command execution is now: §aon");
         
        // Apply (change) interval variable!
        } else if (args[0].equalsIgnoreCase("interval")){
            if (args.length == 2){
                try {
                    // A value such as "abc" throws here and goes to the invalid-value message, so
                    // the interval is left unchanged.
                    long newint = Long.parseLong(args[1]);
                    Mechanics.Scheduling.setInterval(newint);
                    // Reads the interval back from Mechanics, so the message shows the stored
                    // value.
                    adminBroadcast("§7Interval applied: §f" + 
                            Mechanics.Scheduling.getInterval() + "§7 tick");
                    adminBroadcast("§8(Temporary change. The settings file is not modified.)");
                } catch (NumberFormatException nfe) {
                    sender.sendMessage("§7Invalid interval value: §f" + args[1]);
                    sender.sendMessage("§7Valid value is in ticks (20tick ~ 1s)");
                }
            } else {
                sender.sendMessage("§7Use: /remotecmd interval <tick>");
                sender.sendMessage("§7Like: /remotecmd interval 20 (~1s)");
            }
            
        // Set target file ------------------------------------------------------
        } else if (args[0].equalsIgnoreCase("file")){
            if (args.length >= 2){
                String fName = args[1];
                // Rejoins the split arguments with single spaces, so "file My Folder\run.txt"
                // becomes "My Folder\run.txt".
                for(int i = 2; i < args.length; i++)
                    fName += " " + args[i];
                // Resolved against the parent of the data folder, which is the plugins folder.
                File f = new File(getDataFolder().getParentFile().getAbsolutePath() + File.separator + fName);
                Mechanics.setTarget(f, true);
                return true;
            } else sender.sendMessage("§7Please type the file/folder path too.");
            // Reached only when no path was given, since the branch above returns.
            sender.sendMessage("§7Like: /removecmd file RemoteCMD\\run.txt");
            
        // Reload settings ---------------------------------------------------------
        } else if (args[0].equalsIgnoreCase("reload") 
                || args[0].equalsIgnoreCase("rl")){
            try {
                // Reload only replaces the settings map; path, interval and sync keep their
                // current values. A failed read keeps the old map and tells the sender.
                settings = Settings.FromFile(settingsFile);
                // The console is recognised by identity; it gets only the log line, while a player
                // gets a confirmation plus a log line naming them.
                boolean server = sender == Bukkit.getConsoleSender(); 
                if (!server)
                    sender.sendMessage("§2Config reloaded.");
                Bukkit.getConsoleSender().sendMessage("§7[RemoteCMD] Config reloaded" 
                        + (server ? "" : (" by " + sender.getName())) + ".");
            } catch (Exception e){
                sender.sendMessage("§cConfig could not be reloaded: " + e.getMessage());
            }
        
        // Momentous list --------------
        } else if (args[0].equalsIgnoreCase("list")){
            // With no second word, the available list subcommands are shown.
            if (args.length == 1){
                sender.sendMessage(new String[]{
                    "§7======= §fList §7========",
                    "§7  /rcmd list §fat",
                    "§7============================"
                });
                return true;
            } else if (args[1].equalsIgnoreCase("at")){
                
                String[] ones = Mechanics.getMomentousToday();
                // The empty case must return here because the builder below reads ones[0].
                if (ones.length == 0){
                    sender.sendMessage("§7No momentous for today.");
                    return true;
                }
                // The first entry starts the text and each later one adds a separator first, so
                // ["a","b"] reads "(2): a, b" with no leading comma.
                StringBuilder b = new StringBuilder(
                        "§6Momentous buffer (§f" + ones.length + "§6): §f" + ones[0]);
                for (int i = 1; i < ones.length; i++)
                    b.append("§6, §f" + ones[i]);
                sender.sendMessage(b.toString());
                return true;
            }
            
        // Info ---------
        } else if (args[0].equalsIgnoreCase("developer")
                || args[0].equalsIgnoreCase("dev")){
            sender.sendMessage(new String[]{
                "§7---------------------------",
                "§7Bukkit: §aSampleUser",
                "§7BukkitDev: §aDemoAuthor",
                "§7Nickname: §4ExampleDev",
                "§7---------------------------"                
            });
            
        } else if (args[0].equalsIgnoreCase("about")){
            sender.sendMessage(new String[]{
                "§7---------------------------",
                "§7Version: " + getDescription().getVersion(),
                "§7Developer: /rcmd dev",
                "§7---------------------------"
            });
        }
        
        return true;
    }
    
    /**
     * A broadcast sender
     */
    void adminBroadcast(String msg){
        // The prefix is added once, so the console and the players receive identical text.
        msg = "§7[§fRemoteCMD§7] §r" + msg;
        Bukkit.getConsoleSender().sendMessage(msg);
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.hasPermission("remotecmd.notify"))
                p.sendMessage(msg);
    }
    
    /**
     * Debug logging
     */
    public void debug(String msg){
        // Goes only to online players with remotecmd.notify.debug, not to the console.
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.hasPermission("remotecmd.notify.debug"))
                p.sendMessage("§3[§fRemoteCMD§3] §r" + msg);
    }
    
    /**
     * Save default settings file if it doesn't exist yet
     */
    public void saveDefaultSettings(){
        // An existing settings file is never overwritten, so user edits survive restarts.
        if (!settingsFile.exists()){
            settingsFile.getParentFile().mkdirs();
            try (BufferedWriter bw = 
                    new BufferedWriter(new OutputStreamWriter(new FileOutputStream(settingsFile)))){
                try {
                    // Copies the bundled res/config.yml line by line; newLine writes the platform
                    // line separator.
                    InputStream is = getResource("res/config.yml");
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(is))){
                        String line;
                        while ((line = br.readLine()) != null){
                            bw.write(line);
                            bw.newLine();
                        }
                        // Flushes before the writer closes, so the copied lines reach the file
                        // even when a read error stops the loop early.
                        bw.flush();
                    }
                } catch (IOException ex) {ex.printStackTrace();}
             } catch (IOException ex) {ex.printStackTrace(); }
        }
    }   
}
