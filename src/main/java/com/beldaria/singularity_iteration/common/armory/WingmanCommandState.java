package com.beldaria.singularity_iteration.common.armory;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The commander's wingman command state. Only {@code datalink} and {@code squadMode} are persisted;
 * the sync fields are runtime-only.
 */
public final class WingmanCommandState {

    /**
     * Missing fields default to datalink on and no squad mode, so older saves load.
     */
    public static final Codec<WingmanCommandState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("datalink", true).forGetter(s -> s.datalink),
            Codec.INT.optionalFieldOf("squad_mode", -1).forGetter(s -> s.squadMode))
            .apply(i, (datalink, squadMode) -> {
                WingmanCommandState s = new WingmanCommandState();
                s.datalink = datalink;
                // A stored ordinal outside WingmanMode.VALUES, e.g. after the enum shrinks, loads
                // as -1 rather than an invalid mode.
                s.squadMode = (squadMode >= 0 && squadMode < WingmanMode.VALUES.length) ? squadMode : -1;
                return s;
            }));

    /** Whether the commander's datalink to the squad is up. */
    public boolean datalink = true;

    /** Squad-wide {@link WingmanMode} ordinal, or -1 for none. */
    public int squadMode = -1;

    /** Tick counter for pacing squad syncs. */
    int syncTimer;
    /** Whether the last squad sync was sent as active. */
    boolean sentActive;
}
