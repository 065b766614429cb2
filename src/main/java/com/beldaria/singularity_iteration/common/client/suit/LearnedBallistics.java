package com.beldaria.singularity_iteration.common.client.suit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.core.api.item.BallisticProfile;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * Per-ammo ballistic constants, LEARNED from the player's own shots. A snapshot
 * is taken when a shot leaves, the constants are derived from the measured
 * change one tick later, and the sample is kept against the exact ammo item.
 * <p>
 * Finite-difference fit (R = velocity ratio over one tick, Y = gravity):
 * leaving {@code v0}, ideal ballistics with constant gravity/drag gives
 * <pre>vh1 = vh0 * R,  vy1 = vy0 * R - Y</pre>
 * i.e. {@code drag = R} and {@code gravity = v0.y * R - v1.y}. Samples that do
 * not fit the model (R outside [0.3, 1.05], Y off the charts, too slow,
 * disturbed in water or lava) are thrown away rather than stored.
 */
@OnlyIn(Dist.CLIENT)
public final class LearnedBallistics {
    private LearnedBallistics() {}

    /**
     * Oldest samples are dropped past this count, so each ammo keeps only its most recent twelve
     * shots.
     */
    static final int MAX_SAMPLES = 12;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    record Sample(int use, double speed, double gravity, double drag) {}

    private static final Map<String, List<Sample>> SAMPLES = new HashMap<>();
    /**
     * loaded makes the file read at most once per session; dirty marks samples not yet written
     * back.
     */
    private static boolean loaded, dirty;
    private static long lastSave;

    private record Watch(Projectile projectile, String item, int use,
                         Vec3 v0, Vec3 shooter, int born) {}

    private static final List<Watch> WATCH = new ArrayList<>();

    // The item in the using hand, remembered so the tick a shot leaves still
    // knows what was fired and at which draw.
    private static String usingItem = "";
    private static int usingTicks;
    /**
     * Starts far in the past so the first projectile of a session is never matched to a release
     * that did not happen.
     */
    private static int releasedAt = -100;
    private static String releasedItem = "";
    private static int releasedTicks;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("mio_icif-ballistics.json");
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        Path f = file();
        if (!Files.isRegularFile(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            Map<String, List<Sample>> data = GSON.fromJson(r,
                new TypeToken<Map<String, List<Sample>>>() {}.getType());
            // Entries from the file are merged into the map, never replacing samples already
            // learned this session.
            if (data != null) SAMPLES.putAll(data);
        } catch (Exception e) {
            Singularity_Iteration.LOGGER.warn("Ballistic calculator: cannot read {}: {}", f, e.toString());
        }
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            try (Writer w = Files.newBufferedWriter(file())) {
                GSON.toJson(SAMPLES, w);
            }
        } catch (Exception e) {
            Singularity_Iteration.LOGGER.warn("Ballistic calculator: cannot write {}: {}", file(), e.toString());
        }
    }

    /** Constants for this exact ammo item, or null when none has been learned. */
    @Nullable
    public static BallisticSolver.Profile profile(ItemStack stack, int useTicks) {
        load();
        List<Sample> list = SAMPLES.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        if (list == null || list.isEmpty()) return null;
        // Median is robust against one mis-sighted shot among many good ones.
        double[] g = list.stream().mapToDouble(Sample::gravity).sorted().toArray();
        double[] d = list.stream().mapToDouble(Sample::drag).sorted().toArray();
        // For an even count this takes the upper middle value: with four samples it is index 2.
        double gravity = g[g.length / 2];
        // Drag is held to [0.5, 1.0] whatever was stored, so a file edited by hand cannot produce
        // growth or a near stop.
        double drag = Math.max(0.5, Math.min(1.0, d[d.length / 2]));
        // Full-draw speed and the draw it takes to reach it, by the bow's own
        // charge law. A full-draw sample (97 %+ of the fastest) pins it down.
        double max = 0, speed;
        int fullDraw = Integer.MAX_VALUE;
        boolean charged = false;
        for (Sample s : list) {
            max = Math.max(max, s.speed());
            charged |= s.use() > 0;
        }
        for (Sample s : list) {
            // Smallest draw that reached full speed: with a fastest shot of 3.0, any charged
            // sample at 2.91 or more counts.
            if (s.use() > 0 && s.speed() >= max * 0.97) fullDraw = Math.min(fullDraw, s.use());
        }
        speed = max;
        boolean ready = true;
        // Items never fired with a draw keep the fastest speed and stay ready.
        if (charged && fullDraw != Integer.MAX_VALUE) {
            if (useTicks > 0) {
                speed = max * BallisticProfile.drawPower(useTicks, fullDraw);
                ready = useTicks >= fullDraw;
            } else {
                // A charged shooter with nothing drawn is not ready to fire.
                ready = false;
            }
        }
        // Water drag is not learned (there is no sample under water): it is
        // extrapolated from how strongly the round falls in air.
        double waterDrag = gravity > 0.04 ? 0.6 : 0.8;
        return new BallisticSolver.Profile("LEARN", Math.max(0.05, speed),
            Math.max(0.0, gravity), drag, waterDrag, ready);
    }

    /** Per client tick: track the using hand and judge any shot that has since flown. */
    public static void tick(LocalPlayer player) {
        if (player.isUsingItem()) {
            usingItem = id(player.getUseItem());
            usingTicks = player.getTicksUsingItem();
        } else if (!usingItem.isEmpty()) {
            // The item was let go this tick: remember what and at which draw.
            releasedItem = usingItem;
            releasedTicks = usingTicks;
            releasedAt = player.tickCount;
            usingItem = "";
        }
        for (Iterator<Watch> it = WATCH.iterator(); it.hasNext();) {
            Watch w = it.next();
            Projectile p = w.projectile();
            // A shot is given at most four player ticks to take its first step; after that, or
            // once removed, it is dropped unmeasured.
            if (p.isRemoved() || player.tickCount - w.born() > 4) { it.remove(); continue; }
            // Wait for the projectile's first step before measuring it.
            if (p.tickCount < 1) continue;
            // Removed before measuring so each projectile yields at most one sample, even if
            // measure rejects it.
            it.remove();
            measure(w, p.getDeltaMovement());
        }
        // Writes are batched to at most one per ten seconds; changes made since the last write are
        // lost if the game closes first.
        if (dirty && System.currentTimeMillis() - lastSave > 10_000) {
            dirty = false;
            lastSave = System.currentTimeMillis();
            save();
        }
    }

    /** A projectile shot by the local player: snapshot it against its ammo. */
    public static void onProjectile(Projectile p) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || p.getOwner() != player) return;
        String item;
        int use;
        // A projectile seen within three ticks of a release is credited to the released item and
        // its draw; otherwise it counts as an undrawn throw from a hand.
        if (player.tickCount - releasedAt <= 3 && player.tickCount >= releasedAt && !releasedItem.isEmpty()) {
            item = releasedItem;   // just released a used item: that is what fired
            use = releasedTicks;
        } else {
            ItemStack hand = player.getMainHandItem();
            // A block in the main hand cannot have fired, so the offhand item is tried instead.
            if (hand.isEmpty() || hand.getItem() instanceof BlockItem)
                hand = player.getOffhandItem();
            if (hand.isEmpty()) return;
            item = id(hand);
            use = 0;
        }
        Vec3 own = player.getDeltaMovement();
        // The shooter's own motion is added to the launch: remember it so it can
        // be subtracted, dropping the vertical only when airborne.
        WATCH.add(new Watch(p, item, use, p.getDeltaMovement(),
            new Vec3(own.x, player.onGround() ? 0.0 : own.y, own.z), player.tickCount));
        // Caps pending watches at sixteen, dropping the oldest first.
        if (WATCH.size() > 16) WATCH.remove(0);
    }

    private static void measure(Watch w, Vec3 v1) {
        Projectile p = w.projectile();
        if (p.isInWater() || p.isInLava()) return;   // a sighting must be a clean flight
        Vec3 v0 = w.v0();
        double h0 = Math.sqrt(v0.x * v0.x + v0.z * v0.z);
        double h1 = Math.sqrt(v1.x * v1.x + v1.z * v1.z);
        // With almost no horizontal motion the ratio h1 / h0 is meaningless, so a shot aimed
        // nearly straight up or down is skipped.
        if (h0 < 0.05) return;
        double drag = h1 / h0;
        // Worked example: v0.y = 1.0 and drag 0.99 with v1.y = 0.94 gives gravity 0.05.
        double gravity = p.isNoGravity() ? 0.0 : v0.y * drag - v1.y;
        // Launch speed relative to the shooter, whose own velocity was added on leaving.
        double speed = v0.subtract(w.shooter()).length();
        // A shot that does not fit the model is not learned from.
        if (speed <= 0.05 || drag > 1.05 || drag < 0.3 || Math.abs(gravity) > 0.5) return;
        load();
        List<Sample> list = SAMPLES.computeIfAbsent(w.item(), k -> new ArrayList<>());
        // Stored values are rounded to four decimals to keep the JSON file short; negative gravity
        // is stored as zero.
        list.add(new Sample(w.use(), round(speed), round(Math.max(0.0, gravity)), round(drag)));
        while (list.size() > MAX_SAMPLES) list.remove(0);
        dirty = true;
    }

    private static double round(double v) {
        // 0.123456 becomes 0.1235.
        return Math.round(v * 10_000.0) / 10_000.0;
    }

    private static String id(ItemStack stack) {
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** Forget what was learned for one item. */
    public static void forget(String item) {
        load();
        // Only an actual removal marks the data dirty, so forgetting an unknown item never
        // triggers a write.
        if (SAMPLES.remove(item) != null) dirty = true;
    }
}
