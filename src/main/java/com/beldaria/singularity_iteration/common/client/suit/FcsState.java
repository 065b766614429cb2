/*
 * Reports which suit module types are active for the local player by asking SuitModules about each
 * type. With no local player, every type counts as inactive.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** The suit units running for the local player, read from the pieces it wears. */
public final class FcsState {
    private FcsState() {}

    public static boolean active(SuitModuleType type) {
        Player player = Minecraft.getInstance().player;
        return player != null && SuitModules.isActive(player, type);
    }

    public static Set<SuitModuleType> activeSet() {
        Set<SuitModuleType> set = EnumSet.noneOf(SuitModuleType.class);
        // Builds a new EnumSet on every call, with one isActive check per module type.
        for (SuitModuleType type : SuitModuleType.values()) if (active(type)) set.add(type);
        return set;
    }
}
