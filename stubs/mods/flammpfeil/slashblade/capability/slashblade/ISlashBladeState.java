// Stand-in for SlashBlade's ISlashBladeState: a blade's combo state, its target, its charge action and whether it is broken.
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public interface ISlashBladeState {
    ResourceLocation progressCombo(LivingEntity wielder);

    ResourceLocation doChargeAction(LivingEntity wielder, int chargeTicks);

    int getFullChargeTicks(LivingEntity wielder);

    void setTargetEntityId(Entity target);

    boolean isBroken();
}
