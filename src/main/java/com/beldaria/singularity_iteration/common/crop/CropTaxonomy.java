/*
 * Maps crop type ids to display names in the style of Latin binomials. A fixed table covers the
 * listed ids of the mio_icif mod. Any other id, or any id from another mod, gets a translatable
 * key whose fallback text is built from the typeId itself. known() tests table membership only.
 */
package com.beldaria.singularity_iteration.common.crop;

import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Scientific-style names for the crops. Plants without a listed name get a
 * generated botanical one, so every plant reads as a specimen.
 */
public final class CropTaxonomy {
    private CropTaxonomy() {}

    /**
     * Map.ofEntries builds an unmodifiable map and rejects duplicate keys when the class loads, so
     * adding an id that is already listed fails at startup rather than overriding the entry. Keys
     * must match typeIds exactly, including case, as in redMushroom.
     */
    private static final Map<String, String> NAMES = Map.<String, String>ofEntries(
            Map.entry("wheat", "Triticum aestivum"),
            Map.entry("carrots", "Daucus carota subsp. sativus"),
            Map.entry("potato", "Solanum tuberosum"),
            Map.entry("beetroot", "Beta vulgaris"),
            Map.entry("pumpkin", "Cucurbita maxima"),
            Map.entry("melon", "Citrullus lanatus"),
            Map.entry("cocoa", "Theobroma cacao"),
            Map.entry("coffee", "Coffea arabica"),
            Map.entry("hops", "Humulus lupulus"),
            Map.entry("flax", "Linum usitatissimum"),
            Map.entry("reed", "Saccharum officinarum"),
            Map.entry("dandelion", "Taraxacum officinale"),
            Map.entry("rose", "Rosa gallica"),
            Map.entry("tulip", "Tulipa gesneriana"),
            Map.entry("cyazint", "Hyacinthus orientalis"),
            Map.entry("blackthorn", "Prunus spinosa"),
            Map.entry("redMushroom", "Amanita muscaria"),
            Map.entry("brownMushroom", "Agaricus bisporus"),
            Map.entry("corpse_plant", "Monotropa uniflora"),
            Map.entry("egg_plant", "Solanum melongena"),
            Map.entry("oak_sapling", "Quercus robur"),
            Map.entry("spruce_sapling", "Picea abies"),
            Map.entry("birch_sapling", "Betula pendula"),
            Map.entry("jungle_sapling", "Ceiba pentandra"),
            Map.entry("acacia_sapling", "Vachellia tortilis"),
            Map.entry("dark_oak_sapling", "Quercus nigra"),
            Map.entry("weed", "Herba invasiva"),
            Map.entry("redwheat", "Triticum rubrum"),
            Map.entry("stickreed", "Saccharum resiniferum"),
            Map.entry("netherwart", "Verruca infernalis"),
            Map.entry("terrawart", "Verruca terrestris"),
            Map.entry("venomilia", "Venomilia toxica"),
            Map.entry("eatingplant", "Dionaea voracissima"),
            Map.entry("ferru", "Ferrum radicans"),
            Map.entry("cyprium", "Cuprum radicans"),
            Map.entry("stagnium", "Stannum radicans"),
            Map.entry("plumbiscus", "Hibiscus plumbeus"),
            Map.entry("aurelia", "Aurelia aurifera"),
            Map.entry("shining", "Argentum lucens"),
            Map.entry("titanium", "Titanifolia radicans"),
            Map.entry("uranium", "Uranifolia radians"),
            Map.entry("blazereed", "Saccharum flammeum"),
            Map.entry("bobs_yer_uncle_ranks_berries", "Rubus smaragdinus"),
            Map.entry("corium", "Vitis coriacea"),
            Map.entry("creeper_weed", "Herba explosiva"),
            Map.entry("diareed", "Saccharum adamantinum"),
            Map.entry("ender_blossom", "Anthemis enderica"),
            Map.entry("meat_rose", "Rosa carnea"),
            Map.entry("milk_wart", "Verruca lactea"),
            Map.entry("oil_berries", "Rubus oleiferus"),
            Map.entry("slime_plant", "Mucilago viscosa"),
            Map.entry("spidernip", "Nepeta arachnoidea"),
            Map.entry("tearstalks", "Calamus lacrimosus"),
            Map.entry("withereed", "Saccharum marcescens")
    );

    /** Scientific name; unlisted plants fall back to a translatable generated name. */
    public static Component scientificName(String modId, String typeId) {
        // The table is consulted only for the mio_icif mod id, so another mod's "wheat" does not
        // pick up Triticum aestivum.
        if ("mio_icif".equals(modId)) {
            String n = NAMES.get(typeId);
            if (n != null) return Component.literal(n);
        }
        // The fallback capitalises only the first character, turns underscores into spaces and
        // appends " sp.", so "sweet_berry" becomes "Sweet berry sp."; an empty typeId yields "?".
        String fallback = typeId.isEmpty() ? "?"
                : Character.toUpperCase(typeId.charAt(0)) + typeId.substring(1).replace('_', ' ') + " sp.";
        // A lang entry under modId.plant.typeId.scientific overrides the generated text, for
        // example the key other.plant.sweet_berry.scientific for a mod named other.
        return Component.translatableWithFallback(modId + ".plant." + typeId + ".scientific", fallback);
    }

    /**
     * Checks the typeId alone and ignores the mod, so it can be true for an id whose
     * scientificName still uses the fallback because it belongs to another mod.
     */
    public static boolean known(String typeId) {
        return NAMES.containsKey(typeId);
    }
}
