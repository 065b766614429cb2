/*
 * Draws every drone of a builder block entity within the block-entity renderer's pose, which sits
 * at the builder's origin. Each drone's world position is made origin-relative, posed, drawn
 * through BuilderDroneModel, and given a beam to its work block that grows brighter as the drone
 * nears arrival.
 */
package com.beldaria.singularity_iteration.common.client.builder;

import com.beldaria.singularity_iteration.common.builder.BlueprintBuilderBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Draws every drone of a builder: the quadcopter, its heading, cargo and the beam to its work. */
@OnlyIn(Dist.CLIENT)
final class BuilderDroneView {
    private BuilderDroneView() {
    }

    static void render(BlueprintBuilderBlockEntity be, PoseStack pose, MultiBufferSource buffers, BlockPos origin,
                       double gameTime, float partialTick) {
        Level level = be.getLevel();
        for (int i = 0; i < be.droneCount(); i++) {
            Vec3 world = be.dronePosition(i, gameTime);
            // dronePosition is in world coordinates, so subtracting the origin matches the pose,
            // while light is sampled at the world position so that a distant drone is lit by its
            // own surroundings.
            Vec3 at = world.subtract(origin.getX(), origin.getY(), origin.getZ());
            int light = LevelRenderer.getLightColor(level, BlockPos.containing(world));

            pose.pushPose();
            pose.translate(at.x, at.y, at.z);
            // Only flying drones turn to their heading; docked drones keep the default facing and
            // are shrunk to 0.8.
            if (be.droneDocked(i)) {
                // docked drones are drawn smaller
                pose.scale(0.8F, 0.8F, 0.8F);
            } else {
                BlueprintBuilderRenderer.face(pose, be.droneHeading(i));
            }
            // Adding i*7 to the age offsets rotor spin and hover bob, so that the drones don't
            // move in lockstep.
            BuilderDroneModel.render(pose, buffers, light, (float) gameTime + i * 7,
                    BlueprintBuilderRenderer.cargo(be.droneCargo(i)), level);
            pose.popPose();

            // beam from the drone to its assigned block while it is close to working
            BlockPos work = be.droneWork(i);
            double eta = be.droneArrivalIn(i, gameTime);
            // A beam is drawn only when arrival is under 5. The fade is 1 - eta/5 with a floor of
            // 0.2: eta 4 gives 0.2, eta 1 gives 0.8, and eta 0 gives 1. It is drawn after popPose,
            // so both ends are origin-relative, starting 0.1 below the drone.
            if (work != null && eta < 5.0) {
                Vec3 to = Vec3.atCenterOf(work).subtract(origin.getX(), origin.getY(), origin.getZ());
                BuilderDroneModel.beam(pose, buffers, at.add(0D, -0.1D, 0D), to,
                        (float) Math.max(0.2D, 1D - eta / 5D));
            }
        }
    }
}
