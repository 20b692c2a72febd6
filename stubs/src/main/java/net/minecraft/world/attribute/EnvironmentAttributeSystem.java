// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/**
 * Reads environment attributes of a level at a position: the attribute's default, the dimension's value
 * (monsters burn in daylight where there is a sky), then the biome's entry at the position.
 */
public class EnvironmentAttributeSystem {
    private final Level level;

    public EnvironmentAttributeSystem(Level level) {
        this.level = level;
    }

    public <V> V getValue(EnvironmentAttribute<V> attribute, BlockPos pos) {
        V value = dimensionValue(attribute);
        Biome biome = level.getBiome(pos).value();
        EnvironmentAttributeMap map = biome.getAttributes();
        return map == null ? value : map.applyModifier(attribute, value);
    }

    public <V> V getValue(EnvironmentAttribute<V> attribute, Vec3 pos) {
        return getValue(attribute, BlockPos.containing(pos.x, pos.y, pos.z));
    }

    @SuppressWarnings("unchecked")
    private <V> V dimensionValue(EnvironmentAttribute<V> attribute) {
        if (attribute == EnvironmentAttributes.MONSTERS_BURN) {
            return (V) Boolean.valueOf(level.dimensionType().hasSkyLight() && level.isBrightOutside());
        }
        return attribute.defaultValue();
    }

    /** The stand-in caches nothing per tick, so there is nothing to drop. */
    public void invalidateTickCache() {
    }
}
