// Stand-in for SlashBlade's BladeStateAccess: the state of a blade stack. A step of the combo (with the wielder's L_CLICK held) strikes the target in reach; the charge action, past full charge, strikes everything living within four blocks of the target.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.util.InputCommand;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BladeStateAccess {
    private BladeStateAccess() {}

    private static final Map<ItemStack, State> STATES = new WeakHashMap<>();

    public static Optional<ISlashBladeState> of(ItemStack stack) {
        if (!(stack.getItem() instanceof ItemSlashBlade)) return Optional.empty();
        return Optional.of(STATES.computeIfAbsent(stack, s -> new State()));
    }

    private static final class State implements ISlashBladeState {
        private static final String[] COMBO = {"combo_a1", "combo_a2", "combo_a3"};
        private static final double REACH_SQR = 4.0 * 4.0;
        private Entity target;
        private int step;

        @Override
        public ResourceLocation progressCombo(LivingEntity wielder) {
            if (!wielder.getData(CapabilityInputState.INPUT_STATE.get()).getCommands().contains(InputCommand.L_CLICK)) return null;
            String move = COMBO[step];
            step = (step + 1) % COMBO.length;
            if (target != null && target.isAlive() && wielder.distanceToSqr(target) <= REACH_SQR) {
                target.hurt(wielder.damageSources().mobAttack(wielder), 7.0F);
            }
            return ResourceLocation.fromNamespaceAndPath("slashblade", move);
        }

        @Override
        public ResourceLocation doChargeAction(LivingEntity wielder, int chargeTicks) {
            if (chargeTicks <= getFullChargeTicks(wielder) || target == null) return null;
            for (Entity e : wielder.level().getEntities()) {
                if (e != wielder && e instanceof LivingEntity && e.isAlive() && e.distanceToSqr(target) <= 16.0) {
                    e.hurt(wielder.damageSources().mobAttack(wielder), 12.0F);
                }
            }
            step = 0;
            return ResourceLocation.fromNamespaceAndPath("slashblade", "judgement_cut");
        }

        @Override
        public int getFullChargeTicks(LivingEntity wielder) { return 9; }

        @Override
        public void setTargetEntityId(Entity target) { this.target = target; }

        /**
         * Always false in this stub, whereas SlashBlade's blade state reports the broken flag it
         * keeps for the blade.
         */
        @Override
        public boolean isBroken() { return false; }

        @Override
        public Optional<ResourceLocation> getModel() { return Optional.empty(); }

        @Override
        public Optional<ResourceLocation> getTexture() { return Optional.empty(); }
    }
}
