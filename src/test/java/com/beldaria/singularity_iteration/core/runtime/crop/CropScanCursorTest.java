/*
 * Checks the scan cursor that walks a 9 by 3 by 9 box of 243 blocks around a centre one step per
 * call, wrapping back to 0, and maps each index to a position.
 */
package com.beldaria.singularity_iteration.core.runtime.crop;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class CropScanCursorTest {

    @Test
    void wrapsAndRestores() {
        assertEquals(243, CropScanCursor.VOLUME);
        assertEquals(1, CropScanCursor.next(0));
        assertEquals(0, CropScanCursor.next(242));
        // restore wraps any int into 0..242 with floor modulo: -1 gives 242, and 500 - 2 * 243
        // gives 14.
        assertEquals(242, CropScanCursor.restore(-1));
        assertEquals(0, CropScanCursor.restore(243));
        assertEquals(14, CropScanCursor.restore(500));
    }

    @Test
    void coversTheBoxXFastestThenZThenY() {
        BlockPos c = new BlockPos(100, 64, -30);
        assertEquals(new BlockPos(96, 63, -34), CropScanCursor.target(c, 0));
        // Index 10 = 1 + 1 * 9 moves x and z each one step from the low corner, and 81 moves y one
        // step, so the index is x + 9z + 81y with offsets taken from (-4, -1, -4).
        assertEquals(new BlockPos(97, 63, -33), CropScanCursor.target(c, 10));
        assertEquals(new BlockPos(96, 64, -34), CropScanCursor.target(c, 81));
        assertEquals(new BlockPos(104, 65, -26), CropScanCursor.target(c, 242));

        Set<BlockPos> seen = new HashSet<>();
        int i = 0;
        // Walks next from 0 until it wraps, checking each target stays inside the box and that the
        // walk reaches all 243 distinct positions.
        do {
            BlockPos p = CropScanCursor.target(c, i);
            assertTrue(Math.abs(p.getX() - 100) <= 4 && Math.abs(p.getY() - 64) <= 1 && Math.abs(p.getZ() + 30) <= 4);
            seen.add(p);
            i = CropScanCursor.next(i);
        } while (i != 0);
        assertEquals(243, seen.size());
    }
}
