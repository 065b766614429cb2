package com.beldaria.singularity_iteration.common.item.lathe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The lathe's shapes: profiles a blanks item can be turned into, either
 *  built in or registered at runtime. */
public final class LatheShapes {
    private static final String MOD = "mio_icif:";

    private LatheShapes() {
    }

    /** id names a runtime-registered shape; it is null for built-ins. */
    public record Shape(LatheTurningBlanksItem.LatheMaterial material, int[] state, String usedIn,
                        @Nullable ResourceLocation id) {
        public Shape(LatheTurningBlanksItem.LatheMaterial material, int[] state, String usedIn) {
            this(material, state, usedIn, null);
        }

        /**
         * A registered id mio_icif:a/b gives "lathe_shape.mio_icif.a.b". A built-in uses the hex
         * form of getNumericState on its profile.
         */
        public String nameKey() {
            return id != null ? "lathe_shape." + id.getNamespace() + "." + id.getPath().replace('/', '.')
                    : "ic2." + material.internalName + ".tooltip." + Integer.toHexString(LatheTurningBlanksItem.getNumericState(state));
        }

        /** Built-ins translate their key; registered shapes fall back to the
         *  bare profile when the key has no translation. */
        public Component name() {
            return id == null ? Component.translatable(nameKey())
                    : Component.translatableWithFallback(nameKey(), profile());
        }

        public Item usedInItem() {
            return BuiltInRegistries.ITEM.get(ResourceLocation.parse(usedIn));
        }

        /**
         * Joins positions with dashes, so {5, 4, 3, 2, 1} becomes "5-4-3-2-1".
         */
        public String profile() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < state.length; i++) sb.append(i == 0 ? "" : "-").append(state[i]);
            return sb.toString();
        }
    }

    public static final List<Shape> ALL = List.of(
            new Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[]{5, 4, 3, 2, 1}, "mio_icif:item_tool_diamond_driller"),
            new Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[]{4, 3, 4, 3, 4}, "mio_icif:kugenerator/block_water_kinetic_generator"),
            new Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[]{3, 2, 3, 2, 3}, "mio_icif:kugenerator/block_stirling_kinetic_generator"),
            new Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[]{4, 3, 2, 2, 2}, "mio_icif:item_tool_laser_miner"),
            new Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[]{5, 5, 5, 2, 2}, "mio_icif:kugenerator/block_manual_kinetic_generator"),
            new Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[]{5, 3, 3, 3, 5}, "mio_icif:kugenerator/block_wind_kinetic_generator"),
            new Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[]{1, 3, 5, 3, 1}, "mio_icif:producer/block_steam_kinetic_generator")
    );

    /**
     * Copy-on-write lets all(), of() and reachable() iterate without locking while register()
     * appends.
     */
    private static final List<Shape> REGISTERED = new CopyOnWriteArrayList<>();

    /** Built-in shapes plus the runtime-registered ones. */
    public static List<Shape> all() {
        // With nothing registered, this returns the immutable ALL itself. Otherwise it returns a
        // fresh copy, so callers must not modify the result.
        if (REGISTERED.isEmpty()) return ALL;
        List<Shape> all = new ArrayList<>(ALL);
        all.addAll(REGISTERED);
        return all;
    }

    /**
     * Registers a runtime shape. Returns the reason it was rejected, or empty
     * on success. The shape needs an id and five positions, each within the
     * material's width; its used-in item must exist and its profile must not
     * already be taken for that material.
     */
    public static Optional<String> register(Shape shape) {
        // A null id or state is rejected here, before any use of the state could throw.
        if (shape.id() == null || shape.state() == null || shape.state().length != 5)
            return Optional.of("a profile has 5 positions");

        for (int v : shape.state())
            if (v < 1 || v > shape.material().width)
                return Optional.of("each position is 1 to " + shape.material().width + " for " + shape.material().name);

        // ResourceLocation.parse throws on a malformed string instead of producing a rejection
        // reason.
        if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(shape.usedIn())))
            return Optional.of("no item " + shape.usedIn());

        // The lock makes the duplicate check and the add one step. Without it, two concurrent
        // registrations of the same profile could both pass.
        synchronized (REGISTERED) {
            for (Shape known : all())
                if (known.material() == shape.material() && Arrays.equals(known.state(), shape.state()))
                    return Optional.of("profile " + shape.profile() + " is already " + (known.id() != null ? known.id() : known.nameKey()));

            // The state is cloned so that later changes to the caller's array cannot alter a
            // stored profile.
            REGISTERED.add(new Shape(shape.material(), shape.state().clone(), shape.usedIn(), shape.id()));
            return Optional.empty();
        }
    }

    public static Optional<Shape> of(ItemStack stack) {
        // A stack that is not a blank never has a shape.
        if (!(stack.getItem() instanceof LatheTurningBlanksItem blank)) return Optional.empty();
        int[] state = blank.getCurrentState(stack);

        for (Shape shape : all())
            if (shape.material() == blank.getMaterial() && Arrays.equals(shape.state(), state))
                return Optional.of(shape);

        return Optional.empty();
    }

    /** Every shape the blank can still be cut down into, its current shape
     *  excluded. */
    public static List<Shape> reachable(ItemStack stack) {
        List<Shape> shapes = new ArrayList<>();

        if (stack.getItem() instanceof LatheTurningBlanksItem blank) {
            int[] state = blank.getCurrentState(stack);

            for (Shape shape : all())
                if (shape.material() == blank.getMaterial() && !Arrays.equals(shape.state(), state)) {
                    boolean fits = true;
                    // Cutting only lowers positions, so a shape fits only if every position is at
                    // most the current one. For example, 5-5-5-2-2 reaches 4-3-2-2-2.
                    for (int i = 0; i < state.length && fits; i++) fits = shape.state()[i] <= state[i];
                    if (fits) shapes.add(shape);
                }
        }

        return shapes;
    }

    /** How many cuts from this blanks' current profile to the given shape. */
    public static int cutsTo(ItemStack stack, Shape shape) {
        if (!(stack.getItem() instanceof LatheTurningBlanksItem blank)) return 0;
        int[] state = blank.getCurrentState(stack);
        int sum = 0;

        // This is the total of per-position drops. From 5-5-5-2-2 to 4-3-2-2-2 it is 1+2+3 = 6. It
        // is negative when the shape is not reachable, and 0 for a non-blank.
        for (int i = 0; i < state.length; i++)
            sum += state[i] - shape.state()[i];

        return sum;
    }
}
