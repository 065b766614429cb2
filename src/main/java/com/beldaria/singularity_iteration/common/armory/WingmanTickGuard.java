/*
 * Contains errors thrown while ticking wingmen or entities they own, so the level keeps running.
 * handle decides whether an error belongs here, logs it with throttling per entity type and error
 * class, then faults the wingman or discards the owned entity. Ownership is found through a tag
 * added when an entity joins a server level, or by walking up to four owner links.
 */
package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

@EventBusSubscriber(modid = "mio_icif")
public final class WingmanTickGuard {
    /** Tag on entities found to be owned by a wingman. */
    public static final String OWNED_TAG = "mio_icif.wingman_owned";

    /**
     * Caps the owner walk, which also ends longer ownership loops.
     */
    private static final int OWNER_DEPTH = 4;
    private static final long REPEAT_MS = 60_000L;

    // key -> {firstSeenMs, repeats}
    private static final Map<String, long[]> SEEN = new ConcurrentHashMap<>();

    private WingmanTickGuard() {}

    /**
     * False leaves the failure with the host.
     * Errors of wingmen and their owned entities are contained.
     */
    public static boolean handle(Object ticked, Throwable error) {
        // Non-entities and out-of-memory errors go back to the host untouched.
        if (!(ticked instanceof Entity entity) || error instanceof OutOfMemoryError) return false;
        boolean wingman = entity instanceof WingmanEntity;
        if (!wingman && !owned(entity)) return false;
        report(entity, error, wingman);
        try {
            if (entity instanceof WingmanEntity w) {
                w.fault(error);
            } else {
                if (isSlashBlade(entity)) SlashBladeCombat.failExternal(error);
                entity.discard();
            }
        } catch (Throwable inner) {
            Singularity_Iteration.LOGGER.error(
                    "Wingman tick guard: removing {} failed", entity, inner);
            try {
                if (!entity.isRemoved()) entity.discard();
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    public static boolean related(Entity entity) {
        return entity instanceof WingmanEntity || owned(entity);
    }

    static boolean owned(Entity entity) {
        try {
            // The tag is checked first because it is cheap; the walk covers entities that were
            // never tagged.
            if (entity.getTags().contains(OWNED_TAG)) return true;
            Entity e = entity;
            for (int i = 0; i < OWNER_DEPTH; i++) {
                Entity next = e instanceof TraceableEntity t ? t.getOwner()
                        : e instanceof OwnableEntity o ? o.getOwner() : null;
                // A missing or self-referencing owner ends the walk.
                if (next == null || next == e) return false;
                if (next instanceof WingmanEntity) return true;
                e = next;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isSlashBlade(Entity entity) {
        ResourceLocation id = EntityType.getKey(entity.getType());
        return id != null && id.getNamespace().startsWith("slashblade");
    }

    private static void report(Entity entity, Throwable error, boolean wingman) {
        String key = EntityType.getKey(entity.getType()) + "|"
                + error.getClass().getName();
        long now = System.currentTimeMillis();
        // Each key's array is locked on its own, so concurrent reports for one key do not lose
        // counts.
        long[] seen = SEEN.computeIfAbsent(key, k -> new long[]{0, 0});
        synchronized (seen) {
            if (seen[0] == 0) {
                seen[0] = now;
                Singularity_Iteration.LOGGER.error(
                        "Wingman tick guard: the tick of {} {} threw; {} (the level goes on)",
                        entity.level().isClientSide ? "client" : "server", entity,
                        wingman ? "the suit goes home" : "the entity is removed", error);
                return;
            }
            seen[1]++;
            // The summary is written when a repeat arrives 60 seconds or more after the window
            // opened, and a new window starts.
            if (now - seen[0] >= REPEAT_MS) {
                Singularity_Iteration.LOGGER.warn(
                        "Wingman tick guard: {} more errors of {} in the last minute",
                        seen[1], key);
                seen[0] = now;
                seen[1] = 0;
            }
        }
    }

    /**
     * Tags joining entities that a wingman owns.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onJoin(EntityJoinLevelEvent event) {
        // Lowest priority lets this see the final cancellation state; client levels are skipped.
        if (event.isCanceled() || event.getLevel().isClientSide()) return;
        // Skips the owner walk entirely while no wingman is tracked.
        if (!WingmanService.anyTracked()) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof WingmanEntity) && owned(entity)) {
            entity.addTag(OWNED_TAG);
        }
    }
}
