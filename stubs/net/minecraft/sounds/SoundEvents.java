// Stand-in for Minecraft's SoundEvents: the vanilla sounds the project plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent DISPENSER_LAUNCH = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.dispenser.launch"));
    /**
     * Wraps the event directly, while vanilla's holders here and for TRIDENT_THROW and
     * ARMOR_EQUIP_IRON are references to registered sound events.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder.Direct<>(new SoundEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));
    public static final SoundEvent BEACON_ACTIVATE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.beacon.activate"));
    public static final SoundEvent BEACON_POWER_SELECT = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.beacon.power_select"));
    public static final SoundEvent AMETHYST_BLOCK_CHIME = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.amethyst_block.chime"));
    public static final SoundEvent BUCKET_EMPTY = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.bucket.empty"));

    public static final SoundEvent ARROW_SHOOT = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.arrow.shoot"));
    public static final SoundEvent CROSSBOW_SHOOT = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.crossbow.shoot"));
    public static final Holder<SoundEvent> TRIDENT_THROW = new Holder.Direct<>(new SoundEvent(ResourceLocation.withDefaultNamespace("item.trident.throw")));
    public static final SoundEvent SHIELD_BLOCK = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.shield.block"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = new Holder.Direct<>(new SoundEvent(ResourceLocation.withDefaultNamespace("item.armor.equip_iron")));
}
