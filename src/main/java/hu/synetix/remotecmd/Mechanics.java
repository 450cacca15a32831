/*
 * Runs console commands read from files under one configurable target path on a Bukkit server.
 * start() registers a repeating main-thread task that executes and deletes loose command files in
 * the target directory, then periodically scans its subfolders. Each subfolder name holds a
 * keyword and usually a date, which decide when its contents run and whether the folder is deleted
 * or kept afterwards. Timed AT folders are instead queued on a single-thread executor and
 * remembered in a shared map until stop() cancels them. The flag, target and maps are shared
 * static state, mostly changed under the Mechanics.class lock.
 */
package hu.synetix.remotecmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;

public final class Mechanics {
	
	private Mechanics() {
	}
	
	/**
	 * Azt jelzi, hogy a rendszer fut-e.
	 */
	private static boolean running = false;
	/**
	 * Set true by every registerTask() call and false by every unregisterTask() call, even when no
	 * Bukkit task was actually scheduled.
	 */
	public static boolean isRunning() { return running; }
	
	/**
	 * Captured once when this class is first loaded, so every later broadcast, debug message and
	 * scheduling call uses that plugin instance.
	 */
	private static RemoteCMD base = RemoteCMD.getInstance();
	
	/**
	 * Visszaadja, hogy a megadott dátum az év melyik hetére esik.
	 * A hetek számítása az alapértelmezett területi beállítás
	 * szerint történik.
	 * @param date a nap dátuma
	 * @return a megadott naphoz tartozó hét sorszáma
	 */
	private static int weekOf(LocalDate date) {
		// The locale decides the first day of the week and the minimal days of the first week, so
		// the same date can get different numbers on differently configured servers.
		WeekFields wf = WeekFields.of(Locale.getDefault());
		
		
		return date.get(wf.weekOfWeekBasedYear());
	}
	
	public static String[] getMomentousToday() {
		// Keys come back in insertion order, each in the form "AT <date> <time>", and only for
		// folders queued since the last stop().
		return Scheduling.timings.keySet().stream().toArray(i -> new String[i]);
	}
	
	/*
	 * 
	 * 
	 * event handling start
	 * 
	 * 
	 */
	
	private static void scheduleExacts() {
		synchronized(Mechanics.class) {
			// Queues timed folders right away at startup instead of waiting for the first periodic
			// scan in handleDates.
			if (target != null && target.exists() && target.isDirectory()) {
				LocalDate today = LocalDate.now();
				
				for(File d : target.listFiles((f,n) -> {
					if (f.isDirectory() && n.toUpperCase().startsWith("AT "))
						return true;
					return false;
				})) {
					// The three-character "AT " prefix is cut off, so the handler receives only
					// the "<date> <time>" part as its name.
					Handling.AT_HANDLER.handle(d, "AT", d.getName().substring(3).trim(), null, today);
				}
			}
		}
	}
	
	
	/*
	 * 
	 * 
	 * event handling end
	 * 
	 * 
	 */
	
	/**
	 * Elindítja a feltöltési és karbantartási alrendszert.
	 */
	public static void start() {
		synchronized(Mechanics.class) {
			// registerTask() sets running, so a second start() without a stop() in between does
			// nothing.
			if (!running) {
				Scheduling.registerTask();
				scheduleExacts();
			}
		}
	}
	
	/**
	 * Leállítja a feltöltési és karbantartási alrendszert.
	 */
	public static void stop() {
		synchronized(Mechanics.class) {
			if (running) {
				Scheduling.unregisterTask();
				
				// cancel(false) drops futures that have not started yet but lets a folder that is
				// already executing finish.
				for (ScheduledFuture<?> sf : Scheduling.timings.values())
					sf.cancel(false);
				Scheduling.timings.clear();
			}
		}
	}
	
	/**
	 * Újraindítja a részrendszereket.
	 * Ha a részrendszerek nem voltak futásban,
	 * ez esetben az csak elindítja azokat.
	 */
	public static void restart() {
		synchronized(Mechanics.class) {
			if (running)
				stop();
			start();
		}
	}
	
	
	/*
	 * 
	 * 
	 * file processing start
	 * 
	 * 
	 */
	
	
	/**
	 * A fájlfeltöltő algoritmust végzi.
	 * Dátum szerint ellenőrzi a mappákat, melyiknek
	 * van meghatározva a megnyitási ideje.
	 * Ha ráállt a szerver arra a dátumra, hogy már meg lehet nyitni
	 * egy mappát, akkor az végrehajtja a mappa tartalmát.
	 * 
	 * A mappanév elején álló <code>$</code> jel a kulcs felismerésekor
	 * nem számít, de megakadályozza a mappa törlését.
	 * 
	 * A lefutott mappát a típusától függően törli a szerverről.
	 */
	public static final class Execution {
		private Execution() {}
		
		/**
		 * Runs on the main thread every interval ticks. A null target stops the whole system, and
		 * a missing dotless path is created as a directory so it can receive folders later.
		 */
		private static Runnable process = () -> {
			if (target == null) {
				stop();
				return;
			}
			if (target.exists()) {
				if (target.isDirectory()) {
					for(File f : target.listFiles()) {
						// Only top-level plain files are executed here, and each is deleted once
						// read. Subfolders are left to handleDates.
						if (f.isFile() && !f.getName().toUpperCase().endsWith(".YML"))
							executeFile(f, true);
					}
				} else
					executeFile(target, true);
			} else if (!target.getName().contains(".")) {
				target.mkdirs();
			}
			// This runs on every tick cycle, but handleDates itself decides whether a folder scan
			// is actually due.
			handleDates();
		};
		
		private static LocalDate lastDate = null;
		
		private static void execInfo(String path) {
			report("Executing scripts of:"
					, " Path:  " + path);
		}
		
		/**
		 * With a rate of 2 the buffer goes 1, then 2, so folders are scanned on every second call,
		 * or at once when the calendar day has changed.
		 */
		private static int folderRate = 2;
		private static int folderBuffer = 0;
		private static void handleDates() {
			synchronized (Mechanics.class) {
				LocalDate today = LocalDate.now();
				
				if (++folderBuffer == folderRate || !today.equals(lastDate)) {
					lastDate = today;
					
					if (!target.exists())
						return;
					if (!target.isDirectory())
						return;
					
					LocalDate date;
					String name;
					String keyword = null;
					int keywordEnd;
					for (File f : target.listFiles()) {
						if (!f.isDirectory())
							continue;
						// A leading "#" marks a deactivated folder; setLastExec adds it when it
						// cannot record a run.
						if (f.getName().startsWith("#"))
							continue;
						
						name = f.getName();
						
						// Collapses "$ " to "$", so "$ ON <date>" is parsed the same way as "$ON
						// <date>".
						while (name.startsWith("$ "))
							name = "$" + name.substring(2);
						
						// Example: "$ON <date>" gives keyword "ON" and name "<date>". A keyword
						// followed by a space is used exactly as written, without changing its
						// case.
						if ((keywordEnd = name.indexOf(' ')) != -1) {
							keyword = name.substring(name.startsWith("$") ? 1 : 0, keywordEnd).trim();
							name = name.substring(keywordEnd + 1).trim();
						} else {
							// Without a space the whole name, minus any "$", becomes an upper-case
							// keyword: "$daily" gives "DAILY", while the name itself stays
							// "$daily".
							keyword = (name.startsWith("$") ? name.toUpperCase().substring(1) : name.toUpperCase()).trim();
						}
						
						date = null;
						// Only ISO dates like yyyy-MM-dd parse. Anything else, including "<date>
						// <time>", leaves date null and goes straight to the misc handlers.
						try {
							date = LocalDate.parse(name);
						} catch (DateTimeParseException e) {}
						
						if (date != null && keyword != null) {
							boolean handled = false;
							// The first handler that returns true claims the folder, so the misc
							// handlers are skipped for it.
							for (Handling.DateDirectoryHandler dh : Handling.dateDirHandlers) {
								if (dh.handle(f, keyword, date, lastDate, today)) {
									handled = true;
									break;
								}
							}
							if (handled)
								continue;
						}
						// ha egyik dátumos kezelő sem ismerte fel, az egyéb kezelők következnek
						for (Handling.MiscDirectoryHandler mh : Handling.miscDirHandlers) {
							if (mh.handle(f, keyword, name, lastDate, today))
								break;
						}
					}
					
					folderBuffer = 0;
				}
			}
		}
		
		/**
		 * Only the marker file's modification time matters. Its text content is never read back,
		 * and a missing file means the folder has never run.
		 */
		private static LocalDate getLastExec(File folder) {
			File file = pathToLastExecFile(folder).toFile();
			if (file.exists())
				return new Date(file.lastModified()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
			return null;
		}
		
		private static Path pathToLastExecFile(File folder) {
			return Paths.get(folder.getAbsolutePath(), ".lastexec.ini");
		}
		
		/**
		 * Rewriting the marker moves its modification time to now, so getLastExec returns today
		 * from then on.
		 */
		private static void setLastExec(File folder) {
			try {
				Path last = pathToLastExecFile(folder);
				File file = last.toFile();
				if (!file.exists()) {
					file.createNewFile();
				} else if (System.getProperty("os.name").contains("Windows")) {
					Files.setAttribute(last, "dos:hidden", false, LinkOption.NOFOLLOW_LINKS);
				}
				LocalDate today = LocalDate.now();
				try (PrintWriter pw = new PrintWriter(file)) {
					pw.println("Last execution date: " + today + " (" + today.getDayOfWeek() + ')');
					pw.println("Last execution time: " + LocalTime.now());
					pw.println();
					pw.println("Do not modify this file!");
					pw.flush();
				} catch (FileNotFoundException e) {
					Bukkit.getConsoleSender().sendMessage("[§cRemoteCMD§r] §cCannot store execution date!");
					Bukkit.getConsoleSender().sendMessage("[§cRemoteCMD§r] Directory: " + folder.getName());
					Bukkit.getConsoleSender().sendMessage("[§cRemoteCMD§r] §eSolution§r: §edeactivating folder");
					// The "#" prefix makes handleDates skip the folder from then on, so a folder
					// whose run cannot be recorded does not run again on every scan.
					folder.renameTo(new File(folder.getParent() + File.separator + "#" + folder.getName()));
				}
				if (System.getProperty("os.name").contains("Windows")) {
					Files.setAttribute(last, "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Deprecated
		public void execute(File file) {
			execute(file, true);
		}
		
		@Deprecated
		public void execute(File file, boolean format) {
		}
		
		private static void executeFile(File file, boolean format) {
			if (!file.isFile())
				throw new IllegalArgumentException();
			
			// Empty files are returned before the delete, so they stay on disk even when format is
			// set.
			if (file.length() == 0)
				return;
			
			String ext = file.getName();
			// Takes the text from the last dot: "cmds.txt" gives ".TXT", while a dotless "README"
			// keeps its whole name.
			ext = ext.substring(Math.max(0, ext.lastIndexOf(".")));
			ext = ext.toUpperCase();
			
			try {
				if (ext.equals(".YML")
						|| ext.equals(".LOG")) {
					return;
				}
				
				BufferedReader br =
						new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				
				// Lines are read in the platform default charset. A single leading "/" is
				// stripped, so "/say hi" dispatches "say hi".
				ArrayList<String> lines = new ArrayList<>();
				
				String line;
				
				// az első üres sor lezárja a parancsokat
				while ((line = br.readLine()) != null && line.length() > 0) {
					if (line.startsWith("/"))
						lines.add(line.substring(1));
					else
						lines.add(line);
				}
				
				br.close();
				
				// The file is removed before its commands are dispatched, so a failing command
				// cannot cause the same file to run again.
				if (format)
					file.delete();
				
				Runnable run = () -> {
					for (String l : lines)
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), l);
				};
				// AT folders run on the executor thread. With SYNC enabled, their commands are
				// handed to the main thread, while calls already on the main thread dispatch
				// inline.
				if (RemoteCMD.SYNC && !Bukkit.isPrimaryThread())
					Bukkit.getScheduler().runTask(RemoteCMD.getInstance(), run);
				else
					run.run();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private static void executeDir(File folder, boolean format) {
			if (!folder.isDirectory())
				throw new IllegalArgumentException();
			
			// Recurses into subfolders and applies the same format flag to them, so nested folders
			// are deleted or stamped just like the parent.
			for (File f : folder.listFiles()) {
				// a futási dátumot őrző fájl nem parancsfájl
				if (f.isFile() && !f.getName().equals(".lastexec.ini"))
					executeFile(f, format);
				else if (f.isDirectory())
					executeDir(f, format);
			}
			
			// File.delete removes only empty directories, so a folder still holding empty, .yml or
			// .log files survives. Kept folders, and every kept subfolder, get a fresh marker
			// instead.
			if (format)
				folder.delete();
			else
				setLastExec(folder);
		}
	}
	
	/*
	 * 
	 * 
	 * file processing end
	 * 
	 * 
	 */
	
	/*
	 * 
	 * 
	 * scheduling start
	 * 
	 * 
	 */
	
	/**
	 * Időzítéseket tartalmaz.
	 */
	public static final class Scheduling {
		
		/**
		 * Az id, amely alatt a parancsok feltörlve vannak.
		 */
		private static int taskID = -1;
		
		/**
		 * One thread runs all timed folders, so two AT folders due at the same moment execute one
		 * after the other.
		 */
		private static ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
		
		/**
		 * Maps each "AT <date> <time>" key to its pending future. stop() cancels all of them and
		 * clears the map.
		 */
		private static LinkedHashMap<String, ScheduledFuture<?>> timings = new LinkedHashMap<>();
		
		/**
		 * Measured in server ticks, so the default of 100 is five seconds at the usual 20 ticks
		 * per second.
		 */
		private static long interval = 100;
		public static long getInterval() { return interval; }
		/**
		 * A changed value takes effect at once while running, because the repeating task is
		 * re-registered with the new period.
		 */
		public static synchronized void setInterval(long ticks) {
			if (interval != ticks) {
				interval = ticks;
				if (running)
					registerTask();
			}
		}
		
		public static int getTaskID() { return taskID; }
		
		/**
		 * Regisztrálja a feltöltéseket.
		 * Ha már regisztrálva voltak, akkor azt előbb
		 * törli az aktuális beállítások alapján.
		 * Ez erősen elvárt, ha módosultak a beállítások (pl. idő)
		 * az érvényesítéshez.
		 * 
		 * Ahhoz, hogy regisztrálva legyen, szükséges hozzá egy elérési út,
		 * ahonnan a parancsok lekérésre kerülnek.
		 */
		public static void registerTask() {
			synchronized(Mechanics.class) {
				unregisterTask();
				if (target != null) {
					// The task starts 60 ticks after registration. With a null target or an
					// interval of zero or less, no task is scheduled, yet running still becomes
					// true.
					if (interval > 0)
						taskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(base, Execution.process, 60, interval);
				}
				base.debug("Task registered (id:" + taskID + ")");
				running = true;
			}
		}
		
		/**
		 * Törli a regisztrált parancsokat a feltöltési szekcióból.
		 * Ez erősen elvárt, ha zárás történik meg, vagy esetlegesen
		 * módosultak a beállítások, és azt követően történik a {@link #registerTask()}.
		 */
		public static void unregisterTask() {
			synchronized(Mechanics.class) {
				// A value of -1 means no task is registered, so repeated calls are harmless.
				if (taskID != -1) {
					Bukkit.getScheduler().cancelTask(taskID);
					base.debug("Task unregistered (id:" + taskID + ")");
					taskID = -1;
				}
				running = false;
			}
		}
	}
	
	
	/*
	 * 
	 * 
	 * scheduling end
	 * 
	 * 
	 */
	
	/*
	 * 
	 * 
	 * data start
	 * 
	 * 
	 */
	
	private static File target = null;
	public static File getTarget() { return target; }
	/**
	 * Broadcasts what was found at the new path, then always restarts, even when the system was
	 * stopped before.
	 */
	public static void setTarget(File f, boolean announce) {
		target = f;
		if (f.exists()) {
			base.adminBroadcast((f.isDirectory() ? "Folder" : "File")
					+ " found and selected: " + f.getName());
			base.adminBroadcast("§7Path: " + f.getAbsolutePath());
		} else {
			base.adminBroadcast("§7Path changed to:");
			base.adminBroadcast("§7  " + f.getAbsolutePath());
			base.adminBroadcast("§7[§eWARN§7] No folder or file found on the path right now.");
		}
		base.adminBroadcast("Restarting to apply settings.");
		restart();
	}
	/**
	 * Resolves against the parent of the plugin's data folder, which is the server's plugins
	 * directory.
	 */
	public static void setPathInPluginsFolder(String s) {
		setTarget(new File(base.getDataFolder().getParentFile().getAbsolutePath() + File.separator + s));
	}
	/**
	 * Resolves inside the plugin's own data folder.
	 */
	public static void setPathInPluginFolder(String s) {
		setTarget(new File(base.getDataFolder().getAbsolutePath() + File.separator + s));
	}
	
	
	public static void setTarget(File dir) {
		// This is a reference comparison, and the path setters always create a new File, so they
		// always count as a change and re-register while running.
		if (target != dir) {
			target = dir;
			
			if (running)
				Scheduling.registerTask();
		}
	}
	
	/**
	 * Both helpers print to the console only when their RemoteCMD flag is on.
	 */
	protected static void report(String ... msg) {
		if (RemoteCMD.REPORT)
			for (String line : msg)
				Bukkit.getConsoleSender().sendMessage("[RemoteCMD] " + line);
	}
	
	protected static void debug(String ... msg) {
		if (RemoteCMD.DEBUG)
			for (String line : msg)
				Bukkit.getConsoleSender().sendMessage("§3[RemoteCMD] §r" + line);
	}
	
	/*
	 * 
	 * 
	 * data end
	 * 
	 * 
	 */
	
	public static final class Handling {
		@FunctionalInterface
		public static interface DateDirectoryHandler {
			boolean handle(File folder, String keyword, LocalDate date, LocalDate lastDate, LocalDate today);
		}
		
		@FunctionalInterface
		public static interface MiscDirectoryHandler {
			boolean handle(File folder, String keyword, String name, LocalDate lastDate, LocalDate today);
		}
		
		private Handling() {
		}
		
		// dátumos mappák: ON, FROM, UNTIL, BEFORE, AFTER <dátum>
		private static LinkedList<DateDirectoryHandler> dateDirHandlers = new LinkedList<>();
		/**
		 * Also called directly by scheduleExacts, so AT folders are queued both at startup and on
		 * every scan.
		 */
		private static MiscDirectoryHandler AT_HANDLER;
		static {
			// ON claims the folder on any day, so a folder whose date is not today is held back
			// rather than passed on to the misc handlers.
			dateDirHandlers.add((fold,keyword,date,lastDate,today) -> {
				switch(keyword) {
				case "ON":
					// a megtartott ($) mappa naponta csak egyszer fut
					if (today.equals(date) && !today.equals(Execution.getLastExec(fold))) {
						Execution.execInfo(fold.getName());
						Execution.executeDir(fold, !fold.getName().startsWith("$"));
					}
					// A kept folder gets its marker after the run, so the remaining scans of that
					// day skip it.
					return true;
				default: return false;
				}
			});
			dateDirHandlers.add((fold,keyword,date,lastDate,today) -> {
				switch(keyword) {
				case "FROM":
					;
				// FROM runs on its date and on every later day. UNTIL runs on every day strictly
				// before its date. Both are always kept and run at most once a day.
				case "UNTIL":
					if ((keyword.equals("FROM") && (today.equals(date) || today.isAfter(date))
							|| (keyword.equals("UNTIL") && today.isBefore(date)))
							&& !today.equals(Execution.getLastExec(fold))) {
						Execution.execInfo(fold.getName());
						Execution.executeDir(fold, false);
					}
					
					return true;
				default: return false;
				}
			});
			dateDirHandlers.add((fold,keyword,date,lastDate,today) -> {
				switch(keyword) {
				case "BEFORE":
					;
				case "AFTER":
					// Runs only while the folder has never been stamped. Deleted folders
					// disappear, and kept ones get a marker, so either way they run once.
					if ((keyword.equals("BEFORE") && today.isBefore(date)
							|| (keyword.equals("AFTER") && (today.equals(date) || today.isAfter(date))))
								&& Execution.getLastExec(fold) == null) {
						Execution.execInfo(fold.getName());
						Execution.executeDir(fold, !fold.getName().startsWith("$"));
					}
					
					return true;
				default: return false;
				}
			});
		}
		
		// egyéb mappák: AT <dátum> <idő>, DAILY, WEEKLY, MONTHLY
		private static LinkedList<MiscDirectoryHandler> miscDirHandlers = new LinkedList<>();
		static {
			// Parsing and scheduling happen on a separate named thread, so the scan itself does
			// not wait on them.
			miscDirHandlers.add(AT_HANDLER = (fold,keyword,name,lastDate,today) -> {
				if (keyword.equals("AT")) {
					new Thread(() -> {
						String timingKey = keyword + " " + name;
						
						// The key is "AT <date> <time>", so repeated folder scans schedule a given
						// folder only once until stop() clears the map. A kept ($) folder that has
						// already run today is not scheduled again after a restart.
						if (Scheduling.timings.containsKey(timingKey) || today.equals(Execution.getLastExec(fold)))
							return;
						
						final int i = name.indexOf(' ');
						LocalDateTime time = null;
						
						try {
							// Builds "<date>T<time>" with "-" replaced by ":" and pads a
							// single-digit hour: a time of "9-05" becomes "T09:05" before parsing.
							time = LocalDateTime.parse((name.substring(0, i) + 'T' + name.substring(i + 1).trim().replace('-', ':')).replaceAll("T([\\d])\\:", "T0$1:"));
						} catch (DateTimeParseException e) {
							e.printStackTrace();
						}
						debug("parsed time: " + time);
						
						// Only folders dated today are queued. Later dates are picked up again by
						// the scan once their day arrives.
						if (time != null && time.toLocalDate().equals(today)) {
							debug("Found momentous for today: "
									, "   Name: " + timingKey
									, "   Time: " + time);
							// The delay is the target instant minus now. A time that has already
							// passed gives a negative delay, which the executor treats as no
							// delay, so the folder runs at once.
							Scheduling.timings.put(timingKey, Scheduling.timer.schedule(() -> {
								report("Executing momentous scripts");
								Execution.executeDir(fold, !fold.getName().startsWith("$"));
							}, time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
						}
					}, "RCMD_MOMENTOUS_SETUP").start();
					
					return true;
				}
				return false;
			});
			miscDirHandlers.add((fold,keyword,name,lastDate,today) -> {
				boolean weekly = false;
				
				switch(keyword) {
				case "DAILY":
					LocalDate lastExec;
					
					// DAILY runs when there is no marker or the marker is from an earlier day. The
					// folder is always kept.
					if ((lastExec = Execution.getLastExec(fold)) == null || !lastExec.equals(today)) {
						report("Executing daily scripts");
						Execution.executeDir(fold, false);
					}
					return true;
				// WEEKLY only sets its flag and then falls through into the shared MONTHLY code.
				case "WEEKLY": weekly = true;
				case "MONTHLY":
					lastExec = Execution.getLastExec(fold);
					
					if (lastExec != null) {
						if (weekly) {
							// The seven-day check keeps a run with the same week number from a
							// different year from being skipped. Example: a run three days ago in
							// the same week suppresses this one.
							if (weekOf(lastExec) == weekOf(today) && lastExec.isAfter(today.minusWeeks(1)))
								return true;
						} else {
							// Month and year must both match, so a run from the same month of the
							// previous year still lets the folder run again.
							if (lastExec.getMonth() == today.getMonth() && lastExec.getYear() == today.getYear())
								return true;
						}
					}
					
					report("Executing " + (weekly ? "weekly" : "monthly") + " scripts");
					Execution.executeDir(fold, false);
					return true;
				// Unknown keywords return false, so a folder that no handler claims is simply left
				// alone.
				default: return false;
				}
				
			});
		}
	}
}
