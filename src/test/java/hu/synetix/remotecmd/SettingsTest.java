/*
 * Unit-tests Settings.FromFile on files written to a per-test temporary folder. It checks how
 * lines split into keys and values, how numbers fall back to the default on text, and how getBool
 * maps values through two regular expressions.
 */
package hu.synetix.remotecmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    @TempDir
    Path folder;

    Settings read(String... lines) throws IOException {
        Path file = Files.write(folder.resolve("settings.yml"), Arrays.asList(lines));
        return Settings.FromFile(file.toFile());
    }

    @Test
    void linesSplitAtTheFirstColon() throws IOException {
        // Both the key and the value are trimmed, and a line without a colon yields no key at all.
        Settings settings = read(" path :  C:\\cmds ", "no colon here");
        assertEquals("C:\\cmds", settings.getString("path"));
        assertNull(settings.getString("no colon here"));
    }

    @Test
    void numbersFallBackOnText() throws IOException {
        Settings settings = read("interval: soon", "count: 7");
        assertEquals(100L, settings.getLong("interval", 100L));
        assertEquals(3, settings.getInt("interval", 3));
        assertEquals(7, settings.getInt("count", 3));
    }

    @Test
    void boolPatterns() throws IOException {
        Settings settings = read("a: ON", "b: no", "c: maybe");
        // A value matching neither pattern, or a missing key, gives null rather than false.
        String on = "(?i)(on|true|yes)", off = "(?i)(off|false|no)";
        assertEquals(true, settings.getBool("a", on, off));
        assertEquals(false, settings.getBool("b", on, off));
        assertNull(settings.getBool("c", on, off));
        assertNull(settings.getBool("d", on, off));
    }
}
