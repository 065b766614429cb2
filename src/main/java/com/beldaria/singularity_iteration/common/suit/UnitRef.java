/*
 * Wraps one of two unit sources, a built-in SuitModuleType or a registered addon SuitModuleSpec,
 * and forwards each property query to whichever is set. Refs come from of, byKey or ofItem. Every
 * accessor checks builtin first and otherwise dereferences addon, so at least one component must
 * be non-null, and builtin wins when both are set. Addon traits are read from SuitModuleRegistry
 * on every call rather than stored in the ref.
 */
package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.core.api.suit.ISuitModuleItem;
import com.beldaria.singularity_iteration.core.api.suit.SuitBurstSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleRegistry;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleTraits;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A reference to a lattice unit: either a built-in module type, or the spec of a
 * registered addon module.
 */
public record UnitRef(@Nullable SuitModuleType builtin, @Nullable SuitModuleSpec addon) {

  public static UnitRef of(SuitModuleType type) { return new UnitRef(type, null); }
  public static UnitRef of(SuitModuleSpec spec) { return new UnitRef(null, spec); }

  /** Key → ref. Built-in ids first, then the addon registry; null if unknown. */
  @Nullable
  public static UnitRef byKey(String key) {
    // Built-in ids are checked first, so they shadow an addon registered under the same key.
    SuitModuleType type = SuitModuleType.byId(key);
    if (type != null) return of(type);
    SuitModuleRegistry.Entry entry = SuitModuleRegistry.get(key);
    return entry == null ? null : of(entry.spec());
  }

  /** Ref of the unit item, or null if the item is no (registered) unit. */
  @Nullable
  public static UnitRef ofItem(ItemStack stack) {
    // Built-in unit items map straight to their type. An external item counts only when its spec
    // is non-null and the spec's key is registered; otherwise the result is null.
    if (stack.getItem() instanceof SuitModuleItem unit) return of(unit.type());
    if (stack.getItem() instanceof ISuitModuleItem external) {
      SuitModuleSpec spec = external.suitModule(stack);
      return spec != null && SuitModuleRegistry.get(spec.key()) != null ? of(spec) : null;
    }
    return null;
  }

  public String key() { return builtin != null ? builtin.id() : addon.key(); }

  public boolean fits(EquipmentSlot slot) {
    return builtin != null ? builtin.fits(slot) : addon.fits(slot);
  }

  public long drainPerTick() { return builtin != null ? builtin.drainPerTick() : addon.drainPerTick(); }

  public int color() { return builtin != null ? builtin.color() : addon.color(); }

  public boolean needsVisor() { return builtin != null ? builtin.needsVisor() : addon.needsVisor(); }

  public String featureKey() { return builtin != null ? builtin.featureKey() : addon.featureKey(); }

  public String nameKey() { return builtin != null ? builtin.nameKey() : addon.nameKey(); }

  public String descriptionKey() {
    // Addons have no separate description key; theirs is the name key with ".desc" appended.
    return builtin != null ? builtin.descriptionKey() : addon.nameKey() + ".desc";
  }

  public SuitModuleTraits traits() {
    if (builtin != null) return builtin.traits();
    // If the addon is no longer registered, the ref falls back to QUANTUM_ONLY. latticePoints,
    // allows and burst all depend on this lookup.
    SuitModuleRegistry.Entry entry = SuitModuleRegistry.get(addon.key());
    return entry == null ? SuitModuleTraits.QUANTUM_ONLY : entry.traits();
  }

  public int latticePoints() { return traits().latticePoints(); }

  public boolean allows(SuitClass suitClass) { return traits().allows(suitClass); }

  @Nullable
  public SuitBurstSpec burst() { return traits().burst(); }

  /** Addon units are always switchable. */
  public boolean switchable() { return builtin == null || builtin.switchable(); }

  /** The slots a unit can occupy, highest slot index first. */
  public EquipmentSlot[] slots() {
    if (builtin != null) return builtin.slotArray();
    // The comparator swaps its arguments, so slots come out sorted by descending getIndex.
    return addon.slots().stream()
        .sorted((a, b) -> Integer.compare(b.getIndex(), a.getIndex()))
        .toArray(EquipmentSlot[]::new);
  }

  /** The unit item stack for this ref. */
  public ItemStack unitStack() { return unitStack(1); }

  public ItemStack unitStack(int tier) {
    // The tier only affects built-ins. Addons ignore it and always build their spec's unitItem.
    if (builtin != null) return new ItemStack(SuitRegistry.unitItem(builtin, tier));
    return new ItemStack(BuiltInRegistries.ITEM.get(addon.unitItem()));
  }

  @Nullable public SuitModuleType builtin() { return builtin; }
  @Nullable public SuitModuleSpec addon() { return addon; }
}
