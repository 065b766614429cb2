/*
 * Declares the mod's general items on one deferred register under the mio_icif namespace: a coin,
 * a bat, a rocket and the ranged tools, the nanosaber, the crop seed and analyzer, two lathe
 * blanks, recovered parts, seven environment templates and six plain resource items. The
 * DeferredItem fields are only handles. Each item is built from its supplier when the register,
 * attached by register, fills the item registry, so the fields resolve to items only after that
 * has run.
 */
package com.beldaria.singularity_iteration.common.item.normal;

import com.beldaria.singularity_iteration.common.item.RecoveredPartsItem;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.envtemplate.mio_icif_EvT_chilling;
import com.beldaria.singularity_iteration.common.item.envtemplate.mio_icif_EvT_cultivation;
import com.beldaria.singularity_iteration.common.item.envtemplate.mio_icif_EvT_desert;
import com.beldaria.singularity_iteration.common.item.envtemplate.mio_icif_EvT_empty;
import com.beldaria.singularity_iteration.common.item.envtemplate.mio_icif_EvT_flatification;
import com.beldaria.singularity_iteration.common.item.envtemplate.mio_icif_EvT_irrigation;
import com.beldaria.singularity_iteration.common.item.envtemplate.mio_icif_EvT_mushroom;
import com.beldaria.singularity_iteration.common.item.lathe.LatheTurningBlanksItem;
import com.beldaria.singularity_iteration.common.item.tools.CropAnalyzerItem;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_electric_plasma_gun;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_od_scanner;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_plasma_launcher;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_rocket;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_rocket_launcher;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's plain items.
 */
public final class mio_icif_normal {
    /**
     * The private constructor keeps the class from being instantiated; it only holds static
     * registry fields.
     */
    private mio_icif_normal() {
    }

    /**
     * Paths registered here share the mio_icif namespace with any other register that uses the
     * same string, so a path must not repeat across them.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    /**
     * The id is the namespace plus this path, here mio_icif:normal/coin, and the item's assets are
     * looked up by that same id.
     */
    public static final DeferredItem<mio_icif_coin> COIN = ITEMS.register("normal/coin", () -> new mio_icif_coin(new Item.Properties()));

    /**
     * The rocket's path sits under tools/ even though it is declared among the normal items; the
     * path, not the field's place in this class, decides the id.
     */
    public static final DeferredItem<mio_icif_rocket> ROCKET = ITEMS.register("tools/rocket", () -> new mio_icif_rocket(new Item.Properties()));

    public static final DeferredItem<mio_icif_bat> BAT = ITEMS.register("normal/bat", () -> new mio_icif_bat(new Item.Properties()));

    /** Stacks handed back by a machine item used in crafting, packed into one item. */
    public static final DeferredItem<RecoveredPartsItem> RECOVERED_PARTS = ITEMS.register("normal/recovered_parts",
            () -> new RecoveredPartsItem(new Item.Properties()));
    /** The lathe's blanks; a turned profile is kept per stack, so they stack only with equal profiles. */
    public static final DeferredItem<LatheTurningBlanksItem> IRON_TURNING_BLANKS = ITEMS.register("normal/iron_turning_blanks",
            () -> new LatheTurningBlanksItem(new Item.Properties(), LatheTurningBlanksItem.LatheMaterial.IRON));
    /**
     * Same class as the iron blanks; only the material differs, and WOOD gives width 5, hardness 1
     * and the wooden_turning_blanks texture name.
     */
    public static final DeferredItem<LatheTurningBlanksItem> WOODEN_TURNING_BLANKS = ITEMS.register("normal/wooden_turning_blanks",
            () -> new LatheTurningBlanksItem(new Item.Properties(), LatheTurningBlanksItem.LatheMaterial.WOOD));

    /** A seed bag: one plant with its traits; see {@link CropSeedItem}. */
    public static final DeferredItem<CropSeedItem> CROP_SEED = ITEMS.register("crop/crop_seed", () -> new CropSeedItem(new Item.Properties()));
    public static final DeferredItem<CropAnalyzerItem> CROP_ANALYZER = ITEMS.register("tools/crop_analyzer", () -> new CropAnalyzerItem(new Item.Properties()));

    public static final DeferredItem<mio_icif_od_scanner> OD_SCANNER = ITEMS.register("tools/od_scanner", () -> new mio_icif_od_scanner(new Item.Properties()));
    /**
     * Each launcher and the gun get default properties here, so any durability, stack size or
     * energy behaviour has to come from their own classes.
     */
    public static final DeferredItem<mio_icif_electric_plasma_gun> ELECTRIC_PLASMA_GUN = ITEMS.register("tools/electric_plasma_gun",
            () -> new mio_icif_electric_plasma_gun(new Item.Properties()));
    public static final DeferredItem<mio_icif_rocket_launcher> ROCKET_LAUNCHER = ITEMS.register("tools/rocket_launcher",
            () -> new mio_icif_rocket_launcher(new Item.Properties()));
    public static final DeferredItem<mio_icif_plasma_launcher> PLASMA_LAUNCHER = ITEMS.register("tools/plasma_launcher",
            () -> new mio_icif_plasma_launcher(new Item.Properties()));
    /**
     * Written with the fully qualified name because the nanosaber class is not among the imports.
     */
    public static final DeferredItem<com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber> NANOSABER = ITEMS.register("tools/nanosaber",
            () -> new com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber(new Item.Properties()));

    /** The environment templates, one per template type. */
    public static final DeferredItem<mio_icif_EvT_empty> EVT_EMPTY = ITEMS.register("envtemplate/evt_empty", () -> new mio_icif_EvT_empty(new Item.Properties()));
    /**
     * Each template has its own item class, and every path sits under envtemplate/, one path per
     * field.
     */
    public static final DeferredItem<mio_icif_EvT_chilling> EVT_CHILLING = ITEMS.register("envtemplate/evt_chilling", () -> new mio_icif_EvT_chilling(new Item.Properties()));
    public static final DeferredItem<mio_icif_EvT_cultivation> EVT_CULTIVATION = ITEMS.register("envtemplate/evt_cultivation", () -> new mio_icif_EvT_cultivation(new Item.Properties()));
    public static final DeferredItem<mio_icif_EvT_desert> EVT_DESERT = ITEMS.register("envtemplate/evt_desert", () -> new mio_icif_EvT_desert(new Item.Properties()));
    public static final DeferredItem<mio_icif_EvT_flatification> EVT_FLATIFICATION = ITEMS.register("envtemplate/evt_flatification", () -> new mio_icif_EvT_flatification(new Item.Properties()));
    public static final DeferredItem<mio_icif_EvT_irrigation> EVT_IRRIGATION = ITEMS.register("envtemplate/evt_irrigation", () -> new mio_icif_EvT_irrigation(new Item.Properties()));
    public static final DeferredItem<mio_icif_EvT_mushroom> EVT_MUSHROOM = ITEMS.register("envtemplate/evt_mushroom", () -> new mio_icif_EvT_mushroom(new Item.Properties()));

    /** The crop analyzer's unlock costs and its gene catalyst, named by id in its menu. */
    public static final DeferredItem<Item> IRIDIUM_PLATE = ITEMS.registerSimpleItem("resource/item_iridium_plate");
    /**
     * Like the iridium plate above, these use registerSimpleItem, which builds a plain Item with
     * default properties, so they carry no behaviour of their own.
     */
    public static final DeferredItem<Item> LIVING_CIRCUIT = ITEMS.registerSimpleItem("normal/item_living_circuit");
    public static final DeferredItem<Item> QUANTUM_CORE = ITEMS.registerSimpleItem("resource/item_quantum_core");
    public static final DeferredItem<Item> NEUTRON_PLATE = ITEMS.registerSimpleItem("resource/item_neutron_plate");
    public static final DeferredItem<Item> SUPER_CIRCUIT = ITEMS.registerSimpleItem("normal/item_super_circuit");
    public static final DeferredItem<Item> MATTER = ITEMS.registerSimpleItem("normal/item_matter");

    /**
     * Call this once with the mod event bus during mod construction. Without it none of the fields
     * above ever resolve, and the register cannot be attached to a second bus.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
