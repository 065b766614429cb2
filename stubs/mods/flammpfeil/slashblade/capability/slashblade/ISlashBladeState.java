// Stand-in for SlashBlade's ISlashBladeState: a blade's combo state, its target, its charge action and whether it is broken; the model and texture it names (none: the defaults).
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public interface ISlashBladeState {
    ResourceLocation progressCombo(LivingEntity wielder);

    ResourceLocation doChargeAction(LivingEntity wielder, int chargeTicks);

    int getFullChargeTicks(LivingEntity wielder);

    void setTargetEntityId(Entity target);

    boolean isBroken();

    Optional<ResourceLocation> getModel();

    Optional<ResourceLocation> getTexture();
}
