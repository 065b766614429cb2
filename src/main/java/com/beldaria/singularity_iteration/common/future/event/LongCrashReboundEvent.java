/*
 * Computes one day's price for a crash-and-rebound event. For roughly the first 80% of the
 * duration the price falls by a growing fraction of the current price, then rebounds by a steeper
 * growing fraction. The result is clamped between basePrice times the configured minimum and
 * maximum multipliers, and never falls below 1.
 */
package com.beldaria.singularity_iteration.common.future.event;

import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;

import java.util.Random;

/**
 * 长周期暴跌反弹事件
 * 持续下跌，然后快速反弹
 */
public class LongCrashReboundEvent extends FuturePriceEvent {
    private static final Random RANDOM = new Random();

    public LongCrashReboundEvent(String commodityId, long startDay, int duration, double intensity) {
        super(commodityId, startDay, duration, intensity);
    }

    @Override
    public EventType getType() {
        return EventType.LONG_CRASH_REBOUND;
    }

    @Override
    public int applyEffect(int currentPrice, int basePrice, int dayOffset) {
        // 前80%时间缓慢下跌，后20%时间快速反弹
        int crashDays = Math.max(1, (int)(duration * 0.8));
        double totalChange;

        // Example with intensity 0.5 and duration 10: crashDays is 8, so day 2 changes by -0.1 ×
        // 1.1 = -0.11 before noise in [0.9, 1.1).
        if (dayOffset < crashDays) {
            // 下跌阶段
            double baseFall = 0.05 + 0.1 * intensity;
            double dayMultiplier = 1.0 + dayOffset * 0.05;
            totalChange = -baseFall * dayMultiplier;
            double randomFactor = 0.9 + RANDOM.nextDouble() * 0.2;
            totalChange *= randomFactor;
        } else {
            // 反弹阶段
            double baseRise = 0.25 + 0.2 * intensity;
            int reboundDay = dayOffset - crashDays;
            double dayMultiplier = 1.0 + reboundDay * 0.25;
            totalChange = baseRise * dayMultiplier;
            double randomFactor = 0.8 + RANDOM.nextDouble() * 0.4;
            totalChange *= randomFactor;
        }

        // The cast truncates toward zero, and the change is relative to currentPrice, not
        // basePrice.
        int newPrice = (int)(currentPrice * (1 + totalChange));
        double minMultiplier = Singularity_Iteration_Config.FUTURE_MIN_PRICE_MULTIPLIER.get();
        double maxMultiplier = Singularity_Iteration_Config.FUTURE_MAX_PRICE_MULTIPLIER.get();
        int minPrice = Math.max(1, (int)(basePrice * minMultiplier));
        int maxPrice = (int)(basePrice * maxMultiplier);

        return Math.max(minPrice, Math.min(maxPrice, newPrice));
    }
}
