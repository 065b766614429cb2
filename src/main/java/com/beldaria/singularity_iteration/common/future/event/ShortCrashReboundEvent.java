/*
 * Computes one day's price for a short crash-and-rebound event. For roughly the first 70% of the
 * duration the price falls by a growing fraction of the current price, then rebounds by a larger
 * growing fraction. The result is clamped to the config band around basePrice.
 */
package com.beldaria.singularity_iteration.common.future.event;

import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;

import java.util.Random;

/**
 * 短周期暴跌反弹事件
 * 快速下跌和反弹
 */
public class ShortCrashReboundEvent extends FuturePriceEvent {
    private static final Random RANDOM = new Random();

    public ShortCrashReboundEvent(String commodityId, long startDay, int duration, double intensity) {
        super(commodityId, startDay, duration, intensity);
    }

    @Override
    public EventType getType() {
        return EventType.SHORT_CRASH_REBOUND;
    }

    @Override
    public int applyEffect(int currentPrice, int basePrice, int dayOffset) {
        // 前70%时间快速下跌，后30%时间快速反弹
        int crashDays = Math.max(1, (int)(duration * 0.7));
        double totalChange;

        // Example with duration 10: crashDays is 7, so offsets 0–6 fall and 7 onward rebound.
        if (dayOffset < crashDays) {
            // 下跌阶段
            double baseFall = 0.15 + 0.2 * intensity;
            double dayMultiplier = 1.0 + dayOffset * 0.15;
            totalChange = -baseFall * dayMultiplier;
            double randomFactor = 0.85 + RANDOM.nextDouble() * 0.3;
            totalChange *= randomFactor;
        } else {
            // 反弹阶段
            double baseRise = 0.25 + 0.2 * intensity;
            // Counts from 0 at the first offset past crashDays, so offset 7 of 10 uses multiplier
            // 1.0.
            int reboundDay = dayOffset - crashDays;
            double dayMultiplier = 1.0 + reboundDay * 0.2;
            totalChange = baseRise * dayMultiplier;
            double randomFactor = 0.85 + RANDOM.nextDouble() * 0.3;
            totalChange *= randomFactor;
        }

        // At intensity 0 and rebound day 1 the change is 0.25 × 1.2 = 0.3, so with noise factor 1
        // a price of 100 becomes 130 before clamping.
        int newPrice = (int)(currentPrice * (1 + totalChange));
        double minMultiplier = Singularity_Iteration_Config.FUTURE_MIN_PRICE_MULTIPLIER.get();
        double maxMultiplier = Singularity_Iteration_Config.FUTURE_MAX_PRICE_MULTIPLIER.get();
        int minPrice = Math.max(1, (int)(basePrice * minMultiplier));
        int maxPrice = (int)(basePrice * maxMultiplier);

        return Math.max(minPrice, Math.min(maxPrice, newPrice));
    }
}
