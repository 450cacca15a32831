/*
 * Checks the plug-in's console and player commands against one enabled instance. The plug-in
 * starts once for the whole class, and each test sends command lines through the stub server. Each
 * test then reads the console output collected since the last reset. Because every test shares
 * that instance, the tests that change the interval or the selected file set them back at their
 * end, so the others still see the defaults.
 */
package hu.synetix.remotecmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @BeforeAll
    static void enable() {
        start();
    }

    @Test
    void enablingWritesTheDefaultSettings() throws IOException {
        assertEquals(Arrays.asList("path: RemoteCMD", "interval: 100", "sync: on"),
                Files.readAllLines(data.resolve("settings.yml")));
    }

    @Test
    void statusScreenAndVersionCard() {
        String status = run("rcmd");
        assertTrue(status.contains("State: running\n  Interval: 100 ticks\n  SyncMode: on\n  TaskID: #"), status);
        // This uses contains, not equals, because the folder lies under a temporary directory
        // whose full path varies; only its last two parts, joined by a backslash, are fixed.
        assertTrue(status.contains("Folder: plugins\\RemoteCMD"), status);
        // A player holding no permissions still gets the version card, which is expected as the
        // second message sent to that player.
        TestPlayer guest = new TestPlayer("Guest");
        Bukkit.dispatchCommand(guest, "remotecmd");
        assertEquals("§7  RemoteCMD verion 1.0", guest.messages.get(1));
    }

    @Test
    void stopStartRestartAreBroadcast() {
        TestPlayer admin = new TestPlayer("Admin", "remotecmd.notify");
        TestPlayer other = new TestPlayer("Other");
        // The players are added to the shared stub list and cleared in finally, so a failed
        // assertion cannot leave them online for later tests.
        Bukkit.getOnlinePlayers().addAll(Arrays.asList(admin, other));
        try {
            assertTrue(run("rcmd stop").contains("[RemoteCMD] Remote command execution is now: turned off"));
            assertTrue(run("rcmd").contains("State: stopped"));
            assertTrue(run("rcmd start").contains("turned on"));
            assertTrue(run("rcmd").contains("State: running"));
            assertTrue(run("rcmd restart").contains("Restarting..."));
            assertTrue(run("rcmd").contains("State: running"));
            // Only the player holding remotecmd.notify hears the state change; the other player
            // gets no message at all.
            assertTrue(admin.messages.toString().contains("turned off"));
            assertEquals(Collections.emptyList(), other.messages);
        } finally {
            Bukkit.getOnlinePlayers().clear();
        }
    }

    @Test
    void intervalCommand() {
        assertTrue(run("rcmd interval 40").contains("Interval applied: 40 tick"));
        assertTrue(run("rcmd").contains("Interval: 40 ticks"));
        assertTrue(run("rcmd interval soon").contains("Invalid interval value: soon"));
        assertTrue(run("rcmd interval").contains("Use: /remotecmd interval <tick>"));
        // An extra word brings back the usage text, so the subcommand takes exactly one argument.
        assertTrue(run("rcmd interval 20 ticks").contains("Use: /remotecmd interval <tick>"));
        // Restores 100 ticks for the other tests on this shared instance, such as the status check
        // that expects Interval: 100.
        run("rcmd interval 100");
    }

    @Test
    void fileCommand() throws IOException {
        write("run.txt");
        // The path is given relative to the plug-ins folder, while the status reply shows it
        // joined with a backslash.
        assertTrue(run("rcmd file RemoteCMD/run.txt").contains("File found and selected: run.txt"));
        assertTrue(run("rcmd").contains("File: RemoteCMD\\run.txt"));
        assertTrue(run("rcmd file").contains("Please type the file/folder path too."));
        // Selects the whole data folder again, undoing the single-file choice for the tests that
        // follow.
        run("rcmd file RemoteCMD");
    }

    @Test
    void reloadCommand() {
        assertTrue(run("rcmd reload").contains("[RemoteCMD] Config reloaded.\n"));
        TestPlayer admin = new TestPlayer("Admin", "remotecmd.use");
        // rl is accepted as the same subcommand; the console line names the player, while the
        // player gets only the colour-coded short reply.
        assertTrue(dispatch(admin, "rcmd rl").contains("[RemoteCMD] Config reloaded by Admin."));
        assertEquals(Arrays.asList("§2Config reloaded."), admin.messages);
    }

    @Test
    void listDevAndAbout() {
        assertTrue(run("rcmd list").contains("/rcmd list at"));
        // No timed folders are created in this class, so the list of timed entries is expected to
        // be empty.
        assertTrue(run("rcmd list at").contains("No momentous for today."));
        assertTrue(run("rcmd dev").contains("Nickname: ExampleDev"));
        assertTrue(run("rcmd about").contains("Version: 1.0"));
    }
}
