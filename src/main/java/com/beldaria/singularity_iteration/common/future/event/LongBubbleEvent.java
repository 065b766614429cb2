/*
 * Computes one day's price for a bubble event. For roughly the first 80% of the duration the price
 * rises by a growing fraction of the current price, then falls by a steeper growing fraction.
 * Every result is clamped to a band around basePrice set by the config multipliers.
 */
package com.beldaria.singularity_iteration.common.future.event;

import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;

import java.util.Random;

/**
 * 长周期泡沫事件
 * 持续上涨，然后快速暴跌
 */
public class LongBubbleEvent extends FuturePriceEvent {
    /**
     * Shared by all instances; supplies the daily noise factor.
     */
    private static final Random RANDOM = new Random();

    public LongBubbleEvent(String commodityId, long startDay, int duration, double intensity) {
        super(commodityId, startDay, duration, intensity);
    }

    @Override
    public EventType getType() {
        return EventType.LONG_BUBBLE;
    }

    @Override
    public int applyEffect(int currentPrice, int basePrice, int dayOffset) {
        // 前80%时间缓慢上涨，后20%时间快速暴跌
        int riseDays = Math.max(1, (int)(duration * 0.8));
        double totalChange;

        // Example: duration 10 gives riseDays 8, so dayOffset 0–7 rise and 8 onward crash;
        // duration 1 still gives one rise day because of the max with 1.
        if (dayOffset < riseDays) {
            // 上涨阶段
            double baseRise = 0.05 + 0.1 * intensity;
            double dayMultiplier = 1.0 + dayOffset * 0.05;
            totalChange = baseRise * dayMultiplier;
            double randomFactor = 0.9 + RANDOM.nextDouble() * 0.2;
            totalChange *= randomFactor;
        } else {
            // 暴跌阶段
            double baseFall = 0.25 + 0.2 * intensity;
            int crashDay = dayOffset - riseDays;
            double dayMultiplier = 1.0 + crashDay * 0.25;
            totalChange = -baseFall * dayMultiplier;
            double randomFactor = 0.8 + RANDOM.nextDouble() * 0.4;
            totalChange *= randomFactor;
        }

        int newPrice = (int)(currentPrice * (1 + totalChange));
        double minMultiplier = Singularity_Iteration_Config.FUTURE_MIN_PRICE_MULTIPLIER.get();
        double maxMultiplier = Singularity_Iteration_Config.FUTURE_MAX_PRICE_MULTIPLIER.get();
        int minPrice = Math.max(1, (int)(basePrice * minMultiplier));
        int maxPrice = (int)(basePrice * maxMultiplier);

        // The clamp also lifts a crash step whose change drops below -1, which would otherwise
        // give a negative newPrice.
        return Math.max(minPrice, Math.min(maxPrice, newPrice));
    }
}
