package com.beldaria.singularity_iteration.common.future.event;

/**
 * 期货价格事件：从 startDay 起持续 duration 天，按强度 intensity 改变某商品的每日价格。
 */
public abstract class FuturePriceEvent {

    /**
     * Each subclass reports exactly one of these through getType.
     */
    public enum EventType {
        LONG_BUBBLE,
        LONG_CRASH_REBOUND,
        SHORT_BUBBLE,
        SHORT_CRASH_REBOUND
    }

    protected final String commodityId;
    protected final long startDay;
    protected final int duration;
    protected final double intensity;

    protected FuturePriceEvent(String commodityId, long startDay, int duration, double intensity) {
        this.commodityId = commodityId;
        this.startDay = startDay;
        this.duration = duration;
        this.intensity = intensity;
    }

    /**
     * Fixed per subclass, so callers can tell events apart without checking classes.
     */
    public abstract EventType getType();

    /** The price on day {@code dayOffset} of the event, from the current and the base price. */
    public abstract int applyEffect(int currentPrice, int basePrice, int dayOffset);
}
