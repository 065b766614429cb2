// Stand-in for Minecraft's ExtraCodecs: the extra codecs the mod uses (positive ints).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<Integer> POSITIVE_INT = Codec.INT.validate(v -> v > 0 ? DataResult.success(v)
            : DataResult.error(() -> "Value must be positive: " + v));
}
