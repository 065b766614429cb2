// Stand-in for Minecraft's Player: a named living entity with its inventory and item cooldowns, worn armour, whether its game mode lets it build, and its use of a hand on an entity.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory);
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;
    /** Operator permission level, 0 for a plain player. */
    public int permissionLevel;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public String getScoreboardName() { return name; }
    /** A message for the player's screen; only a server player with a client connection shows it. */
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {}
    /** A standing player's height. */
    @Override public float getBbHeight() { return 1.8F; }
    public com.mojang.authlib.GameProfile getGameProfile() { return new com.mojang.authlib.GameProfile(getUUID(), name); }
    public Inventory getInventory() { return inventory; }
    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();
    public net.minecraft.world.item.ItemCooldowns getCooldowns() { return cooldowns; }
    /** Creative mode, which the player's game mode sets. */
    public boolean isCreative() { return false; }
    private final Abilities abilities = new Abilities();
    /** The abilities of the player's game mode: creative builds instantly and pays nothing. */
    public Abilities getAbilities() { abilities.instabuild = isCreative(); return abilities; }
    /**
     * Always false here; Minecraft's follows the game mode.
     */
    public boolean isSpectator() { return false; }
    /**
     * Always true here; Minecraft's follows the abilities.
     */
    public boolean mayBuild() { return true; }
    /** Whether the player may use the item on the block face; an adventure player's can-place-on lists are not kept. */
    public boolean mayUseItemAt(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face, net.minecraft.world.item.ItemStack stack) {
        return mayBuild();
    }

    /** Adventure and spectator players may not break blocks (the adventure tool checks are not kept). */
    public boolean blockActionRestricted(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                                         net.minecraft.world.level.GameType gameType) {
        return gameType.isBlockPlacingRestricted();
    }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** NeoForge's openMenu: only a server player opens menus. */
    public void openMenu(net.minecraft.world.MenuProvider provider,
                         java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {}

    public void closeContainer() { containerMenu = inventoryMenu; }

    public net.minecraft.world.item.ItemStack getItemInHand(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) {
        if (hand == net.minecraft.world.InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Hands, armour and offhand are the inventory's slots. */
    @Override
    public net.minecraft.world.item.ItemStack getItemBySlot(net.minecraft.world.entity.EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> getItemInHand(slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND
                    ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            case ANIMAL_ARMOR -> net.minecraft.world.item.ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        if (slot.getType() == net.minecraft.world.entity.EquipmentSlot.Type.HUMANOID_ARMOR) inventory.armor.set(slot.getIndex(), stack);
        else if (slot.getType() == net.minecraft.world.entity.EquipmentSlot.Type.HAND) setItemInHand(slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND
                ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND, stack);
    }

    /** Throws the stack out in front of the player as an item entity. */
    public net.minecraft.world.entity.item.ItemEntity drop(net.minecraft.world.item.ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The item keeps its random motion; Minecraft's is thrown along the player's look.
        var entity = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        entity.setDefaultPickUpDelay();
        if (!level().isClientSide()) level().addFreshEntity(entity);
        return entity;
    }

    @Override
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        inventory.tick();
        cooldowns.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /** The use of a hand on an entity: listeners hear it first (at the point, then on the entity) and may end it; else the entity answers. */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        var at = bus.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific(this, hand, entity,
                entity.position().subtract(position())));
        if (at.isCanceled()) return at.getCancellationResult();
        var on = bus.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (on.isCanceled()) return on.getCancellationResult();
        // The held item never gets a turn; Minecraft's tries it on a living entity when the entity
        // passes.
        return entity.interact(this, hand);
    }
}
