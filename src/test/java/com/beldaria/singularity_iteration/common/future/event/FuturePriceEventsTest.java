/*
 * Checks the price paths of the four future price events, day by day, with the price always held
 * inside the config band. The between helper samples applyEffect repeatedly because each call may
 * draw new jitter. Each case's bounds come from the day's price change times the jitter range, as
 * the inline comments show. A last test pushes every event against both ends of the band.
 */
package com.beldaria.singularity_iteration.common.future.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;
import org.junit.jupiter.api.Test;

/**
 * Bounds hold for every jitter value; each case is sampled many times. Base price 1000 and the
 * default band 0.2..5.0 give a clamp of 200..5000. The low bound allows 1 for int truncation.
 */
class FuturePriceEventsTest {

    /**
     * The test samples 300 times per case so that the whole jitter range is covered.
     */
    private static void between(FuturePriceEvent e, int current, int day, int lo, int hi) {
        for (int i = 0; i < 300; i++) {
            int p = e.applyEffect(current, 1000, day);
            assertTrue(p >= lo - 1 && p <= hi, e.getType() + " day " + day + ": " + p + " not in " + lo + ".." + hi);
        }
    }

    @Test
    void longBubbleRisesForEightyPercentThenCrashes() {
        FuturePriceEvent e = new LongBubbleEvent("c", 0, 10, 1.0);
        // The bounds are 1000 × (1 + 0.15 × 0.9) = 1135 and 1000 × (1 + 0.15 × 1.1) = 1165.
        between(e, 1000, 0, 1135, 1165);      // 0.15 * [0.9, 1.1]
        between(e, 1000, 7, 1182, 1222);      // 0.15 * 1.35 * [0.9, 1.1]
        // Day 8 of 10 is the first crash day, after the 80 percent rise.
        between(e, 1000, 8, 460, 640);        // -0.45 * [0.8, 1.2]
        between(e, 1000, 9, 325, 550);        // -0.45 * 1.25 * [0.8, 1.2]
        between(e, 2000, 0, 2270, 2330);      // applied to the current price
        // With its last argument at 0.0, day 0 narrows to 1045..1055, a rise of about 0.05.
        between(new LongBubbleEvent("c", 0, 10, 0.0), 1000, 0, 1045, 1055);
        between(new LongBubbleEvent("c", 0, 1, 1.0), 1000, 0, 1135, 1165); // at least one rise day
    }

    @Test
    void longCrashReboundFallsThenRebounds() {
        FuturePriceEvent e = new LongCrashReboundEvent("c", 0, 10, 1.0);
        between(e, 1000, 0, 835, 865);
        // This is the mirror of the bubble's day 7: a fall of 0.15 × 1.35 = 0.2025, jittered to
        // 1000 × (1 − 0.2025 × 1.1) = 777 and 1000 × (1 − 0.2025 × 0.9) = 818.
        between(e, 1000, 7, 777, 818);
        between(e, 1000, 8, 1360, 1540);      // 0.45 * [0.8, 1.2]
        between(e, 1000, 9, 1450, 1675);      // 0.5625 * [0.8, 1.2]
        between(new LongCrashReboundEvent("c", 0, 1, 1.0), 1000, 0, 835, 865);
    }

    @Test
    void shortBubbleRisesForSeventyPercentThenFalls() {
        FuturePriceEvent e = new ShortBubbleEvent("c", 0, 10, 1.0);
        between(e, 1000, 0, 1297, 1403);      // 0.35 * [0.85, 1.15]
        between(e, 1000, 2, 1386, 1524);      // 0.455 * [0.85, 1.15]
        between(e, 1000, 6, 1565, 1765);      // 0.665 * [0.85, 1.15]
        between(e, 1000, 7, 540, 660);        // -0.4 * [0.85, 1.15]
        between(e, 1000, 9, 356, 524);        // -0.56 * [0.85, 1.15]
        between(new ShortBubbleEvent("c", 0, 10, 0.0), 1000, 0, 1127, 1173);
    }

    @Test
    void shortCrashReboundFallsThenRebounds() {
        FuturePriceEvent e = new ShortCrashReboundEvent("c", 0, 10, 1.0);
        // These falls mirror the short bubble's rises of 0.35, 0.455 and 0.665 on days 0, 2 and 6.
        // For example, 0.665 × [0.85, 1.15] gives 1000 − 765 = 235 up to 1000 − 565 = 435.
        between(e, 1000, 0, 597, 703);
        between(e, 1000, 2, 476, 614);
        between(e, 1000, 6, 235, 435);
        between(e, 1000, 7, 1382, 1518);      // 0.45 * [0.85, 1.15]
        between(e, 1000, 9, 1535, 1725);      // 0.63 * [0.85, 1.15]
    }

    @Test
    void everyEventClampsToTheConfigBand() {
        // Every bound below assumes the default band of 0.2 to 5.0.
        assertEquals(0.2, Singularity_Iteration_Config.FUTURE_MIN_PRICE_MULTIPLIER.get());
        assertEquals(5.0, Singularity_Iteration_Config.FUTURE_MAX_PRICE_MULTIPLIER.get());
        List<FuturePriceEvent> events = List.of(new LongBubbleEvent("c", 0, 10, 1.0),
                new LongCrashReboundEvent("c", 0, 10, 1.0), new ShortBubbleEvent("c", 0, 10, 1.0),
                new ShortCrashReboundEvent("c", 0, 10, 1.0));
        // Day 0 is a rise for the bubbles and a fall for the crash-rebound events, and day 9 is
        // the reverse.
        int[] riseDay = {0, 9, 0, 9};
        int[] fallDay = {9, 0, 9, 0};
        for (int k = 0; k < events.size(); k++) {
            FuturePriceEvent e = events.get(k);
            for (int i = 0; i < 100; i++) {
                // With base 1000, 10000 would rise above 5 × 1000 and is clamped to 5000, while
                // 150 is lifted to 0.2 × 1000 = 200. With base 1 and current price 1, the result
                // must still be 1.
                assertEquals(5000, e.applyEffect(10000, 1000, riseDay[k]), e.getType() + " top");
                assertEquals(200, e.applyEffect(150, 1000, fallDay[k]), e.getType() + " bottom");
                assertEquals(1, e.applyEffect(1, 1, fallDay[k]), e.getType() + " never below 1");
            }
        }
    }
}
