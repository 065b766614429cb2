/*
 * Tests the PacketLimits count helpers on a Netty buffer. writeCount clamps a count into 0..max,
 * writes the clamped value as a VarInt and returns it. readCount reads a VarInt and throws a
 * DecoderException naming the field when the value lies outside 0..max.
 */
package com.beldaria.singularity_iteration.common.util;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import net.minecraft.network.VarInt;
import org.junit.jupiter.api.Test;

class PacketLimitsTest {

    @Test
    void writeCountCapsAndWritesWhatItReturns() {
        ByteBuf buf = Unpooled.buffer();
        // 5 over a max of 3 becomes 3, and -4 becomes 0, while 2 is kept; the reads below show
        // these same three values on the wire.
        assertEquals(3, PacketLimits.writeCount(buf, 5, 3));
        assertEquals(0, PacketLimits.writeCount(buf, -4, 3));
        assertEquals(2, PacketLimits.writeCount(buf, 2, 3));
        assertEquals(3, VarInt.read(buf));
        assertEquals(0, VarInt.read(buf));
        assertEquals(2, VarInt.read(buf));
    }

    @Test
    void readCountRejectsOutOfRange() {
        ByteBuf buf = Unpooled.buffer();
        // 0 and 300 are the inclusive ends of the range. Each failed read still consumes its
        // value, so the third call meets 301 and the fourth meets -1.
        VarInt.write(buf, 0);
        VarInt.write(buf, 300);
        VarInt.write(buf, 301);
        VarInt.write(buf, -1);
        assertEquals(0, PacketLimits.readCount(buf, 300, "slot"));
        assertEquals(300, PacketLimits.readCount(buf, 300, "slot"));
        DecoderException over = assertThrows(DecoderException.class, () -> PacketLimits.readCount(buf, 300, "slot"));
        assertTrue(over.getMessage().contains("slot"), over.getMessage());
        assertThrows(DecoderException.class, () -> PacketLimits.readCount(buf, 300, "slot"));
    }
}
