// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** Base value plus modifiers; the value is recomputed from them (add, then multiply base, then multiply total). */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<Identifier, AttributeModifier> permanent = new LinkedHashMap<>();
    private double baseValue;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this(attribute, onDirty, attribute.value().getDefaultValue());
    }

    AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty, double baseValue) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() {
        return this.attribute;
    }

    public double getBaseValue() {
        return this.baseValue;
    }

    public void setBaseValue(double value) {
        if (value != this.baseValue) {
            this.baseValue = value;
            this.onDirty.accept(this);
        }
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(this.modifiers.values());
    }

    public AttributeModifier getModifier(Identifier id) {
        return this.modifiers.get(id);
    }

    public boolean hasModifier(Identifier id) {
        return this.modifiers.containsKey(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (this.modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        this.onDirty.accept(this);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        this.modifiers.put(modifier.id(), modifier);
        this.onDirty.accept(this);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        this.addTransientModifier(modifier);
        this.permanent.put(modifier.id(), modifier);
    }

    public boolean removeModifier(Identifier id) {
        this.permanent.remove(id);
        boolean removed = this.modifiers.remove(id) != null;
        if (removed) {
            this.onDirty.accept(this);
        }
        return removed;
    }

    public void removeModifier(AttributeModifier modifier) {
        this.removeModifier(modifier.id());
    }

    /**
     * The value is recomputed from the modifiers on every call here, whereas Minecraft caches it
     * and recomputes it only after a change has marked the instance dirty.
     */
    public double getValue() {
        double base = this.baseValue;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                base += m.amount();
            }
        }
        double value = base;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += base * m.amount();
            }
        }
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + m.amount();
            }
        }
        return this.attribute.value().sanitizeValue(value);
    }
}
