/*
 * Writes a settings file plus debug and silent flag files before enabling the plug-in. It then
 * checks that the status reflects them and that the settings file is left as written. Finally it
 * drives a midnight AT folder with sync off and checks it runs once and not again after a restart.
 */
package hu.synetix.remotecmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EditedSetupTest extends ServerTest {

    @Test
    void editedSettingsAndFlagFilesAreRead() throws Exception {
        write("settings.yml", "path: Elsewhere", "interval: 40", "sync: off");
        write("debug");
        write("silent");
        start();
        String status = run("rcmd");
        assertTrue(status.contains("Interval: 40 ticks\n  SyncMode: off"), status);
        assertTrue(status.contains("plugins\\Elsewhere"), status);
        assertEquals(Arrays.asList("path: Elsewhere", "interval: 40", "sync: off"),
                Files.readAllLines(data.resolve("settings.yml")));

        // The ../Elsewhere prefix places the folder under the configured path, beside the data
        // folder; the time 0-00 is today's midnight, already past, so the folder is due at once.
        String at = "../Elsewhere/$AT " + LocalDate.now() + " 0-00";
        write(at + "/cmds.txt", "say at midnight");
        poll();
        // sync off: dispatched on the timer thread, with no tick
        until(() -> output().contains("[Server] at midnight"));
        assertTrue(output().contains("parsed time: " + LocalDate.now() + "T00:00"));
        assertFalse(output().contains("Executing"));
        // the kept folder has run today, so a restart does not run it again
        until(() -> exists(at + "/.lastexec.ini"));
        run("rcmd restart");
        poll();
        // This is a fixed wait rather than until, because it checks that a second run never
        // appears.
        Thread.sleep(1000);
        assertFalse(output().contains("at midnight"), output());
    }
}
