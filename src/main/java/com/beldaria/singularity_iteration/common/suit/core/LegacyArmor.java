package com.beldaria.singularity_iteration.common.suit.core;

import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Legacy armor id → real item. The conversion fires as the shell ticks in a player inventory;
 *  framed targets are transmuted with their energy carried. */
public final class LegacyArmor {

    private LegacyArmor() {}

    /** The real destination: an item, plus the frame core it carries (null = no core;
     *  equipment lives on {@link SuitRegistry#unitItem}, frames on the {@link FrameCore}). */
    public record Target(Supplier<? extends Item> item, @Nullable FrameCore core) {}

    /** The registered legacy shell items. */
    public static final class Shell extends ArmorItem {
        /**
         * A supplier, so the target item is resolved only when it is first used.
         */
        private final Supplier<Target> target;
        public Shell(Holder<ArmorMaterial> material, ArmorItem.Type type,
                     Item.Properties properties, Supplier<Target> target) {
            // Shells never stack, so each stack converts as a single item.
            super(material, type, properties.stacksTo(1));
            this.target = target;
        }
        public Target target() { return target.get(); }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Conversion runs only on the server; the client sees the replaced slot once it syncs.
            if (!level.isClientSide && entity instanceof Player player) {
                LegacyArmor.convertInInventory(player, stack);
            }
        }

        /** Texture = last segment of the id path with a leading "item_" or "item_armor_" dropped. */
        public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                                ArmorMaterial.Layer layer, boolean inner) {
            String path = BuiltInRegistries.ITEM.getKey(this).getPath();
            // For example "armor/item_armor_nano_helmet" becomes "nano_helmet".
            String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("^item_(armor_)?", "");
            return ResourceLocation.fromNamespaceAndPath("mio_icif",
                    "textures/models/armor/" + name + ".png");
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.mio_icif.legacy_armor").withStyle(ChatFormatting.GOLD));
            Target t = target();
            Component into = t.core() == null
                    ? Component.translatable(t.item().get().getDescriptionId())
                    : Component.translatable("tooltip.mio_icif.legacy_armor.into", Component.translatable(t.item().get().getDescriptionId()),
                        Component.translatable(t.core().nameKey()));
            tooltip.add(Component.translatable("tooltip.mio_icif.legacy_armor.becomes", into).withStyle(ChatFormatting.GRAY));
        }
    }

    public static boolean isLegacy(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof Shell;
    }

    /** A conversion's product plus extra stacks that need a place. Inventory conversions place
     *  the product themselves; the result keeps the pair so external callers decide. */
    public record Result(ItemStack stack, List<ItemStack> extras) {}

    /** No core → a fresh stack of the target item; with a core → the shell transmuted into the
     *  target, the core installed and the stored energy carried across. Null when {@code legacy}
     *  is not a shell. */
    @Nullable
    public static Result convert(ItemStack legacy) {
        // Returns null for anything that is not a shell; convertInInventory then leaves the slot
        // alone.
        if (!(legacy.getItem() instanceof Shell shell)) return null;
        Target target = shell.target();
        Item item = target.item().get();
        List<ItemStack> extras = new ArrayList<>();
        if (target.core() == null) {
            // A target with no core produces a brand new stack, and the shell's components are not
            // carried over.
            return new Result(new ItemStack(item), extras);
        }
        // Energy is read from the shell's battery component before transmuting. install and
        // setEnergy then restore it on the real item, with 0 used if the shell had none.
        BatteryEnergy stored = legacy.get(CoreDataComponents.BATTERY_ENERGY.get());
        long energy = stored == null ? 0L : stored.energy();
        // transmuteCopy keeps the shell's components on the new item, and the count is forced to
        // 1.
        ItemStack converted = legacy.transmuteCopy(item, 1);
        FrameCores.install(converted, target.core());
        if (converted.getItem() instanceof AbstractElectricArmor armor) armor.setEnergy(converted, energy);
        return new Result(converted, extras);
    }

    /** Inventory-side conversion: locate the shell, place the product where it sat, overflow →
     *  {@link Inventory#add}, then drop. */
    static void convertInInventory(Player player, ItemStack legacy) {
        Inventory inv = player.getInventory();
        for (List<ItemStack> list : List.of(inv.items, inv.armor, inv.offhand)) {
            for (int i = 0; i < list.size(); i++) {
                // Matches by reference, so the shell that is ticking is the one replaced, not an
                // equal stack.
                if (list.get(i) != legacy) continue;
                Result result = convert(legacy);
                if (result == null) return;
                // The product goes into the shell's slot; only the extras go through add and then
                // drop.
                list.set(i, result.stack());
                for (ItemStack extra : result.extras()) {
                    if (!inv.add(extra)) player.drop(extra, false);
                }
                inv.setChanged();
                // Stops after the first match, which is the only one since the comparison is by
                // reference.
                return;
            }
        }
    }

    // ── the shell → real item map ──

    /** Solar Suit Skin → the Solar Module item (equipment on the lifecycle registry). */
    public static Target solarSkin() {
        // With no core, the solar skin converts into the module item itself.
        return new Target(() -> SuitRegistry.unitItem(SuitModuleType.SOLAR_SKIN), null);
    }

    /** Nano/quantum frame pieces with the given core installed on conversion. */
    public static Target nanoHelmet(FrameCore core) {
        return new Target(mio_icif_items_armors.ARMOR_NANO_HELMET, core);
    }

    public static Target quantumHelmet(FrameCore core) {
        return new Target(mio_icif_items_armors.ARMOR_QUANTUM_HELMET, core);
    }

    public static Target quantumChest(FrameCore core) {
        return new Target(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE, core);
    }
}
