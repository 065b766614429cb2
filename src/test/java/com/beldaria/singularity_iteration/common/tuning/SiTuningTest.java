/*
 * Checks how tuning values are read from a data pack's si_tuning JSON files when a test server
 * starts. An out-of-range number is clamped and logged, a fraction for an int key rounds, and an
 * unknown key or a non-number is logged and ignored. A file that is not an object is skipped. A
 * later load without a key returns that key to its default.
 */
package com.beldaria.singularity_iteration.common.tuning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.server.MinecraftServer;

class SiTuningTest {
    @TempDir
    Path pack;

    /**
     * Writes one file into the temporary pack, then starts and stops a server with it while
     * System.err goes into a buffer, and returns what was printed. The finally restores the old
     * stream even if the start throws. Each call overwrites the same path, so the second call
     * replaces the first contents.
     */
    private String reloadWith(String file, String json) throws IOException {
        Path dir = pack.resolve("data/mio_icif/si_tuning");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(file), json);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            MinecraftServer server = TestGame.start(pack);
            server.stopServer();
        } finally {
            System.setErr(old);
        }
        return err.toString();
    }

    @Test
    void aDataPackFileChangesItsValuesClampsWarnsAndKeepsDefaults() throws IOException {
        String log = reloadWith("ov_scanner.json",
                "{\"scan_radius\": 99, \"y_radius\": 2.5, \"bogus\": 1, \"energy_per_use\": \"lots\"}");
        assertEquals(32, SiTuningValues.OV_SCAN_RADIUS.get(), "out of range is clamped to the max");
        // 2.5 rounds up to 3 for this int value.
        assertEquals(3, SiTuningValues.OV_Y_RADIUS.get(), "an int value rounds");
        assertEquals(96, SiTuningValues.OV_ENERGY_PER_USE.get(), "a non-number keeps the default");
        assertEquals(6, SiTuningValues.OD_SCAN_RADIUS.get(), "a missing file keeps the default");
        assertTrue(log.contains("mio_icif:ov_scanner/scan_radius = 99.0 is out of range 1.0..32.0; clamped"), log);
        assertTrue(log.contains("mio_icif:ov_scanner/bogus is not a known key; ignored"), log);
        assertTrue(log.contains("mio_icif:ov_scanner/energy_per_use is not a number; the default applies"), log);

        // A later reload without the key goes back to the default.
        reloadWith("ov_scanner.json", "{\"y_radius\": 7}");
        assertEquals(12, SiTuningValues.OV_SCAN_RADIUS.get());
        assertEquals(7, SiTuningValues.OV_Y_RADIUS.get());
    }

    @Test
    void aFileThatIsNotAnObjectIsSkipped() throws IOException {
        String log = reloadWith("teleporter.json", "[1, 2]");
        assertTrue(log.contains("mio_icif:teleporter is not a JSON object; skipped"), log);
        assertEquals(20, SiTuningValues.TELEPORTER_COOLDOWN.get());
    }
}
