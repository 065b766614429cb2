// Stand-in for Minecraft's Player: a named living entity.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory);
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;
    /** Creative mode, as the game mode sets it. */
    public boolean creative;
    /** Operator permission level, 0 for a plain player. */
    public int permissionLevel;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public boolean isCreative() { return creative; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** NeoForge's openMenu: only a server player opens menus. */
    public void openMenu(net.minecraft.world.MenuProvider provider,
                         java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {}

    public void closeContainer() { containerMenu = inventoryMenu; }

    @Override
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }
}
