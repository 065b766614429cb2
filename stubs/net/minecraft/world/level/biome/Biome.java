// Stand-in for Minecraft's Biome: its climate (temperature and downfall); the stand-in world is all plains.
package net.minecraft.world.level.biome;

public final class Biome {
    /** The climate as NeoForge's biome modifiers leave it. */
    public record ClimateSettings(float temperature, float downfall) {}

    public static final Biome PLAINS = new Biome(new ClimateSettings(0.8F, 0.4F));

    private final ClimateSettings climate;

    public Biome(ClimateSettings climate) { this.climate = climate; }

    public ClimateSettings getModifiedClimateSettings() { return climate; }
}
