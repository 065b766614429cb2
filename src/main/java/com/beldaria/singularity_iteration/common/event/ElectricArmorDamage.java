package com.beldaria.singularity_iteration.common.event;

import com.beldaria.singularity_iteration.common.suit.SuitEnergyPool;
import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.item.EnergySaving;
import com.beldaria.singularity_iteration.core.api.item.IElectricArmorItem;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Shared electric-armor damage absorption. A fraction of incoming damage, given by the
 * worn {@link IElectricArmorItem}s' absorption ratios, is diverted into their charge;
 * the remainder hits health. Absorbed damage is paid in energy at the parts' effective
 * {@code energyPerDamage} (scaled by energy saving), so an underpowered suit still spends
 * everything it has and the unabsorbed damage spills over.
 *
 * <p>Protection scales with the equipment actually worn; a full set of nano-tier pieces
 * drawing on one shared pool absorbs {@link #FULL_NANO_RATIO}.
 */
public final class ElectricArmorDamage {

	/** Fraction of incoming damage absorbed by a full pooled set of nano-tier pieces. */
	public static final float FULL_NANO_RATIO = 0.9f;

	private static final int NANO_TIER = 5;

	private ElectricArmorDamage() {
	}

	/** Result of {@link #absorb}: the damage the armor diverted, and the energy its charge spent. */
	public record Result(float absorbed, long energy) {
		public static final Result NONE = new Result(0f, 0L);
	}

	/** Whether {@code source} can be reduced by armor charge (not invulnerability-bypassing, starvation or world border damage). */
	public static boolean covers(DamageSource source) {
		return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
				&& !source.is(DamageTypes.STARVE)
				&& !source.is(DamageTypes.OUTSIDE_BORDER);
	}

	/**
	 * Diverts part of {@code amount} into {@code entity}'s electric-armor charge.
	 *
	 * @return the damage absorbed and energy spent; {@link Result#NONE} when the hit is
	 *         exempt, nothing is worn, or it is uncharged.
	 */
	public static Result absorb(LivingEntity entity, DamageSource source, float amount) {
		// !(amount > 0f) also rejects NaN.
		if (!(amount > 0f) || !covers(source)) return Result.NONE;

		IItemAPI api = MioIcifAPI.instance().getItemAPI();
		// When the wearer has the full suit set, the damage draws from the single shared
		// pool instead of scattering across each piece.
		ItemStack[] pool = SuitEnergyPool.fullSet(entity);

		ItemStack[] stacks = new ItemStack[4];
		float[] ratios = new float[4];
		long[] rates = new long[4];
		int n = 0;
		float sumRatios = 0f;
		boolean allNano = true;
		for (EquipmentSlot slot : SuitEnergyPool.ARMOR_SLOTS) {
			ItemStack stack = entity.getItemBySlot(slot);
			if (stack.isEmpty() || !api.isElectricArmor(stack)) continue;
			if (!(stack.getItem() instanceof IElectricArmorItem part)) continue;
			long rate = EnergySaving.rate(stack, part.getEnergyPerDamage());
			float ratio = part.getDamageAbsorptionRatio(slot);
			if (rate <= 0L || ratio <= 0f) continue;
			// Pooled: every piece counts (the pool is the fuel); per-piece: only pieces
			// with their own charge.
			if (pool == null && api.getElectricArmorStored(stack) <= 0L) continue;
			allNano &= part.getArmorTier() == NANO_TIER;
			stacks[n] = stack;
			ratios[n] = ratio;
			rates[n] = rate;
			sumRatios += ratio;
			n++;
		}
		if (n == 0) return Result.NONE;

		// A full pooled nano set absorbs the fixed ratio; otherwise the pieces' ratios add, capped at 100%.
		float fraction = pool != null && allNano && n == 4
				? FULL_NANO_RATIO : Math.min(1f, sumRatios);
		double budget = amount * (double) fraction;

		if (pool != null) {
			// One charge covers the whole impact: price it over the pool, scale what it pays.
			double price = 0;
			// The budget is split among the pieces by ratio and each share is priced at that
			// piece's rate. For example, a budget of 4 with ratios 0.3/0.1 gives shares 3 and 1,
			// costing 3·r0 + 1·r1.
			for (int i = 0; i < n; i++) {
				price += budget * ratios[i] / sumRatios * rates[i];
			}
			long need = (long) Math.ceil(price);
			long pooled = SuitEnergyPool.stored(pool);
			long drawn = SuitEnergyPool.drain(pool, Math.min(need, pooled));
			// Absorption scales with the fraction of the price actually drawn. A pool holding half
			// the needed energy absorbs half the budget, and the rest spills to health.
			double coverage = need <= 0 ? 1.0 : Math.min(1.0, (double) drawn / need);
			return new Result((float) (budget * coverage), drawn);
		}

		double absorbed = 0;
		long paid = 0;
		for (int i = 0; i < n; i++) {
			double share = budget * ratios[i] / sumRatios;
			long need = (long) Math.ceil(share * rates[i]);
			long charge = api.getElectricArmorStored(stacks[i]);
			// A negative stored charge is treated as zero, so the discharge request is never
			// negative.
			long taken = api.dischargeElectricArmor(stacks[i], Math.min(need, charge < 0L ? 0L : charge), false);
			paid += taken;
			// Each piece absorbs in proportion to what it paid. A zero price, which the rate > 0
			// filter only allows for a zero share, counts the share as fully absorbed.
			absorbed += need <= 0 ? share : share * Math.min(1.0, (double) taken / need);
		}
		// The result is clamped to the incoming amount to guard against float rounding in the
		// summed shares.
		return new Result((float) Math.min(amount, absorbed), paid);
	}
}
