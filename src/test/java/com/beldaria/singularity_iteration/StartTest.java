/*
 * Runs the game's main entry for five ticks with standard output captured in a buffer, then
 * searches that log for lines showing each start-up stage. These cover the mod being loaded, its
 * game-bus subscribers, config, reload listener, player join, recipes, JEI category and guide,
 * then the ticks run and the server stopping.
 */
package com.beldaria.singularity_iteration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

class StartTest {
    @Test
    void theStartLoadsTheModRunsAServerWithOnePlayerAndStops() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush pushes each printed line into the buffer as it is written.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[] {"--ticks", "5"});
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        // The whole captured log is the failure message, so a missed line can be found in context.
        assertTrue(text.contains("Loaded mod mio_icif through com.beldaria.singularity_iteration.common.Singularity_Iteration"), text);
        assertTrue(text.contains("game-bus subscriber com.beldaria.singularity_iteration.common.util.PacketRateLimit"), text);
        assertTrue(text.contains("game-bus subscriber com.beldaria.singularity_iteration.common.tuning.SiTuning$Events"), text);
        assertTrue(text.contains("config COMMON: 173 values"), text);
        assertTrue(text.contains("reload listener SiTuning"), text);
        assertTrue(text.contains("Player joined the overworld"), text);
        assertTrue(text.contains("27 recipes loaded"), text);
        assertTrue(text.contains("JEI category mio_icif:compressor: 1 recipes"), text);
        assertTrue(text.contains("guide mio_icif:guide: 1 pages"), text);
        assertTrue(text.contains("Ran 5 ticks"), text);
        assertTrue(text.contains("Server stopped"), text);
    }
}
