/*
 * Registers the four nano pieces (tier 5), the four quantum pieces (tier 6) and a set of legacy
 * shells in a deferred item register for the mio_icif namespace. Each entry is a supplier, so an
 * item is only built once register hands the register to the mod event bus and the item registry
 * fires. The piece factories and the shell factories share the two armour materials and the slot
 * ratios. Static fields initialise in textual order, so ITEMS and LEGACY_SHELLS must stay above
 * anything that registers into them.
 */
package com.beldaria.singularity_iteration.common.item.armor;

import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.LegacyArmor;
import com.beldaria.singularity_iteration.core.api.item.IJetpackTicker;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The electric suit pieces: the nano set (tier 5) and the quantum set (tier 6), whose chestplate is a jetpack. */
public final class mio_icif_items_armors {
    private mio_icif_items_armors() {}

    /**
     * Every id registered here takes the "mio_icif" namespace, e.g.
     * "mio_icif:armor/item_armor_nano_boots".
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    /** A nano or quantum suit piece: electric armour that carries units and a frame core. */
    public static class SuitArmor extends AbstractElectricArmor {
        /**
         * The suit family of the piece; the legacy loop below tests frame cores against the same
         * SuitClass values through allows.
         */
        private final SuitClass suitClass;

        public SuitArmor(SuitClass suitClass, Holder<ArmorMaterial> material, Type type, Properties properties,
                         long maxEnergy, long energyPerDamage, float ratio, int tier) {
            super(material, type, properties, maxEnergy, energyPerDamage, ratio, tier);
            this.suitClass = suitClass;
        }

        public SuitClass suitClass() { return suitClass; }
    }

    /** The quantum chestplate is also a jetpack with ionic thrusters, paying from its own charge. */
    public static class QuantumChestplate extends SuitArmor implements IJetpackTicker {
        /**
         * Against the 10,000,000 quantum capacity, this rate alone would last 40,000 ticks.
         */
        public static final long JETPACK_EU_PER_TICK = 250L;

        public QuantumChestplate(Properties properties) {
            super(SuitClass.QUANTUM, QUANTUM, Type.CHESTPLATE, properties, QUANTUM_EU, QUANTUM_EU_PER_DAMAGE, ratio(Type.CHESTPLATE), 6);
        }

        @Override
        public void tickJetpack(Player player, ItemStack stack, Level level) {
            // The controller receives the worn stack, the per-tick rate and "ionic" as the
            // thruster kind.
            JetpackFlightController.thrust(player, stack, JETPACK_EU_PER_TICK, "ionic");
        }
    }

    /**
     * Used by quantum() and by QuantumChestplate, so all four quantum pieces get the same capacity
     * and per-damage cost; 10,000,000 is 1,000 times the 10,000 per-damage figure.
     */
    private static final long QUANTUM_EU = 10_000_000L;
    private static final long QUANTUM_EU_PER_DAMAGE = 10_000L;

    /**
     * Arguments follow the record's order: per-slot defense 3/8/6/3 (20 for a full set),
     * enchantability 0, iron equip sound, an empty repair ingredient, one worn layer
     * "mio_icif:nano", toughness 2 and no knockback resistance.
     */
    private static final Holder<ArmorMaterial> NANO = new Holder.Direct<>(new ArmorMaterial(Map.of(
            ArmorItem.Type.HELMET, 3, ArmorItem.Type.CHESTPLATE, 8, ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.BOOTS, 3), 0, SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.EMPTY,
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("mio_icif", "nano"))), 2f, 0f));
    /**
     * Same layout as NANO with defense 4/9/7/4 (24 for a set), toughness 3 and knockback
     * resistance 0.1.
     */
    private static final Holder<ArmorMaterial> QUANTUM = new Holder.Direct<>(new ArmorMaterial(Map.of(
            ArmorItem.Type.HELMET, 4, ArmorItem.Type.CHESTPLATE, 9, ArmorItem.Type.LEGGINGS, 7, ArmorItem.Type.BOOTS, 4), 0, SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.EMPTY,
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum"))), 3f, 0.1f));

    /** Share of a hit each piece absorbs in its slot; a set adds up to the whole hit. */
    private static float ratio(ArmorItem.Type type) {
        // A full set sums to 0.15 + 0.4 + 0.3 + 0.15 = 1.0. As a switch expression over the enum
        // with no default, it fails to compile if a Type lacks a case.
        return switch (type) {
            case HELMET, BOOTS -> 0.15f;
            case CHESTPLATE -> 0.4f;
            case LEGGINGS -> 0.3f;
            // Neither set is registered with BODY, and that slot absorbs nothing.
            case BODY -> 0f;
        };
    }

    /**
     * The name picks the id, e.g. "helmet" gives "armor/item_armor_nano_helmet"; each piece gets
     * 1,000,000 capacity and 5,000 per damage at tier 5.
     */
    private static DeferredItem<SuitArmor> nano(String name, ArmorItem.Type type) {
        return ITEMS.register("armor/item_armor_nano_" + name, () -> new SuitArmor(SuitClass.NANO, NANO, type,
                new Item.Properties(), 1_000_000L, 5_000L, ratio(type), 5));
    }

    private static DeferredItem<SuitArmor> quantum(String name, ArmorItem.Type type) {
        return ITEMS.register("armor/item_armor_quantum_" + name, () -> new SuitArmor(SuitClass.QUANTUM, QUANTUM, type,
                new Item.Properties(), QUANTUM_EU, QUANTUM_EU_PER_DAMAGE, ratio(type), 6));
    }

    public static final DeferredItem<SuitArmor> ARMOR_NANO_HELMET = nano("helmet", ArmorItem.Type.HELMET);
    public static final DeferredItem<SuitArmor> ARMOR_NANO_CHESTPLATE = nano("chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<SuitArmor> ARMOR_NANO_LEGGINGS = nano("leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<SuitArmor> ARMOR_NANO_BOOTS = nano("boots", ArmorItem.Type.BOOTS);
    public static final DeferredItem<SuitArmor> ARMOR_QUANTUM_HELMET = quantum("helmet", ArmorItem.Type.HELMET);
    /**
     * Registered without quantum() because it needs the QuantumChestplate subclass, whose
     * constructor passes the same quantum values and tier 6 itself.
     */
    public static final DeferredItem<QuantumChestplate> ARMOR_QUANTUM_CHESTPLATE =
            ITEMS.register("armor/item_armor_quantum_chestplate", () -> new QuantumChestplate(new Item.Properties()));
    public static final DeferredItem<SuitArmor> ARMOR_QUANTUM_LEGGINGS = quantum("leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<SuitArmor> ARMOR_QUANTUM_BOOTS = quantum("boots", ArmorItem.Type.BOOTS);

    /**
     * Legacy shells: armour of the older layout, each turning into today's piece with its frame core (or the solar
     * skin into its unit) as it ticks in an inventory. The older ids are not in this slice, so each shell is named
     * by what it becomes: one for every piece and core {@link LegacyArmor}'s targets allow.
     */
    public static final Map<String, DeferredItem<LegacyArmor.Shell>> LEGACY_SHELLS = new LinkedHashMap<>();

    static {
        // The solar skin is the only shell not tied to a frame core; it uses the nano material as
        // a chestplate and converts through LegacyArmor::solarSkin.
        LEGACY_SHELLS.put("solar_skin", ITEMS.register("armor/item_legacy_solar_skin",
                () -> new LegacyArmor.Shell(NANO, ArmorItem.Type.CHESTPLATE, new Item.Properties(), LegacyArmor::solarSkin)));
        // The enhanced-for variable is fresh each pass, so each lambda keeps its own core. Map
        // order follows FrameCore.values(), and within a core it runs nano helmet, quantum helmet,
        // quantum chestplate.
        for (FrameCore core : FrameCore.values()) {
            // A core gets a shell only for the slot it occupies and a class it allows. Head cores
            // can yield both helmets, chest cores only a quantum chestplate, and cores of other
            // slots none.
            if (core.slot() == EquipmentSlot.HEAD && core.allows(SuitClass.NANO)) legacy("nano_helmet_", core, NANO,
                    ArmorItem.Type.HELMET, () -> LegacyArmor.nanoHelmet(core));
            if (core.slot() == EquipmentSlot.HEAD && core.allows(SuitClass.QUANTUM)) legacy("quantum_helmet_", core, QUANTUM,
                    ArmorItem.Type.HELMET, () -> LegacyArmor.quantumHelmet(core));
            if (core.slot() == EquipmentSlot.CHEST && core.allows(SuitClass.QUANTUM)) legacy("quantum_chestplate_", core, QUANTUM,
                    ArmorItem.Type.CHESTPLATE, () -> LegacyArmor.quantumChest(core));
        }
    }

    private static void legacy(String piece, FrameCore core, Holder<ArmorMaterial> material, ArmorItem.Type type,
                               Supplier<LegacyArmor.Target> target) {
        // E.g. piece "quantum_helmet_" with core id "x" gives map key "quantum_helmet_x" and item
        // id "armor/item_legacy_quantum_helmet_x".
        String name = piece + core.id();
        LEGACY_SHELLS.put(name, ITEMS.register("armor/item_legacy_" + name,
                () -> new LegacyArmor.Shell(material, type, new Item.Properties(), target)));
    }

    /**
     * Must be called with the mod event bus; until then none of the suppliers above is built.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
