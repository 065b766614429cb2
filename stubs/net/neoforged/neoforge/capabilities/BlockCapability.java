// Stand-in for NeoForge's BlockCapability: a named capability and the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each create or createSided call makes a new capability and ignores the type and context classes,
 * whereas NeoForge returns one shared instance per name and checks those classes.
 */
public final class BlockCapability<T, C> {
    /** Answers the capability at a position, or null. */
    public interface Provider<T, C> {
        T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
    }

    private final ResourceLocation name;
    private final List<Provider<T, C>> providers = new ArrayList<>();

    private BlockCapability(ResourceLocation name) { this.name = name; }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> type, Class<C> context) {
        return new BlockCapability<>(name);
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> type) {
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() { return name; }

    public void addProvider(Provider<T, C> provider) { providers.add(provider); }

    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        for (Provider<T, C> p : providers) {
            T answer = p.getCapability(level, pos, state, blockEntity, context);
            if (answer != null) return answer;
        }
        return null;
    }
}
