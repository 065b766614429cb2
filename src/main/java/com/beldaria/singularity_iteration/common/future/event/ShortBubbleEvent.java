/*
 * Computes one day's price for a short bubble. For roughly the first 70% of the duration the price
 * rises by a fraction of the current price that grows by 15% of its base per day. It then falls by
 * a fraction that grows by 20% per day, and the result is clamped to the config band around
 * basePrice.
 */
package com.beldaria.singularity_iteration.common.future.event;

import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;

import java.util.Random;

/**
 * 短周期泡沫事件
 * 快速上涨和下跌
 */
public class ShortBubbleEvent extends FuturePriceEvent {
    /**
     * Static, so all instances draw from one generator.
     */
    private static final Random RANDOM = new Random();

    public ShortBubbleEvent(String commodityId, long startDay, int duration, double intensity) {
        super(commodityId, startDay, duration, intensity);
    }

    @Override
    public EventType getType() {
        return EventType.SHORT_BUBBLE;
    }

    @Override
    public int applyEffect(int currentPrice, int basePrice, int dayOffset) {
        // 前70%时间快速上涨，后30%时间快速下跌
        int riseDays = Math.max(1, (int)(duration * 0.7));
        double totalChange;

        // Example with duration 5: riseDays is (int)3.5 = 3, so offsets 0–2 rise and 3–4 fall.
        if (dayOffset < riseDays) {
            // 上涨阶段
            double baseRise = 0.15 + 0.2 * intensity;
            double dayMultiplier = 1.0 + dayOffset * 0.15;
            totalChange = baseRise * dayMultiplier;
            double randomFactor = 0.85 + RANDOM.nextDouble() * 0.3;
            totalChange *= randomFactor;
        } else {
            // 下跌阶段
            double baseFall = 0.2 + 0.2 * intensity;
            int crashDay = dayOffset - riseDays;
            // At intensity 1, crash day 1 gives -0.4 × 1.2 = -0.48 before noise in [0.85, 1.15).
            double dayMultiplier = 1.0 + crashDay * 0.2;
            totalChange = -baseFall * dayMultiplier;
            double randomFactor = 0.85 + RANDOM.nextDouble() * 0.3;
            totalChange *= randomFactor;
        }

        int newPrice = (int)(currentPrice * (1 + totalChange));
        double minMultiplier = Singularity_Iteration_Config.FUTURE_MIN_PRICE_MULTIPLIER.get();
        double maxMultiplier = Singularity_Iteration_Config.FUTURE_MAX_PRICE_MULTIPLIER.get();
        int minPrice = Math.max(1, (int)(basePrice * minMultiplier));
        int maxPrice = (int)(basePrice * maxMultiplier);

        return Math.max(minPrice, Math.min(maxPrice, newPrice));
    }
}
