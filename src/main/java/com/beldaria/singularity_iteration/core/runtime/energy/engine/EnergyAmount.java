package com.beldaria.singularity_iteration.core.runtime.energy.engine;

/**
 * A non-negative amount of EU with a fixed-point fraction: {@code whole} EU plus
 * {@code fraction / 2^52} EU, so line losses and scaled outputs keep their fractions.
 */
public record EnergyAmount(long whole, long fraction) implements Comparable<EnergyAmount> {
    /**
     * A fraction of 2^51 is half an EU, so 2.5 EU is stored as whole 2 and fraction 2^51.
     */
    public static final int FRACTION_BITS = 52;
    private static final long ONE = 1L << FRACTION_BITS;

    public static final EnergyAmount ZERO = new EnergyAmount(0L, 0L);

    public EnergyAmount {
        if (whole < 0L || fraction < 0L || fraction >= ONE) {
            throw new IllegalArgumentException("Bad energy amount " + whole + " + " + fraction + "/2^52");
        }
    }

    public static EnergyAmount of(long whole) {
        return whole <= 0L ? ZERO : new EnergyAmount(whole, 0L);
    }

    /** Negative and NaN values give zero; the fraction is truncated to 52 bits. */
    public static EnergyAmount fromDouble(double value) {
        if (!(value > 0.0)) {
            return ZERO;
        }
        // Values at or past the long range saturate to the largest whole amount and drop the
        // fraction.
        if (value >= Long.MAX_VALUE) {
            return new EnergyAmount(Long.MAX_VALUE, 0L);
        }
        long whole = (long) Math.floor(value);
        long fraction = (long) ((value - whole) * ONE);
        return new EnergyAmount(whole, Math.min(ONE - 1L, Math.max(0L, fraction)));
    }

    public EnergyAmount add(EnergyAmount other) {
        long f = fraction + other.fraction;
        // Two fractions below 2^52 sum below 2^53, so the carry is only 0 or 1. For example, 0.75
        // plus 0.5 carries 1 and leaves 0.25.
        long carry = f >>> FRACTION_BITS;
        // An overflowing whole part throws ArithmeticException rather than wrapping.
        return new EnergyAmount(Math.addExact(Math.addExact(whole, other.whole), carry), f & (ONE - 1L));
    }

    /** This minus {@code other}, never below zero. */
    public EnergyAmount subtract(EnergyAmount other) {
        // Checking the order first keeps the difference positive, so the borrow can never drive
        // whole below zero.
        if (compareTo(other) <= 0) {
            return ZERO;
        }
        long f = fraction - other.fraction;
        long borrow = f < 0L ? 1L : 0L;
        return new EnergyAmount(whole - other.whole - borrow, f + (borrow << FRACTION_BITS));
    }

    public EnergyAmount min(EnergyAmount other) {
        return compareTo(other) <= 0 ? this : other;
    }

    public boolean isZero() {
        return whole == 0L && fraction == 0L;
    }

    public double toDouble() {
        // Above 2^53 EU the double can no longer hold every whole value exactly.
        return whole + (double) fraction / ONE;
    }

    @Override
    public int compareTo(EnergyAmount o) {
        int c = Long.compare(whole, o.whole);
        return c != 0 ? c : Long.compare(fraction, o.fraction);
    }
}
