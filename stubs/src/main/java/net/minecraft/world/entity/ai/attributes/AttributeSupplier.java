// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** The attributes (with base values) an entity type starts with. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> instances;

    AttributeSupplier(Map<Holder<Attribute>, Double> instances) {
        this.instances = Map.copyOf(instances);
    }

    private double base(Holder<Attribute> attribute) {
        Double v = this.instances.get(attribute);
        if (v == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        }
        return v;
    }

    public double getValue(Holder<Attribute> attribute) {
        return attribute.value().sanitizeValue(this.base(attribute));
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return this.base(attribute);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return this.instances.containsKey(attribute);
    }

    /**
     * Only the base value is carried over; Minecraft's createInstance also copies the modifiers of
     * the stored default instance.
     */
    public AttributeInstance createInstance(java.util.function.Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        if (!this.instances.containsKey(attribute)) {
            return null;
        }
        return new AttributeInstance(attribute, onDirty, this.instances.get(attribute));
    }

    public Iterable<Holder<Attribute>> attributes() {
        return this.instances.keySet();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> builder = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder add(Holder<Attribute> attribute) {
            this.builder.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            this.builder.put(attribute, value);
            return this;
        }

        public Builder combine(Builder other) {
            this.builder.putAll(other.builder);
            return this;
        }

        /**
         * The builder stays usable after build here, unlike Minecraft, which freezes it and throws
         * on any later add.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(this.builder);
        }
    }
}
