/*
 * Checks the scanner's cost and timing formulas for analysis, research, gene edits and breeding,
 * and that a job's total EU matches what tickCharge takes over its ticks. Overclocker count n is
 * clamped to 0..8, time scales by 0.7^n and power by 1.6^n, so per-tick values are ceilings of
 * products.
 */
package com.beldaria.singularity_iteration.core.runtime.crop;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScannerMathTest {

    @Test
    void analysisAndResearchRates() {
        // Counts clamp into 0..8, so 20 overclockers give the same factors as 8.
        assertEquals(0, ScannerMath.overclockers(-1));
        assertEquals(8, ScannerMath.overclockers(9));
        assertEquals(ScannerMath.timeFactor(8), ScannerMath.timeFactor(20));
        assertEquals(ScannerMath.powerFactor(8), ScannerMath.powerFactor(20));

        assertEquals(40, ScannerMath.analysisTicks(0));
        // Base analysis time is 40 ticks; 40 * 0.7^2 = 19.6 rounds up to 20.
        assertEquals(20, ScannerMath.analysisTicks(2), "ceil(19.6)");
        assertEquals(3, ScannerMath.analysisTicks(8), "ceil(2.31)");
        // Analysis power is 12.5 EU/t per bag, so two bags draw 25.
        assertEquals(25, ScannerMath.analysisEuPerTick(2, 0));
        assertEquals(13, ScannerMath.analysisEuPerTick(0, 0), "zero bags count as one: ceil(12.5)");
        assertEquals(103, ScannerMath.analysisEuPerTick(2, 3), "ceil(25 * 4.096)");

        // Cost scales between 4x at share 0, 2.5x at 0.5 and 1x at 1 over a base of 40000; share
        // clamps into 0..1 and the level into at least 1.
        assertEquals(100000, ScannerMath.breedingCost(1, 0.5));
        assertEquals(40000, ScannerMath.breedingCost(0, 2.0), "level and share clamped");
        assertEquals(160000, ScannerMath.breedingCost(1, -1.0));
        assertEquals(121257, ScannerMath.breedingCost(2, 1.0), "40000 * 2^1.6");

        // Ticks are ceil(cost / power) scaled by the time factor: 10000 / 1024 = 9.77 rounds up to
        // 10; zero cost still takes one tick, and zero power gives Integer.MAX_VALUE.
        assertEquals(10, ScannerMath.researchTicks(10000, 1024, 0));
        assertEquals(69, ScannerMath.researchTicks(100000, 1024, 1), "ceil(97.66 * 0.7)");
        assertEquals(1, ScannerMath.researchTicks(0, 1024, 0));
        assertEquals(Integer.MAX_VALUE, ScannerMath.researchTicks(100, 0, 0));
        assertEquals(1024, ScannerMath.researchEuPerTick(1024, 0));
        // 1024 * 1.6 = 1638.4 rounds up to 1639.
        assertEquals(1639, ScannerMath.researchEuPerTick(1024, 1));
    }

    @Test
    void jobTotalsAgreeWithTickCharges() {
        assertEquals(0, ScannerMath.researchTotalEu(0, 1024, 3));
        assertEquals(100000, ScannerMath.researchTotalEu(100000, 1024, 0));
        // 25 EU/t over 40 ticks.
        assertEquals(1000, ScannerMath.analysisTotalEu(2, 0));
        // cost * 1.12^8 = 247596.3
        assertEquals(247597, ScannerMath.researchTotalEu(100000, 1024, 8), 1);
        // tickCharge takes (total, per-tick rate, tick number, tick count): ticks before the last
        // pay the full rate, and the last pays what remains.
        assertEquals(1024, ScannerMath.tickCharge(100000, 1024, 1, 98));
        assertEquals(672, ScannerMath.tickCharge(100000, 1024, 98, 98), "100000 - 97 * 1024");

        // Sweep: every tick but the last charges the full rate, the last charges 1..perTick, and
        // the charges add up to the total.
        for (int n = 0; n <= 8; n++) {
            for (int bags = 0; bags <= 64; bags++) {
                assertChargesSum(ScannerMath.analysisTotalEu(bags, n), ScannerMath.analysisEuPerTick(bags, n),
                        ScannerMath.analysisTicks(n));
            }
            for (long power = 1; power <= 40; power++) {
                for (long cost = 1; cost <= 400; cost++) {
                    assertChargesSum(ScannerMath.researchTotalEu(cost, power, n),
                            ScannerMath.researchEuPerTick(power, n), ScannerMath.researchTicks(cost, power, n));
                }
            }
        }
    }

    private static void assertChargesSum(long total, long perTick, int ticks) {
        // Asks for tick 1 of a job one tick longer, so the tick is never the last even when ticks
        // is 1, and it must charge the full rate.
        assertEquals(perTick, ScannerMath.tickCharge(total, perTick, 1, ticks + 1));
        long last = ScannerMath.tickCharge(total, perTick, ticks, ticks);
        assertTrue(last >= 1 && last <= perTick, "last charge " + last + " of " + perTick);
        assertEquals(total, perTick * (ticks - 1) + last);
    }

    @Test
    void geneCostsAndBreeding() {
        // Raising a trait from k to k + 1 costs 1250 * 1.25^k, so 0 to 2 is 1250 + 1562.5.
        assertEquals(1250, ScannerMath.geneStepCost(0, 1));
        assertEquals(2813, ScannerMath.geneStepCost(0, 2), "1250 + 1562.5, rounded");
        // Lowering costs 2000 per step: 20 to 17 is 3 * 2000.
        assertEquals(6000, ScannerMath.geneStepCost(20, 17));
        assertEquals(0, ScannerMath.geneStepCost(5, 5));
        assertEquals(1250, ScannerMath.geneStepCost(-3, 1), "from clamped to 0");
        assertEquals(2000, ScannerMath.geneStepCost(40, 30), "from clamped to 31");
        assertEquals(7250, ScannerMath.geneCost(new int[] {0, 20, 5, 9}, new int[] {1, 17, 5, 0}));

        // Each case lists the before and after values of three traits; drops in one trait do not
        // reduce what rises in another require.
        assertEquals(2, ScannerMath.geneCatalyst(new int[] {0, 0, 0}, new int[] {2, 2, 0}));
        assertEquals(1, ScannerMath.geneCatalyst(new int[] {0, 0, 0}, new int[] {3, 0, 0}));
        assertEquals(1, ScannerMath.geneCatalyst(new int[] {10, 0, 0}, new int[] {0, 1, 0}), "falls don't offset");
        assertEquals(0, ScannerMath.geneCatalyst(new int[] {5, 5, 5}, new int[] {5, 4, 5}));
        assertEquals(11, ScannerMath.geneCatalyst(new int[] {0, 0, 0}, new int[] {40, 0, 0}));

        // Results stay within 0..31.
        assertEquals(3, ScannerMath.breedTrait(3, 4));
        assertEquals(31, ScannerMath.breedTrait(40, 40));
        assertEquals(0, ScannerMath.breedTrait(-5, 0));
    }
}
