/*
 * Pins the integer results of the crop growth formulas with hand-worked cases at their boundaries:
 * required quality, tending, penalty and death, growth points, trait inheritance, participation,
 * and the environment readings packed into a resource bucket.
 */
package com.beldaria.singularity_iteration.core.runtime.crop;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CropGrowthMathTest {

    @Test
    void qualityPenaltyAndDeath() {
        assertEquals(25, CropGrowthMath.requiredQuality(3, 10, 5, 2));
        assertEquals(0, CropGrowthMath.requiredQuality(0, 0, 0, 0), "negative requirement counts as 0");
        assertEquals(75, CropGrowthMath.tendedQuality(10, 25));
        assertEquals(100, CropGrowthMath.tendedQuality(100, 25));
        // The penalty is 120 for a shortfall of 30 and 0 once the second argument meets or exceeds
        // the first.
        assertEquals(120, CropGrowthMath.penalty(40, 10));
        assertEquals(0, CropGrowthMath.penalty(40, 40));
        assertEquals(0, CropGrowthMath.penalty(40, 55));
        // Death here needs a first argument above 100 and a third argument strictly greater than
        // the second.
        assertTrue(CropGrowthMath.dies(101, 5, 6));
        assertFalse(CropGrowthMath.dies(100, 5, 31), "penalty must be strictly above 100");
        assertFalse(CropGrowthMath.dies(120, 5, 5), "roll equal to resistance survives");
    }

    @Test
    void growthPointsAndInheritance() {
        // These cases fit 1% added per surplus point and 4% taken per missing point, floored at 0:
        // a surplus of 30 gives 130, a shortfall of 10 gives 100 - 40 = 60.
        assertEquals(130, CropGrowthMath.growthPoints(100, 20, 50));
        assertEquals(100, CropGrowthMath.growthPoints(100, 20, 20));
        assertEquals(7, CropGrowthMath.growthPoints(7, 0, 10), "7 * 110 / 100 rounds down");
        assertEquals(60, CropGrowthMath.growthPoints(100, 20, 10));
        assertEquals(0, CropGrowthMath.growthPoints(100, 30, 5), "25 missing points stop growth");
        assertEquals(0, CropGrowthMath.growthPoints(100, 40, 0), "never negative");

        assertEquals(21, CropGrowthMath.inherit(40, 2, 3));
        // A zero second argument yields 0 whatever the others are.
        assertEquals(0, CropGrowthMath.inherit(40, 0, 3));
        assertEquals(31, CropGrowthMath.inherit(100, 1, 5));
        assertEquals(0, CropGrowthMath.inherit(0, 3, 0));

        assertEquals(4, CropGrowthMath.participationBase(15, 27));
        assertEquals(5, CropGrowthMath.participationBase(16, 0));
        assertEquals(6, CropGrowthMath.participationBase(30, 0));
        assertEquals(5, CropGrowthMath.participationBase(30, 28));
        assertEquals(0, CropGrowthMath.participationBase(0, 31));
    }

    @Test
    void environment() {
        // Each input adds a part clamped to -10..10, and casts to int truncate toward zero.
        assertEquals(14, CropGrowthMath.biomeHumidity(0.8F, 1.0F));
        assertEquals(10, CropGrowthMath.biomeHumidity(0.8F, 0.5F), "7 + (int) 3.5");
        assertEquals(20, CropGrowthMath.biomeHumidity(1.0F, 1.0F), "both parts clamp at 10");
        assertEquals(-20, CropGrowthMath.biomeHumidity(0.0F, 0.0F), "both parts clamp at -10");
        assertEquals(-2, CropGrowthMath.biomeHumidity(0.45F, 2.0F), "-1.25 truncates to -1, then -1");

        assertEquals(9, CropGrowthMath.humidity(3, true, 26));
        assertEquals(0, CropGrowthMath.humidity(0, false, 0));
        assertEquals(1, CropGrowthMath.humidity(0, false, 4));
        assertEquals(3, CropGrowthMath.humidity(0, false, 25));

        assertEquals(6, CropGrowthMath.soilNutrients(1, 5, 21));
        assertEquals(0, CropGrowthMath.soilNutrients(0, -2, 0));
        assertEquals(3, CropGrowthMath.soilNutrients(0, 2, 20));

        assertEquals(0, CropGrowthMath.airQuality(54, 0, false));
        assertEquals(1, CropGrowthMath.airQuality(55, 1, false));
        assertEquals(7, CropGrowthMath.airQuality(70, 3, true));
        assertEquals(2, CropGrowthMath.airQuality(200, 0, false));
        assertEquals(0, CropGrowthMath.airQuality(0, 0, false));

        // The first reading goes in the low byte, the second in bits 8 to 15 and the third from
        // bit 16; moving the first input from 25 to 26 raises its bucket from 1 to 2, and the
        // second from 20 to 21 does the same.
        assertEquals(2 | 2 << 8 | 1 << 16, CropGrowthMath.resourceBucket(26, 21, 1));
        assertEquals(1 | 1 << 8, CropGrowthMath.resourceBucket(25, 20, 0));
        assertEquals(0, CropGrowthMath.resourceBucket(0, 0, 0));
    }
}
