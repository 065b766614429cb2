// Stand-in for NeoForge's DeferredRegister: entries made and registered when the registry's RegisterEvent is posted on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private boolean attached;

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Supplier<? extends I> factory) {}

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        return add(new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name)), factory);
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> factory) {
        // This stub refuses new entries as soon as register(IEventBus) has run; NeoForge still
        // takes them until the RegisterEvent has fired.
        if (attached) throw new IllegalStateException("Cannot register new entries after the register is attached");
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        List<DeferredHolder<T, ? extends T>> out = new ArrayList<>();
        for (Entry<T, ?> e : entries) out.add(e.holder());
        return out;
    }

    protected String namespace() { return namespace; }

    public void register(IEventBus modBus) {
        // A second call adds a second listener here, so each entry would be registered twice;
        // NeoForge throws when a register is attached to more than one bus.
        attached = true;
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == registry) entries.forEach(this::fill);
        });
    }

    private <I extends T> void fill(Entry<T, I> e) {
        I value = e.factory().get();
        Registry.register(registry, e.holder().getId(), value);
        e.holder().bind(value);
    }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) { super(BuiltInRegistries.BLOCK, namespace); }

        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> factory) {
            return add(new DeferredBlock<>(ResourceLocation.fromNamespaceAndPath(namespace(), name)), factory);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                                                                BlockBehaviour.Properties properties) {
            return register(name, () -> factory.apply(properties));
        }
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) { super(BuiltInRegistries.ITEM, namespace); }

        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            return add(new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespace(), name)), factory);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            return register(name, () -> factory.apply(new Item.Properties()));
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredBlock<?> block) {
            return register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
        }

        public DeferredItem<Item> registerSimpleItem(String name) {
            return register(name, () -> new Item(new Item.Properties()));
        }
    }
}
