/*
 * Makes settings.yml a folder so it cannot be read as a file, then expects the plug-in to start
 * anyway and report the default interval, sync mode and folder.
 */
package hu.synetix.remotecmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class UnreadableSettingsTest extends ServerTest {

    @Test
    void unreadableSettingsLeaveTheDefaults() throws Exception {
        Files.createDirectories(data.resolve("settings.yml"));
        start();
        String status = run("rcmd");
        assertTrue(status.contains("State: running\n  Interval: 100 ticks\n  SyncMode: on"), status);
        assertTrue(status.contains("Folder: plugins\\RemoteCMD"), status);
    }
}
