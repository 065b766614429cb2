package com.beldaria.singularity_iteration.common.suit.core;

import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.core.api.item.ArmorCapacityBonus;
import com.beldaria.singularity_iteration.core.api.item.ArmorFeatureInfo;
import com.beldaria.singularity_iteration.core.api.item.IBatteryItem;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;
import com.beldaria.singularity_iteration.core.prefab.item.ArmorFeatureState;
import com.beldaria.singularity_iteration.core.prefab.item.ArmorFeatures;
import com.beldaria.singularity_iteration.core.runtime.energy.SolarHelmetCharging;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The core subsystem: a frame slot on a suit piece that carries a {@link FrameCore}.
 *  Installing, swapping or removing a core keeps the piece's stored energy. */
public final class FrameCores {

    /** Extra capacity a quantum piece gets from the propulsion core. */
    public static final long  PROPULSION_CAPACITY       = 90_000_000L;
    /** Graviton emergency repair fires below this health fraction. */
    public static final float GRAVITON_HEAL_THRESHOLD   = 0.2f;
    /**
     * Energy per graviton repair pulse; with the threshold check it can be paid every tick.
     */
    public static final long  GRAVITON_HEAL_EU          = 5_000L;
    /** Energy per propulsion repair pulse. */
    public static final long  PROPULSION_HEAL_EU        = 15_000L;
    /** Jetpack thrust scale for pieces carrying the propulsion core. */
    public static final double PROPULSION_THRUST = 1.15;
    /**
     * Declared next to the thrust scale, but bootstrap here never reads it.
     */
    public static final double PROPULSION_VECTORING = 1.3;

    private FrameCores() {}

    /** Attribute modifier ids used by the core tick. */
    static final ResourceLocation ARMOR_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "frame_core_armor");
    /**
     * Each attribute gets its own id so the three modifiers are refreshed and withdrawn
     * independently.
     */
    static final ResourceLocation KNOCKBACK_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "frame_core_knockback");
    static final ResourceLocation BLAST_KNOCKBACK_ID = ResourceLocation.fromNamespaceAndPath("mio_icif", "frame_core_blast_knockback");

    // ── identity ──

    public enum Check { OK, SWAP, NOT_A_SUIT_PIECE, WRONG_CLASS, WRONG_SLOT, ALREADY_INSTALLED }

    /** The core a piece carries, or null ({@link FrameCore#byId}). */
    @Nullable
    public static FrameCore core(ItemStack piece) {
        if (piece.isEmpty()) return null;
        // An absent component gives null, which byId receives as it is.
        String id = piece.get(mio_icif_data_components.SUIT_CORE.get());
        return FrameCore.byId(id);
    }

    /** The whole install contract in reason form — callers show the reason instead of guessing. */
    public static Check check(ItemStack piece, FrameCore core) {
        // The order of the checks sets which reason is reported, so a non-suit item is never
        // reported as the wrong class or slot.
        SuitClass cls = SuitModules.suitClass(piece);
        if (cls == null) return Check.NOT_A_SUIT_PIECE;
        if (!core.allows(cls)) return Check.WRONG_CLASS;
        if (SuitModules.slotOf(piece) != core.slot()) return Check.WRONG_SLOT;
        FrameCore current = core(piece);
        // Identity comparison works because cores are enum constants.
        if (current == core) return Check.ALREADY_INSTALLED;
        return current == null ? Check.OK : Check.SWAP;
    }

    /** Install refused unless the check allows. A swap returns the replaced core; energy survives. */
    @Nullable
    public static FrameCore install(ItemStack piece, FrameCore core) {
        Check check = check(piece, core);
        if (check != Check.OK && check != Check.SWAP) return null;
        FrameCore old = core(piece);
        // Energy is read before the core component changes and written back afterwards. Writing
        // the component can shift what getEnergy reports, for example through the propulsion
        // capacity bonus. Pieces that are not electric armor carry zero.
        long energy = piece.getItem() instanceof AbstractElectricArmor a ? a.getEnergy(piece) : 0L;
        piece.set(mio_icif_data_components.SUIT_CORE.get(), core.id());
        if (piece.getItem() instanceof AbstractElectricArmor a) a.setEnergy(piece, energy);
        return old;
    }

    /** Removes the core, keeping the piece's energy; returns the removed core, or null if there was none. */
    @Nullable
    public static FrameCore remove(ItemStack piece) {
        FrameCore old = core(piece);
        if (old == null) return null;
        long energy = piece.getItem() instanceof AbstractElectricArmor a ? a.getEnergy(piece) : 0L;
        // Same save-and-restore as install, so removing the propulsion core keeps the stored
        // energy.
        piece.remove(mio_icif_data_components.SUIT_CORE.get());
        if (piece.getItem() instanceof AbstractElectricArmor a) a.setEnergy(piece, energy);
        return old;
    }

    // ── activity ──

    /** The worn piece that carries {@code core} (match by IDENTITY), or empty. */
    public static ItemStack wornWith(LivingEntity entity, FrameCore core) {
        ItemStack worn = entity.getItemBySlot(core.slot());
        // Only the slot the core belongs in is checked, so a core on a piece in some other slot
        // never counts as worn.
        return core(worn) == core ? worn : ItemStack.EMPTY;
    }

    /** Is {@code core} running? Installed, not config-disabled, and — unless solar — energised. */
    public static boolean active(LivingEntity entity, FrameCore core) {
        ItemStack piece = wornWith(entity, core);
        if (piece.isEmpty() || !CoreConfig.enabled(core)) return false;
        // Solar cores run on an empty battery so they can recharge it.
        return core.isSolar() || SuitModules.energy(piece) > 0L;
    }

    /** Is a per-piece subfeature toggled on? Reads {@link ArmorFeatureState}. */
    public static boolean feature(ItemStack piece, String key) {
        return ArmorFeatureState.isEnabled(piece, key);
    }

    /** Anchor state: graviton core active (energised) with {@code core_anchor} toggled on. */
    public static boolean anchored(LivingEntity entity) {
        // active already requires the graviton piece, so wornWith is never empty at this point.
        return active(entity, FrameCore.GRAVITON) && feature(wornWith(entity, FrameCore.GRAVITON), "core_anchor");
    }

    // ── feature declaration ──

    /** The core subfeatures the features page shows for a piece; empty unless a suit piece carries a core. */
    static List<ArmorFeatureInfo> features(ItemStack stack) {
        FrameCore core = core(stack);
        // A core id on an item that is not a suit piece adds no toggles.
        if (core == null || !SuitModules.isSuitPiece(stack)) return List.of();
        EquipmentSlot slot = core.slot();
        List<ArmorFeatureInfo> out = new ArrayList<>(4);
        switch (core) {
            case SOLAR_ARRAY_1, SOLAR_ARRAY_2, SOLAR_ARRAY_3 -> {
                out.add(new ArmorFeatureInfo(slot, "core_solar", "core.mio_icif.feature.solar"));
                out.add(new ArmorFeatureInfo(slot, "core_solar_all", "core.mio_icif.feature.solar_all"));
            }
            case GRAVITON -> {
                out.add(new ArmorFeatureInfo(slot, "healing", "core.mio_icif.feature.emergency_repair"));
                out.add(new ArmorFeatureInfo(slot, "core_anchor", "core.mio_icif.feature.anchor"));
            }
            case PROPULSION -> {
                out.add(new ArmorFeatureInfo(slot, "healing", "core.mio_icif.feature.repair"));
                out.add(new ArmorFeatureInfo(slot, "knockback_resistance", "core.mio_icif.feature.knockback"));
            }
        }
        // visual toggle shared by every core
        out.add(new ArmorFeatureInfo(slot, "core_visual", "core.mio_icif.feature.visual"));
        return out;
    }

    /**
     * Extra capacity is given only when a quantum piece carries the propulsion core; 90,000,000 in
     * that case, otherwise 0.
     */
    static long capacityBonus(ItemStack stack) {
        // Quick check for a missing component before resolving the id.
        if (!stack.has(mio_icif_data_components.SUIT_CORE.get())) return 0L;
        return core(stack) == FrameCore.PROPULSION && SuitModules.isQuantumPiece(stack) ? PROPULSION_CAPACITY : 0L;
    }

    // ── bootstrap ──

    private static boolean bootstrapped;

    /** Idempotent: registers the feature page extension, the capacity bonus and the flight scalars. */
    public static synchronized void bootstrap() {
        // The guard plus synchronized keep the extensions from being registered twice.
        if (bootstrapped) return;
        bootstrapped = true;
        ArmorFeatures.registerExtension(FrameCores::features);
        ArmorCapacityBonus.register(FrameCores::capacityBonus);
        // propulsion pieces scale the jetpack thrust
        JetpackFlightController.THRUST_SCALE = s -> core(s) == FrameCore.PROPULSION ? PROPULSION_THRUST : 1.0;
        // propulsion pieces lift the flight ceiling
        JetpackFlightController.NO_CEILING = s -> core(s) == FrameCore.PROPULSION;
    }

    // ── the server tick ──

    public static void tick(ServerPlayer player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        FrameCore helmetCore = core(helmet);
        FrameCore chestCore = core(chest);

        // Both cores are chest-slot cores, so only one of these can be true in a tick.
        boolean graviton = chestCore == FrameCore.GRAVITON && active(player, FrameCore.GRAVITON);
        boolean propulsion = chestCore == FrameCore.PROPULSION && active(player, FrameCore.PROPULSION);

        // protection field: +1 armor while either chest core is active
        double armor = (graviton || propulsion) ? 1.0 : 0.0;
        // the anchor (graviton + core_anchor) grants full knockback immunity
        boolean anchor = graviton && feature(chest, "core_anchor");
        // propulsion with knockback_resistance on grants half
        double knockback = anchor ? 1.0 : (propulsion && feature(chest, "knockback_resistance") ? 0.5 : 0.0);
        // Runs every tick, including when the value is zero, so modifiers from a removed or
        // unpowered core get withdrawn.
        modifier(player.getAttribute(Attributes.ARMOR), ARMOR_ID, armor);
        modifier(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), KNOCKBACK_ID, knockback);
        // the anchor also grants full explosion knockback resistance
        modifier(player.getAttribute(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE), BLAST_KNOCKBACK_ID, anchor ? 1.0 : 0.0);

        // solar helmet: passive charging while core_solar is on
        if (helmetCore != null && helmetCore.isSolar() && active(player, helmetCore)
                && feature(helmet, "core_solar")) {
            solar(player, helmet, helmetCore);
        }

        // graviton: emergency repair every tick below the health threshold, within budget
        if (graviton && feature(chest, "healing") && player.getHealth() < player.getMaxHealth() * GRAVITON_HEAL_THRESHOLD
                && SuitModules.canPay(player, chest, GRAVITON_HEAL_EU)) {
            // canPay and extract work against the same chest piece and amount, so a pulse is
            // skipped rather than partly paid.
            SuitModules.extract(player, chest, GRAVITON_HEAL_EU);
            player.heal(1.0f);
        }

        // propulsion: repair every 10 ticks while hurt, within budget
        if (propulsion && feature(chest, "healing") && player.getHealth() < player.getMaxHealth()
                && (player.tickCount % 10 == 0) && SuitModules.canPay(player, chest, PROPULSION_HEAL_EU)) {
            // Using tickCount % 10 means at most one heal per second at 20 ticks per second,
            // costing 15,000 per pulse.
            SuitModules.extract(player, chest, PROPULSION_HEAL_EU);
            player.heal(1.0f);
        }
    }

    /** Units per tick: zero without sky above the head; the day rate in the 0-12000 window with
     *  no rain or thunder, the night rate otherwise. */
    public static int solarRate(Level level, Player player, FrameCore core) {
        // Sky is sampled one block above the feet, near head height.
        BlockPos at = BlockPos.containing(player.getX(), player.getY() + 1.0, player.getZ());
        if (!level.canSeeSky(at)) return 0;
        // Wraps the accumulated day time into one cycle; for example 30000 becomes 6000, which is
        // day.
        long time = level.getDayTime() % 24000L;
        boolean day = time < 12000L;
        boolean wet = level.isRainingAt(at) || level.isThundering();
        return day && !wet ? core.solarDay() : core.solarNight();
    }

    private static void solar(ServerPlayer player, ItemStack helmet, FrameCore core) {
        if (!(helmet.getItem() instanceof IBatteryItem battery)) return;
        int rate = solarRate(player.level(), player, core);
        if (feature(helmet, "core_solar_all")) {
            // core_solar_all on: full charging
            SolarHelmetCharging.tick(helmet, battery, player.level(), player, rate, core.transferLimit());
        } else {
            // armor-only charging
            SolarHelmetCharging.tickArmorOnly(helmet, battery, player.level(), player, rate, core.transferLimit());
        }
    }

    /** Idempotent modifier set: refresh on value change, withdraw on 0. */
    private static void modifier(@Nullable AttributeInstance attribute, ResourceLocation id, double amount) {
        if (attribute == null) return;
        if (amount == 0.0) {
            if (attribute.hasModifier(id)) attribute.removeModifier(id);
            return;
        }
        AttributeModifier current = attribute.getModifier(id);
        // Exact equality is enough because the same constants are passed every tick; this avoids
        // re-adding an unchanged modifier.
        if (current != null && current.amount() == amount) return;
        // Transient modifiers are not saved with the player, and the tick re-derives them.
        attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }
}
