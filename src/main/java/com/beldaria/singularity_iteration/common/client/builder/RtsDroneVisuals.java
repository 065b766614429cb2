/*
 * Animates per-player builder drones on the client from work-site snapshots. accept() copies the
 * latest RtsDroneAssist.LAST snapshot into the owning player's swarm queue. tick() then moves each
 * drone one step per client tick and updates its job state. render() draws each drone between its
 * previous and current position, plus a beam while it works. The static SWARMS map is the only
 * state the three methods share; render only reads it, so drones move only when tick runs.
 */
package com.beldaria.singularity_iteration.common.client.builder;

import com.beldaria.singularity_iteration.common.builder.RtsDroneAssist;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Up to {@link #MAX_DRONES} builder drones per player, drawn with the shared {@link BuilderDroneModel}.
 *
 * Each drone takes the oldest queued site, flies to it, works there for {@link #WORK_TICKS},
 * clears it, and takes another. Out of work it idles {@link #IDLE_TICKS} in place, then flies
 * back to its owner and disappears. The queue holds at most {@link #MAX_QUEUE} sites; older
 * ones are dropped first.
 */
@OnlyIn(Dist.CLIENT)
public final class RtsDroneVisuals {

    static final int MAX_DRONES = 3;
    static final int MAX_QUEUE = 24;
    static final int WORK_TICKS = 6;
    static final int IDLE_TICKS = 60;
    /** Blocks per tick. */
    static final double SPEED = 0.9;

    private RtsDroneVisuals() {}

    /**
     * Per-drone state: pos and prev are this tick's and last tick's positions, work counts ticks
     * spent at the site, and idle counts ticks spent without a site.
     */
    private static final class Drone {
        Vec3 pos, prev;
        BlockPos site;          // current job, null when idle/flying home
        int work, idle;
        boolean returning;

        Drone(Vec3 at) {
            this.pos = this.prev = at;
        }
    }

    private static final class Swarm {
        final List<Drone> drones = new ArrayList<>();
        final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        /** Carried while flying; empty for mining swarms. */
        ItemStack cargo = ItemStack.EMPTY;
    }

    /**
     * Keyed by the snapshot's player entity id; tick resolves each key with level.getEntity and
     * drops the entry when no entity is found.
     */
    private static final Map<Integer, Swarm> SWARMS = new HashMap<>();

    /**
     * Each call replaces the swarm's cargo, so every drone in it shows the newest item, including
     * drones still serving older sites.
     */
    public static void accept() {
        RtsDroneAssist.Sites snap = RtsDroneAssist.LAST;
        if (snap == null) return;
        Swarm s = SWARMS.computeIfAbsent(snap.playerId(), id -> new Swarm());
        s.cargo = snap.mining() ? ItemStack.EMPTY : BlueprintBuilderRenderer.cargo(snap.itemId());
        for (BlockPos p : snap.sites()) {
            // The queue is trimmed after every add, so 20 queued plus 10 new sites leaves the
            // newest 24, with the 6 oldest dropped.
            s.queue.addLast(p);
            while (s.queue.size() > MAX_QUEUE) s.queue.pollFirst();
        }
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) {
            // Leaving the world discards all swarms, while pausing keeps them frozen as they are.
            if (mc.level == null) SWARMS.clear();
            return;
        }
        var it = SWARMS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Entity owner = mc.level.getEntity(e.getKey());
            Swarm s = e.getValue();
            if (owner == null) {
                it.remove(); // owner no longer loaded on the client
                continue;
            }
            // Home is recomputed every tick, 0.6 above the owner's bounding box, so it follows the
            // owner as they move.
            Vec3 home = owner.position().add(0, owner.getBbHeight() + 0.6, 0);

            // At most one drone is launched per tick, starting at home: 5 sites and 1 drone adds a
            // second drone, but 2 sites and 2 drones adds none.
            if (!s.queue.isEmpty() && s.drones.size() < MAX_DRONES
                && s.queue.size() > s.drones.size()) {
                // Launch another drone only while there are more sites than drones.
                s.drones.add(new Drone(home));
            }

            var di = s.drones.iterator();
            while (di.hasNext()) {
                Drone d = di.next();
                // Saving the old position before moving lets render interpolate across this tick's
                // step.
                d.prev = d.pos;

                if (d.site == null && !d.returning) {
                    d.site = s.queue.pollFirst();
                    // The idle count rises only on ticks with no site, so the drone turns home on
                    // the 61st empty tick; once returning, it never takes new sites.
                    if (d.site == null && ++d.idle > IDLE_TICKS) d.returning = true;
                    if (d.site != null) d.idle = 0;
                }

                // A site's goal is 1.1 above the block center, and a returning drone chases the
                // owner's current home.
                Vec3 goal = d.returning ? home
                    : d.site != null ? Vec3.atCenterOf(d.site).add(0, 1.1, 0)
                    : d.pos; // idle: hang in place
                Vec3 to = goal.subtract(d.pos);
                double dist = to.length();
                // The step is capped at SPEED: from 3 blocks away it moves 0.9, and from 0.5 away
                // the scale is 1, so it lands on the goal.
                if (dist > 0.05) d.pos = d.pos.add(to.scale(Math.min(1.0, SPEED / dist)));

                // dist is measured before this tick's move, so the arrival checks use last tick's
                // distance.
                if (d.returning && dist < 0.6) {
                    di.remove(); // arrived back at the owner
                    continue;
                }
                if (d.site != null && dist < 0.3) {
                    // Sparks fire only on the first in-range tick; after six ticks the site clears
                    // and the next tick polls a new one.
                    if (d.work++ == 0) {
                        Vec3 c = Vec3.atCenterOf(d.site);
                        for (int k = 0; k < 4; k++) {
                            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                                c.x, c.y + 0.4, c.z,
                                (mc.level.random.nextDouble() - 0.5) * 0.1, 0.05,
                                (mc.level.random.nextDouble() - 0.5) * 0.1);
                        }
                    }
                    if (d.work >= WORK_TICKS) {
                        d.site = null;
                        d.work = 0;
                    }
                }
            }
            // A swarm with an empty queue but no drones yet is kept, so the next tick can launch
            // one.
            if (s.drones.isEmpty() && s.queue.isEmpty()) it.remove();
        }
    }

    public static void render(RenderLevelStageEvent event) {
        // Drawing only in the AFTER_PARTICLES stage stops drones from being drawn more than once
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || SWARMS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float time = mc.level.getGameTime() + partial;

        for (Swarm s : SWARMS.values()) {
            for (int i = 0; i < s.drones.size(); i++) {
                Drone d = s.drones.get(i);
                Vec3 at = d.prev.lerp(d.pos, partial);
                // Light is sampled at the interpolated position, so a drone is lit where it is
                // drawn.
                int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(at));

                pose.pushPose();
                pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
                // Orient to the flight direction.
                Vec3 heading = d.pos.subtract(d.prev);
                BlueprintBuilderRenderer.face(pose, heading);
                // Offsetting time by five per index puts each drone's animation out of step with
                // the others.
                BuilderDroneModel.render(pose, buffers, light, time + i * 5,
                    // returning drones come home empty-handed; transit shows the payload
                    d.returning ? ItemStack.EMPTY : s.cargo, mc.level);
                pose.popPose();

                if (d.site != null && d.work > 0) {
                    // The weld arc: drone → site.
                    pose.pushPose();
                    // The beam takes world coordinates, so only the camera offset is applied here.
                    pose.translate(-cam.x, -cam.y, -cam.z);
                    BuilderDroneModel.beam(pose, buffers, at.add(0, -0.1, 0),
                        Vec3.atCenterOf(d.site), 1.0F - d.work / (float) WORK_TICKS * 0.6F);
                    pose.popPose();
                }
            }
        }
        // All drones and beams are buffered first and flushed once here.
        buffers.endBatch();
    }
}
