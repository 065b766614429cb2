package com.beldaria.singularity_iteration.common.util;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.VarInt;

/**
 * Count fields for collection-style packet payloads: the encoder caps and writes the count, the
 * decoder rejects counts outside the cap and names the offending field in the error.
 */
public final class PacketLimits {

    private PacketLimits() {}

    /** Caps {@code size} at {@code max}, writes the VarInt count, returns it so the caller caps its
     * own payload off the same number. */
    public static int writeCount(ByteBuf buf, int size, int max) {
        // Negative sizes write 0 and oversized ones write max; the caller must send exactly the
        // returned number of entries.
        int n = Math.max(0, Math.min(size, max));
        VarInt.write(buf, n);
        return n;
    }

    /** Reads a count and rejects values outside {@code 0..max} with {@code what} named in the error. */
    public static int readCount(ByteBuf buf, int max, String what) {
        int n = VarInt.read(buf);
        // The check runs before any entries are read, so a bad count never drives a large
        // allocation.
        if (n < 0 || n > max) throw new DecoderException("Bad " + what + " count " + n + " (max " + max + ")");
        return n;
    }
}
