// Stand-in for Minecraft's ItemStack: an item, a count and its data components (the item's defaults plus this stack's own); saved as id, count and the components that have a persistent codec.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** {"id": item, "count": 1..99 (default 1)}; air is refused. Components are not carried. */
    public static final com.mojang.serialization.Codec<ItemStack> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.byNameCodec()
                            .validate(item -> item == Items.AIR ? com.mojang.serialization.DataResult.error(() -> "Item must not be minecraft:air")
                                    : com.mojang.serialization.DataResult.success(item))
                            .fieldOf("id").forGetter(ItemStack::getItem),
                    com.mojang.serialization.Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount)
            ).apply(i, ItemStack::new));

    /** As CODEC, but an empty map stands for the empty stack. */
    public static final com.mojang.serialization.Codec<ItemStack> OPTIONAL_CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, ItemStack input) {
            return input.isEmpty() ? com.mojang.serialization.DataResult.success(ops.createMap(new java.util.LinkedHashMap<>())) : CODEC.encodeStart(ops, input);
        }

        @Override
        public <T> com.mojang.serialization.DataResult<ItemStack> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            var map = ops.getMap(input);
            return map.isSuccess() && map.getOrThrow().isEmpty() ? com.mojang.serialization.DataResult.success(EMPTY) : CODEC.parse(ops, input);
        }
    };

    /** Count as a var-int, then the item id when the count is above zero. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, stack) -> {
                buf.writeVarInt(stack.getCount());
                // Minecraft sends the item as a registry number followed by the stack's component
                // patch, while this stub writes the item name as text and sends no components.
                if (!stack.isEmpty()) buf.writeUtf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            }, buf -> {
                int count = buf.readVarInt();
                return count <= 0 ? EMPTY : new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                        net.minecraft.resources.ResourceLocation.parse(buf.readUtf())), count);
            });

    /** As OPTIONAL_STREAM_CODEC, refusing the empty stack. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, stack) -> {
                if (stack.isEmpty()) throw new io.netty.handler.codec.EncoderException("Empty ItemStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            }, buf -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) throw new io.netty.handler.codec.DecoderException("Empty ItemStack not allowed");
                return stack;
            });
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(net.minecraft.world.level.ItemLike item) { this(item.asItem(), 1); }
    public ItemStack(net.minecraft.world.level.ItemLike item, int count) { this(item.asItem(), count); }
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item != null) components.putAll(item.components);
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    /**
     * Minecraft first lets the ENCHANTMENT_GLINT_OVERRIDE component decide, while this stub asks
     * only the item.
     */
    public boolean hasFoil() { return !isEmpty() && getItem().isFoil(this); }

    public net.minecraft.network.chat.Component getHoverName() {
        // Minecraft returns the CUSTOM_NAME component when present, while this stub always asks
        // the item.
        return isEmpty() ? Items.AIR.getDescription() : item.getName(this);
    }

    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() {
        return isEmpty() ? java.util.Optional.empty() : item.getTooltipImage(this);
    }
    /** Whether the stack's components are its item's defaults. */
    public boolean isComponentsPatchEmpty() { return isEmpty() || components.equals(item.components); }
    public boolean is(Item other) { return getItem() == other; }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getMaxStackSize(this); }
    public boolean isStackable() { return getMaxStackSize() > 1; }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, n);
        out.components.clear();
        out.components.putAll(components);
        return out;
    }

    /** A stack of another item carrying this stack's components. */
    public ItemStack transmuteCopy(net.minecraft.world.level.ItemLike other, int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(other, n);
        // Minecraft applies only this stack's changes from its item's defaults onto the new item,
        // while here every component, defaults included, overrides the new item's defaults.
        out.components.putAll(components);
        return out;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v == null ? fallback : v;
    }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        T next = op.apply(getOrDefault(type, fallback));
        set(type, next);
        return next;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    Map<DataComponentType<?>, Object> components() { return new HashMap<>(components); }

    /** The name, then what the item adds. */
    public java.util.List<net.minecraft.network.chat.Component> getTooltipLines(Item.TooltipContext context,
            net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        // Minecraft adds more lines, such as attribute modifiers and, in advanced mode, the item
        // id; this stub adds none of them.
        if (!isEmpty()) item.appendHoverText(this, context, lines, flag);
        return lines;
    }

    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        // Minecraft also refuses block use in adventure mode unless the stack may be placed on
        // that block, and counts the use in statistics; this stub does neither.
        return isEmpty() ? net.minecraft.world.InteractionResult.PASS : item.useOn(context);
    }

    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return item.use(level, player, hand);
    }

    /** NeoForge's item capability lookup. */
    public <T> T getCapability(net.neoforged.neoforge.capabilities.ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    /** Writes id and count (data components are not saved by the stand-in) into the given compound. */
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        net.minecraft.nbt.CompoundTag tag = (net.minecraft.nbt.CompoundTag) prefix;
        tag.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
        // Minecraft also records defaults removed from the stack, while this stub saves only
        // components whose value differs from the item's default, so a removed default comes back
        // on load.
        components.forEach((type, value) -> {
            if (!Objects.equals(item.components.get(type), value)) saveComponent(saved, type, value);
        });
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void saveComponent(net.minecraft.nbt.CompoundTag saved, DataComponentType<T> type, Object value) {
        var id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id == null || type.codec() == null) return;
        type.codec().encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, (T) value).result().ifPresent(t -> saved.put(id.toString(), t));
    }

    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) {
        return save(registries, new net.minecraft.nbt.CompoundTag());
    }

    /** The stack a saved tag names; empty for a tag that is no compound or names no known item. */
    public static java.util.Optional<ItemStack> parse(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.Tag tag) {
        if (!(tag instanceof net.minecraft.nbt.CompoundTag compound)) return java.util.Optional.empty();
        ItemStack stack = parseOptional(registries, compound);
        return stack.isEmpty() ? java.util.Optional.empty() : java.util.Optional.of(stack);
    }

    /** EMPTY for an unknown or missing id; saved components of unknown or unsaved types are skipped. */
    public static ItemStack parseOptional(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return EMPTY;
        // Minecraft's codec rejects a count outside 1 to 99, failing the whole stack, while this
        // stub takes any stored count, and zero or less gives EMPTY.
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        net.minecraft.nbt.CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            net.minecraft.resources.ResourceLocation typeId = net.minecraft.resources.ResourceLocation.tryParse(key);
            DataComponentType<?> type = typeId == null ? null : net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type != null && type.codec() != null) loadComponent(stack, type, saved.get(key));
        }
        item.verifyComponentsAfterLoad(stack);
        return stack;
    }

    private static <T> void loadComponent(ItemStack stack, DataComponentType<T> type, net.minecraft.nbt.Tag tag) {
        type.codec().parse(net.minecraft.nbt.NbtOps.INSTANCE, tag).result().ifPresent(v -> stack.set(type, v));
    }

    /** {"id": item, "count": n (default 1)}; an empty stack is an error. */
    public static final com.mojang.serialization.Codec<ItemStack> STRICT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            net.minecraft.core.registries.BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            com.mojang.serialization.Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount)
    ).apply(i, ItemStack::new));

    @Override public String toString() { return getCount() + " " + getItem(); }

    /** Each attribute modifier the stack gives when worn or held in the slot. */
    public void forEachModifier(net.minecraft.world.entity.EquipmentSlot slot, java.util.function.BiConsumer<net.minecraft.core.Holder<
            net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        // Minecraft also passes on the modifiers of the stack's enchantments, while this stub does
        // not.
        var modifiers = getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        for (var entry : modifiers.modifiers()) if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
    }

    /** The item's tick in an entity's inventory. */
    public void inventoryTick(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }
}
