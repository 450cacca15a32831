/*
 * Exercises how the enabled plug-in runs command files from its data folder: plain .txt files,
 * folders named with a date rule, periodic folders and a timed folder. Each test writes files,
 * then polls through two scanner runs. It reads the console for the say output, which the stub
 * server prints as [Server] lines. Whether a file or folder remains afterwards shows whether the
 * plug-in kept or removed it.
 */
package hu.synetix.remotecmd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExecutionTest extends ServerTest {

    static final LocalDate today = LocalDate.now();
    static final LocalDate tomorrow = today.plusDays(1);

    @BeforeAll
    static void enable() {
        start();
    }

    @Test
    void commandFiles() throws IOException {
        // The empty line ends the file, so the line after it never runs; a leading slash is
        // accepted. empty.txt and notes.yml are expected to stay, the latter because of its
        // extension.
        write("cmds.txt", "say first", "/say second", "", "say never");
        write("empty.txt");
        write("notes.yml", "say in-yml");
        String out = poll();
        assertTrue(out.contains("[Server] first\n[Server] second\n"), out);
        assertFalse(out.contains("never") || out.contains("in-yml"), out);
        assertFalse(exists("cmds.txt"));
        assertTrue(exists("empty.txt") && exists("notes.yml"));

        write("single.txt", "say single");
        run("rcmd file RemoteCMD/single.txt");
        assertTrue(poll().contains("[Server] single\n"));
        assertFalse(exists("single.txt"));
        // Selects the whole folder again for the tests that follow.
        run("rcmd file RemoteCMD");
    }

    @Test
    void datedFolders() throws IOException {
        // Each due name pairs with the not-due name at the same index. Moving the date by one day
        // flips the outcome, so UNTIL today and BEFORE today are both not due. A # prefix stops an
        // otherwise due ON folder.
        String[] due = {"ON " + today, "$ON " + today, "FROM " + today, "UNTIL " + tomorrow, "BEFORE " + tomorrow, "AFTER " + today};
        String[] notDue = {"ON " + tomorrow, "FROM " + tomorrow, "UNTIL " + today, "BEFORE " + today, "AFTER " + tomorrow, "#ON " + today};
        for (int i = 0; i < due.length; i++) {
            write(due[i] + "/cmds.txt", "say due" + i);
            write(notDue[i] + "/cmds.txt", "say notDue" + i);
        }
        String out = poll();
        for (int i = 0; i < due.length; i++) {
            assertTrue(out.contains("[Server] due" + i + "\n"), due[i]);
            assertFalse(out.contains("notDue" + i), notDue[i]);
        }
        assertTrue(out.contains("[RemoteCMD] Executing scripts of:"));
        // A plain ON folder is deleted after it runs, while a $ prefixed one is kept with a
        // .lastexec.ini marker; a folder that is not yet due keeps its file.
        assertFalse(exists("ON " + today));
        assertTrue(exists("$ON " + today + "/.lastexec.ini"));
        assertTrue(exists("ON " + tomorrow + "/cmds.txt"));
        // kept ON, FROM and UNTIL folders run at most once a day
        out = poll();
        assertFalse(out.contains("due1") || out.contains("due2") || out.contains("due3"), out);
    }

    @Test
    void periodicFolders() throws IOException {
        String[] periods = {"DAILY", "WEEKLY", "MONTHLY"};
        LocalDate[] earlier = {today.minusDays(1), today.minusWeeks(1), today.minusMonths(1)};
        for (String period : periods)
            write(period + "/cmds.txt", "say " + period + " run");
        String out = poll();
        for (String period : periods)
            assertTrue(out.contains("[Server] " + period + " run"), period);
        out = poll();
        for (String period : periods)
            assertFalse(out.contains("[Server] " + period + " run"), period);
        // Backdating each marker by exactly one period (a day, a week, a month) makes the folder
        // due again, so the third poll must run all three.
        for (int i = 0; i < periods.length; i++)
            data.resolve(periods[i] + "/.lastexec.ini").toFile().setLastModified(
                    earlier[i].atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        out = poll();
        for (String period : periods)
            assertTrue(out.contains("[Server] " + period + " run"), period);
        assertFalse(out.contains("Unknown command"), out);
    }

    @Test
    void timedFolderRunsOnTheTickThread() throws Exception {
        // The folder is due two seconds from now; its time uses dashes in H-mm-ss form, like the
        // 0-00 midnight name in EditedSetupTest.
        String name = "AT " + today + " " + LocalTime.now().plusSeconds(2).format(DateTimeFormatter.ofPattern("H-mm-ss"));
        write(name + "/cmds.txt", "say at time");
        poll();
        // Once scanned, the folder is listed as pending and is later removed when its time comes.
        // Its command still waits for a tick: nothing is printed until tick(1) runs it.
        until(() -> run("rcmd list at").contains(name));
        until(() -> !exists(name));
        assertFalse(output().contains("at time"));
        tick(1);
        assertTrue(output().contains("[Server] at time\n"));
    }
}
