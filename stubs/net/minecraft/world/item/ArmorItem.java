// Stand-in for Minecraft's ArmorItem: an item worn in one armour slot, made of a material; a right-click puts it on.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET), BODY(EquipmentSlot.BODY);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }

        public EquipmentSlot getSlot() { return slot; }
    }

    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    /** Right-click puts the piece on, swapping it with what was worn. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        // Always swaps; Minecraft's refuses a worn Curse of Binding piece and, in creative, keeps
        // the held stack.
        player.setItemSlot(getEquipmentSlot(), held.copy());
        return net.minecraft.world.InteractionResultHolder.sidedSuccess(worn.copy(), level.isClientSide());
    }

    public Type getType() { return type; }
    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }
}
