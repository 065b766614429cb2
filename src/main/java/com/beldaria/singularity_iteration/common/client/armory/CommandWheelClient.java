/*
 * Registers the command wheel key and the tool toggle key, both defaulting to G in one shared key
 * context, routes squad packets to SquadClient and puts the squad HUD above the crosshair. Each
 * client tick advances the squad tick counter, updates command effects and the holo table, then
 * drains the wheel key's queued presses. A press opens the wheel for a commander, aimed at what
 * the look ray captures, and is skipped when the binding is shared and a toggle tool is held. A
 * non-commander in a quantum suit piece gets a message instead. Logging out clears the squad and
 * effect state and closes the holo table.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.client.input.SharedGKeyContext;
import com.beldaria.singularity_iteration.common.client.mio_icif_ClientEvents;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.core.api.tool.ToggleableElectricTool;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the squad command wheel: the G hotkey, the wheel screen, the squad HUD layer over
 * the crosshair and the per-tick updates of the command effects and the holo table.
 */
public final class CommandWheelClient {
    private CommandWheelClient() {}

    /**
     * Assigned only in ModEvents.keys during key registration, so it is null before that and every
     * reader checks for null.
     */
    public static KeyMapping KEY;

    /** Length of the look ray used to capture a target. */
    static final double CAPTURE_RANGE = 256.0;
    /** Distance of the fallback point along the look ray when nothing is hit. */
    static final double SKY_POINT = 48.0;

    /**
     * A point of -1 for entityId and a null entityName mean no entity was hit; sky is true only
     * when the ray hit nothing, and point is then the fallback spot along the look direction.
     */
    public record Target(Vec3 point, boolean sky, int entityId, @Nullable Component entityName,
                         double distance) {
    }

    // ======================================================================
    // Live capture: what the crosshair is over, sampled from this tick's look ray.
    // ======================================================================

    /** Whether the wheel key is bound to the same key as the tool toggle. */
    static boolean sharesWithTool() {
        // Both keys are created only at registration, so either may still be null here; same()
        // compares what the two keys are bound to.
        KeyMapping tool = mio_icif_ClientEvents.TOOL_TOGGLE_KEY;
        return tool != null && KEY != null && tool.same(KEY);
    }

    public static boolean holdsToggleTool(LocalPlayer player) {
        // A toggle tool in either hand counts.
        return player.getMainHandItem().getItem() instanceof ToggleableElectricTool
                || player.getOffhandItem().getItem() instanceof ToggleableElectricTool;
    }

    /** Whether any armor slot holds a quantum suit piece. */
    static boolean wearsQuantum(LocalPlayer player) {
        for (EquipmentSlot slot : new EquipmentSlot[]
                {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (SuitModules.isQuantumPiece(player.getItemBySlot(slot))) return true;
        }
        return false;
    }

    /**
     * Picks in this order: a living entity on the ray, then the sky fallback, then the block hit.
     * Example: looking at open sky with nobody in the way, the block ray misses, end is 256 blocks
     * out, no entity matches, and the result is the point 48 blocks along the look with sky true
     * and distance 48.
     */
    static Target capture(LocalPlayer player) {
        Vec3 eye = player.getEyePosition(1);
        Vec3 look = player.getViewVector(1);
        Vec3 far = eye.add(look.scale(CAPTURE_RANGE));
        HitResult block = player.level().clip(new ClipContext(eye, far, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));
        // Ending the entity search at the block hit keeps entities behind a wall from being
        // picked.
        Vec3 end = block.getType() == HitResult.Type.MISS ? far : block.getLocation();
        // The search box is the ray's bounding box grown by 1.5 blocks; the filter leaves out the
        // player, wingmen, dead entities and spectators.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                new AABB(eye, end).inflate(1.5),
                e -> e instanceof LivingEntity && e != player && !(e instanceof WingmanEntity) && e.isAlive() && !e.isSpectator(),
                eye.distanceToSqr(end));
        if (hit != null && hit.getEntity() instanceof LivingEntity l) {
            // The target point is the entity's position, not the spot where the ray met it, and
            // the distance is measured to that position.
            return new Target(l.position(), false, l.getId(), l.getDisplayName(),
                    eye.distanceTo(l.position()));
        }
        if (block.getType() == HitResult.Type.MISS) {
            Vec3 air = eye.add(look.scale(SKY_POINT));
            return new Target(air, true, -1, null, SKY_POINT);
        }
        return new Target(block.getLocation(), false, -1, null, eye.distanceTo(block.getLocation()));
    }

    // ======================================================================
    // Events.
    // ======================================================================

    @EventBusSubscriber(modid = "mio_icif", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        @SubscribeEvent
        static void keys(RegisterKeyMappingsEvent event) {
            // Both mappings default to G in the same context; which one acts on a press is decided
            // in GameEvents.tick.
            KEY = new KeyMapping("key.mio_icif.command_wheel", SharedGKeyContext.INSTANCE,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.category.mio_icif");
            event.register(KEY);
            mio_icif_ClientEvents.TOOL_TOGGLE_KEY = new KeyMapping("key.mio_icif.tool_toggle", SharedGKeyContext.INSTANCE,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.category.mio_icif");
            event.register(mio_icif_ClientEvents.TOOL_TOGGLE_KEY);
        }

        @SubscribeEvent
        static void setup(FMLClientSetupEvent event) {
            // From client setup on, incoming squad data reaches SquadClient.accept through this
            // hook.
            WingmanCommandPackets.SQUAD_HOOK = SquadClient::accept;
        }

        @SubscribeEvent
        static void layers(RegisterGuiLayersEvent event) {
            event.registerAbove(VanillaGuiLayers.CROSSHAIR,
                    ResourceLocation.fromNamespaceAndPath("mio_icif", "squad_hud"),
                    SquadHud::render);
        }
    }

    @EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        static void tick(ClientTickEvent.Post event) {
            // This counter times the holo table screen's order acknowledgement.
            SquadClient.ticks++;
            CommandFx.tick();
            HoloTable.tick();
            Minecraft mc = Minecraft.getInstance();
            // The loop drains every queued click in one tick; each continue still consumes its
            // click, so presses made with no player or with a screen open are dropped, not
            // deferred.
            while (KEY != null && KEY.consumeClick()) {
                LocalPlayer player = mc.player;
                if (player == null || mc.screen != null) continue;
                // A shared binding goes to the toggle tool while one is held.
                if (sharesWithTool() && holdsToggleTool(player)) continue;
                if (SquadClient.commander()) {
                    mc.setScreen(new CommandWheelScreen(capture(player)));
                } else if (wearsQuantum(player)) {
                    player.displayClientMessage(Component.translatable("message.mio_icif.command.no_relay"), true);
                }
            }
        }

        @SubscribeEvent
        static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            SquadClient.clear();
            CommandFx.clear();
            // Passes true, unlike HoloTableScreen.removed, which passes false.
            HoloTable.close(true);
        }
    }
}
