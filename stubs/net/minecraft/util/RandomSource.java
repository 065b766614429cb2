// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) { random = new Random(seed); }

    public static RandomSource create(long seed) { return new RandomSource(seed); }
    public static RandomSource create() { return new RandomSource(System.nanoTime()); }

    public double nextDouble() { return random.nextDouble(); }
    public float nextFloat() { return random.nextFloat(); }
    public int nextInt(int bound) { return random.nextInt(bound); }
    public double nextGaussian() { return random.nextGaussian(); }

    /** A value around {@code centre}, within {@code spread}, more likely near the centre. */
    public double triangle(double centre, double spread) { return centre + spread * (nextDouble() - nextDouble()); }
}
