package hu.synetix.remotecmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the server joins it: a plug-ins folder in a temporary folder, the plug-in
 * created and enabled, commands dispatched through the server and its ticks driven by the test.
 * Each test class runs in a JVM of its own, since the plug-in keeps static state.
 */
abstract class ServerTest {

    @TempDir
    static Path folder;
    static Path data;
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeAll
    static void server() {
        System.setProperty("bukkit.plugins", folder.resolve("plugins").toString());
        data = folder.resolve("plugins").resolve("RemoteCMD");
        System.setOut(new PrintStream(console, true));
    }

    static void start() {
        new RemoteCMD().onEnable();
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            Bukkit.getScheduler().tick();
    }

    /** The console output since the last command or poll. */
    static String output() {
        return console.toString();
    }

    /** Two runs of the poller at the default interval of 100 ticks: folders are scanned on every second run. */
    static String poll() {
        console.reset();
        tick(200);
        return output();
    }

    static String run(String commandLine) {
        return dispatch(Bukkit.getConsoleSender(), commandLine);
    }

    static String dispatch(CommandSender sender, String commandLine) {
        console.reset();
        Bukkit.dispatchCommand(sender, commandLine);
        return output();
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < end, "timed out");
    }

    /** Writes a file in the plug-in's data folder, with its folders. */
    static void write(String path, String... lines) throws IOException {
        Files.createDirectories(data.resolve(path).getParent());
        Files.write(data.resolve(path), Arrays.asList(lines));
    }

    static boolean exists(String path) {
        return Files.exists(data.resolve(path));
    }

    static final class TestPlayer implements Player {
        final List<String> messages = new ArrayList<>();
        private final String name;
        private final List<String> permissions;

        TestPlayer(String name, String... permissions) {
            this.name = name;
            this.permissions = Arrays.asList(permissions);
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
