// Stand-in for Minecraft's AttributeInstance: an entity's base value of one attribute and its modifiers by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public void setBaseValue(double value) { baseValue = value; }

    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }

    public void removeModifier(ResourceLocation id) { modifiers.remove(id); }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) { modifiers.put(modifier.id(), modifier); }

    /** Base plus additions, times (1 + the base multipliers), times each total multiplier. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
        // Returned unclamped; Minecraft passes the result through the attribute's sanitizeValue,
        // so a ranged attribute such as knockback resistance stays within its minimum and maximum.
        return result;
    }
}
