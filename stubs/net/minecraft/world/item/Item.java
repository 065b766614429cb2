// Stand-in for Minecraft's Item: a kind of item with its stack size, default components, name and tooltip image, and its hooks on a hit.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.block.Block;

public class Item implements net.minecraft.world.level.ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    public static class Properties {
        int maxStackSize = 64;
        Item craftingRemainder;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties craftRemainder(Item remainder) {
            craftingRemainder = remainder;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            // Ignored here; Minecraft's stores the rarity as the item's RARITY component.
            return this;
        }

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    private final int maxStackSize;
    private final Item craftingRemainder;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainder = properties.craftingRemainder;
        this.components = Map.copyOf(properties.components);
    }

    /** The registries a tooltip is made with. */
    public interface TooltipContext {
        net.minecraft.core.HolderLookup.Provider registries();

        static TooltipContext of(net.minecraft.world.level.Level level) { return level::registryAccess; }
    }

    @Override public Item asItem() { return this; }

    public String getDescriptionId() {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Right-click in the air. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // Minecraft's also starts eating a stack with a FOOD component; here every item passes.
        return net.minecraft.world.InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Right-click on a block, after the block's own use passed. */
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip,
                                TooltipFlag flag) {}

    /** Whether the stack shines as enchanted ones do. */
    public boolean isFoil(ItemStack stack) { return false; }

    /** Each tick for every stack in an entity's inventory. */
    public void inventoryTick(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity,
                              int slot, boolean selected) {}

    /** Damage a hit with this item adds; none by default. */
    public float getAttackDamageBonus(net.minecraft.world.entity.Entity target, float damage, net.minecraft.world.damagesource.DamageSource source) {
        return 0F;
    }

    /** After a landed hit with this item; true when the item took part. */
    public boolean hurtEnemy(ItemStack stack, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {
        return false;
    }

    /** The durability bar under the slot: shown or not, its width of 13 and its colour. */
    public boolean isBarVisible(ItemStack stack) { return false; }
    public int getBarWidth(ItemStack stack) { return 13; }
    public int getBarColor(ItemStack stack) { return 0x00FF00; }

    /** Called on a stack read from a save, to mend its components. */
    public void verifyComponentsAfterLoad(ItemStack stack) {}

    /** NeoForge's per-stack crafting remainder: the item's own remainder by default. */
    public boolean hasCraftingRemainingItem(ItemStack stack) { return craftingRemainder != null; }

    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainder == null ? ItemStack.EMPTY : new ItemStack(craftingRemainder);
    }

    public static Item byBlock(Block block) { return BY_BLOCK.get(block); }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }


    public net.minecraft.network.chat.Component getDescription() { return net.minecraft.network.chat.Component.translatable(getDescriptionId()); }

    public net.minecraft.network.chat.Component getName(ItemStack stack) { return getDescription(); }

    /** The picture a tooltip shows besides its text; none by default. */
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) {
        return java.util.Optional.empty();
    }

    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }

    /** Whether the stack shows as worn. */
    public boolean isDamaged(ItemStack stack) { return false; }

    /** NeoForge's hook for wear about to be applied; returns the wear that is applied. */
    public <T extends net.minecraft.world.entity.LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
            java.util.function.Consumer<Item> onBroken) { return amount; }
}
