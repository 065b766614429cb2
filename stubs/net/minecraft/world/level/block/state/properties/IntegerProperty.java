// Stand-in for Minecraft's IntegerProperty: a whole number from min to max.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    /**
     * No bounds check is made here; Minecraft rejects a min below 0 or a max not above min.
     */
    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    @Override public List<Integer> getPossibleValues() { return values; }
}
