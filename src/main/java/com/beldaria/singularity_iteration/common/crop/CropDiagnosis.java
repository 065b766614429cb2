/*
 * Turns a planter's live state into one immutable Snapshot on the server and carries it across the
 * network. of() reads stats and environment from the IPlanter and derives required and actual
 * quality through CropGrowthMath. It packs boolean state into the F_ bit flags and, only when the
 * crop is stalled before its last stage, picks one B_ blocker code with a threshold value and a
 * text detail. lightRange, isMushroom and rootDetail feed that blocker choice in a fixed priority
 * order. Snapshot's write and read must stay field-for-field in the same order with the same
 * encodings, because nothing in the stream marks where one field ends.
 */
package com.beldaria.singularity_iteration.common.crop;

import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantType;
import com.beldaria.singularity_iteration.core.runtime.crop.CropGrowthMath;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Builds a {@link Snapshot} of a planter's growth state: stats, environment,
 * growth quality and the dominant reason the crop cannot grow, packed into a
 * record that can be written to and read from the network.
 */
public final class CropDiagnosis {
    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private CropDiagnosis() {}

    // ---- snapshot flags ----
    public static final int F_HYBRID = 1, F_TENDED = 2, F_CAN_GROW = 4, F_MATURE = 8, F_HARVESTABLE = 16, F_WEED = 32;

    // ---- blocker codes ----
    public static final int B_NONE = 0, B_LIGHT_LOW = 1, B_LIGHT_HIGH = 2, B_ROOT = 3, B_WATER = 4, B_NUTRIENTS = 5, B_OTHER = 6;

    /** Everything the back end computes once, in one readable record. */
    public record Snapshot(
            String modId,
            String typeId,
            int stage, int maxStage, int harvestStage,
            int progress, int growthTime,
            int growth, int gain, int resistance,
            int humidity, int soil, int air, int light, int water, int nutrients, int weedEx,
            int required, int quality,
            int flags, int blocker, int blockerValue, String detail
    ) {
        /**
         * Tests one F_ bit, and flags can hold several at once: for example 4 | 8 = 12 means both
         * F_CAN_GROW and F_MATURE.
         */
        public boolean has(int flag) { return (flags & flag) != 0; }
        /**
         * A snapshot built for a planter with no plant carries an empty typeId, so an empty typeId
         * is the no-plant marker.
         */
        public boolean empty() { return typeId.isEmpty(); }
        /**
         * Derived on the reading side from required and quality rather than sent over the wire;
         * 100 is passed as the first argument to growthPoints.
         */
        public int growthRate() { return CropGrowthMath.growthPoints(100, required, quality); }
        public int penalty() { return CropGrowthMath.penalty(required, quality); }

        /**
         * Field order and encoding here must mirror read() exactly. growth, gain, resistance,
         * light and blocker go out as single bytes and come back unsigned, so they only survive
         * values from 0 to 255. humidity, soil and air use full ints, so negative values keep
         * their sign.
         */
        public void write(FriendlyByteBuf b) {
            // The string caps 64, 128 and 256 must match the caps used in read().
            b.writeUtf(modId, 64); b.writeUtf(typeId, 128);
            b.writeVarInt(stage); b.writeVarInt(maxStage); b.writeVarInt(harvestStage);
            b.writeVarInt(progress); b.writeVarInt(growthTime);
            b.writeByte(growth); b.writeByte(gain); b.writeByte(resistance);
            b.writeInt(humidity); b.writeInt(soil); b.writeInt(air); b.writeByte(light);
            b.writeVarInt(water); b.writeVarInt(nutrients); b.writeVarInt(weedEx);
            b.writeVarInt(required); b.writeVarInt(quality);
            b.writeVarInt(flags); b.writeByte(blocker); b.writeVarInt(blockerValue); b.writeUtf(detail, 256);
        }

        public static Snapshot read(FriendlyByteBuf b) {
            return new Snapshot(
                    b.readUtf(64), b.readUtf(128),
                    b.readVarInt(), b.readVarInt(), b.readVarInt(),
                    b.readVarInt(), b.readVarInt(),
                    b.readUnsignedByte(), b.readUnsignedByte(), b.readUnsignedByte(),
                    b.readInt(), b.readInt(), b.readInt(), b.readUnsignedByte(),
                    b.readVarInt(), b.readVarInt(), b.readVarInt(),
                    b.readVarInt(), b.readVarInt(),
                    b.readVarInt(), b.readUnsignedByte(), b.readVarInt(), b.readUtf(256));
        }
    }

    /** Server-side: probe a planter into a snapshot. */
    public static Snapshot of(IPlanter p) {
        PlantType plant = p.getPlant();
        // The hybrid and tended bits are set before the null check, so an empty planter still
        // reports them.
        int flags = (p.isHybridBase() ? F_HYBRID : 0) | (p.isTended() ? F_TENDED : 0);
        int hum = p.getHumidity(), nit = p.getSoilNutrients(), air = p.getAirQuality();
        int light = p.getLightLevel();

        // With no plant, only the environment, the reservoirs and those two flags are filled;
        // every stage, stat and quality field is zero and no blocker is reported.
        if (plant == null) {
            return new Snapshot("", "", 0, 0, 0, 0, 0, 0, 0, 0,
                    hum, nit, air, light, p.getWater(), p.getNutrients(), p.getWeedControl(),
                    0, 0, flags, B_NONE, 0, "");
        }

        int stage = p.getGrowthStage(), max = plant.getMaxGrowthStage();
        // required depends on the plant's stat level and the planter's three stats. It must be
        // computed before quality, because the tended adjustment below uses it.
        int required = CropGrowthMath.requiredQuality(
                plant.getStats().getLevel(), p.getGrowthSpeed(), p.getYield(), p.getResilience());
        // The plant's weighted influence score is multiplied by 5; when the planter is tended,
        // tendedQuality then replaces that value using required.
        int quality = plant.weightInfluences(p, hum, nit, air) * 5;
        if (p.isTended()) quality = CropGrowthMath.tendedQuality(quality, required);

        boolean canGrow = plant.canGrow(p);
        if (canGrow) flags |= F_CAN_GROW;
        // Maturity is judged by stage against max alone, independent of canGrow.
        if (stage >= max) flags |= F_MATURE;
        if (plant.isHarvestable(p)) flags |= F_HARVESTABLE;
        if (plant.isWeed(p)) flags |= F_WEED;

        // The single headline blocker: first environmental code that blocks
        // growth, else the plant's own root/soil/water explanation.
        int blocker = B_NONE, bval = 0;
        String detail = "";
        // A blocker is only sought when the crop is stalled before its last stage, so a mature
        // crop that cannot grow keeps B_NONE. Checks run in priority order and the first match
        // wins: light too low, light too high, root, mushroom water, cocoa nutrients, then
        // B_OTHER. For example, a mio_icif wheat at light 7 gets the range {9, 15}; since 7 < 9,
        // blocker becomes B_LIGHT_LOW with bval 9.
        if (!canGrow && stage < max) {
            int[] lr = lightRange(plant);
            if (lr != null && light < lr[0]) { blocker = B_LIGHT_LOW; bval = lr[0]; }
            else if (lr != null && light > lr[1]) { blocker = B_LIGHT_HIGH; bval = lr[1]; }
            else if ((detail = rootDetail(plant, stage, max)) != null) blocker = B_ROOT;
            else if (isMushroom(plant) && p.getWater() <= 0) blocker = B_WATER;
            else if ("cocoa".equals(plant.getTypeId()) && p.getNutrients() < 3) { blocker = B_NUTRIENTS; bval = 3; }
            else blocker = B_OTHER;
            // rootDetail's result is stored in detail as part of the test, so detail is null
            // whenever the root branch did not match; this resets it to an empty string. A root
            // match can still carry an empty detail when an OreRootCrop lists no root blocks.
            if (detail == null) detail = "";
        }

        // Growth time is floored at 1, so a zero or negative value from the plant never reaches
        // the snapshot.
        return new Snapshot(plant.getModId(), plant.getTypeId(), stage, max, plant.getHarvestStage(),
                p.getProgress(), Math.max(1, plant.getGrowthTime(p)),
                p.getGrowthSpeed(), p.getYield(), p.getResilience(),
                hum, nit, air, light, p.getWater(), p.getNutrients(), p.getWeedControl(),
                required, quality, flags, blocker, bval, detail);
    }

    /** Plant-specific light windows as {min, max} (null = none). */
    static int[] lightRange(PlantType plant) {
        // Only plants of the mio_icif mod have windows; any other mod gets null, which skips both
        // light checks in of().
        if (!"mio_icif".equals(plant.getModId())) return null;
        // The sapling test comes before the id switch, so every PlantBaseSapling gets {9, 15}
        // whatever its typeId.
        if (plant instanceof PlantBaseSapling) return new int[]{9, 15};
        // Each call returns a new array. Ids that are not listed, such as cocoa, have no light
        // window.
        return switch (plant.getTypeId()) {
            case "wheat", "carrots", "beetroot", "potato" -> new int[]{9, 15};
            case "coffee", "hops", "flax" -> new int[]{9, 15};
            case "pumpkin", "melon" -> new int[]{9, 15};
            case "redwheat" -> new int[]{5, 10};
            case "dandelion", "rose", "tulip" -> new int[]{12, 15};
            case "cyazint", "blackthorn" -> new int[]{12, 15};
            case "venomilia" -> new int[]{12, 15};
            case "eatingplant" -> new int[]{11, 15};
            default -> null;
        };
    }

    private static boolean isMushroom(PlantType plant) {
        // Id matching is exact and case-sensitive, so only brownMushroom and redMushroom count.
        return "mio_icif".equals(plant.getModId())
                && ("brownMushroom".equals(plant.getTypeId()) || "redMushroom".equals(plant.getTypeId()));
    }

    /** Root explanation at the final stages, or null when none applies. */
    private static String rootDetail(PlantType plant, int stage, int max) {
        // OreRootCrop is tested before the mod-id check and only from the stage before max onward,
        // which is where its canGrow starts needing a root. The detail is the first root block's
        // description id, or empty when the crop lists no roots.
        if (plant instanceof OreRootCrop o && stage >= max - 1) {
            Block[] roots = o.rootBlocks();
            return roots.length == 0 ? "" : roots[0].getDescriptionId();
        }
        if (!"mio_icif".equals(plant.getModId())) return null;
        // From stage 3 on, eatingplant's detail is the lava block's description id, whatever its
        // max stage.
        if ("eatingplant".equals(plant.getTypeId()) && stage >= 3) return Blocks.LAVA.getDescriptionId();
        String ore = switch (plant.getTypeId()) {
            case "ferru" -> "iron"; case "cyprium" -> "copper"; case "stagnium" -> "tin";
            case "plumbiscus" -> "lead"; case "aurelia" -> "gold"; case "shining" -> "silver";
            default -> null;
        };
        // Ore ids map to the common c:ores tag, for example ferru to c:ores/iron. The first block
        // in that tag supplies the description id; if the tag is unknown or empty, the raw text
        // #c:ores/iron is returned instead.
        if (ore != null && stage >= max - 1) {
            TagKey<Block> tag = TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("c", "ores/" + ore));
            return BuiltInRegistries.BLOCK.getTag(tag)
                    .flatMap(ts -> ts.stream().findFirst())
                    .map(h -> h.value().getDescriptionId())
                    .orElse("#c:ores/" + ore);
        }
        // Returning null lets of() fall through to the water, nutrient and other checks.
        return null;
    }
}
