// Stand-in for Minecraft's MobEffects: the vanilla effects the project names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> POISON = effect(MobEffectCategory.HARMFUL, 8889187);
    public static final Holder<MobEffect> WITHER = effect(MobEffectCategory.HARMFUL, 7561558);
    public static final Holder<MobEffect> HUNGER = effect(MobEffectCategory.HARMFUL, 5797459);
    public static final Holder<MobEffect> CONFUSION = effect(MobEffectCategory.HARMFUL, 5578058);
    public static final Holder<MobEffect> SLOW_FALLING = effect(MobEffectCategory.BENEFICIAL, 15978425);

    /**
     * These holders are direct and unregistered in this stub, unlike Minecraft's registered
     * references.
     */
    private static Holder<MobEffect> effect(MobEffectCategory category, int color) {
        return new Holder.Direct<>(new MobEffect(category, color));
    }
}
