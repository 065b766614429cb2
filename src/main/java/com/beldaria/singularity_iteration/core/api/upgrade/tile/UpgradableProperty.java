package com.beldaria.singularity_iteration.core.api.upgrade.tile;

/**
 * What a machine does that an upgrade can act on; a machine lists its own, and takes only the
 * upgrades suited to one of them.
 */
public enum UpgradableProperty {
    /** It runs operations, which an overclocker speeds up. */
    PROCESSING,
    /** It uses up items, which a pulling upgrade brings in. */
    ITEM_CONSUMING
}
