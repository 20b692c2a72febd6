// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block state properties (name to value) a placed block item applies. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> out = new LinkedHashMap<>(properties);
        out.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(out));
    }

    /** The property's value from these properties, or null when unset or unreadable. */
    public <T extends Comparable<T>> T get(Property<T> property) {
        String text = properties.get(property.getName());
        return text == null ? null : property.getValue(text).orElse(null);
    }

    /** The state with these properties applied (the ones the block has). */
    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            state = applyOne(state, property);
        }
        return state;
    }

    private <T extends Comparable<T>> BlockState applyOne(BlockState state, Property<T> property) {
        T value = get(property);
        return value == null ? state : state.setValue(property, value);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
