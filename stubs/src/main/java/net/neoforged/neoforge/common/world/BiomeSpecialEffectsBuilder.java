// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.world;

import java.util.Optional;
import net.minecraft.world.level.biome.BiomeSpecialEffects;

/** A biome's colours as modifiers change them (an absent override keeps the biome's own). */
public class BiomeSpecialEffectsBuilder {
    private int waterColor;
    private Optional<Integer> grassColorOverride = Optional.empty();
    private Optional<Integer> foliageColorOverride = Optional.empty();
    private Optional<Integer> dryFoliageColorOverride = Optional.empty();
    private BiomeSpecialEffects.GrassColorModifier grassColorModifier = BiomeSpecialEffects.GrassColorModifier.NONE;

    public BiomeSpecialEffectsBuilder(int waterColor) {
        this.waterColor = waterColor;
    }

    public BiomeSpecialEffectsBuilder copy() {
        BiomeSpecialEffectsBuilder copy = new BiomeSpecialEffectsBuilder(waterColor);
        copy.grassColorOverride = grassColorOverride;
        copy.foliageColorOverride = foliageColorOverride;
        copy.dryFoliageColorOverride = dryFoliageColorOverride;
        copy.grassColorModifier = grassColorModifier;
        return copy;
    }

    public BiomeSpecialEffectsBuilder waterColor(int color) {
        this.waterColor = color;
        return this;
    }

    public BiomeSpecialEffectsBuilder grassColorOverride(int color) {
        this.grassColorOverride = Optional.of(color);
        return this;
    }

    public BiomeSpecialEffectsBuilder foliageColorOverride(int color) {
        this.foliageColorOverride = Optional.of(color);
        return this;
    }

    public BiomeSpecialEffectsBuilder dryFoliageColorOverride(int color) {
        this.dryFoliageColorOverride = Optional.of(color);
        return this;
    }

    public BiomeSpecialEffectsBuilder grassColorModifier(BiomeSpecialEffects.GrassColorModifier modifier) {
        this.grassColorModifier = modifier;
        return this;
    }

    public int getWaterColor() {
        return waterColor;
    }

    public Optional<Integer> getGrassColorOverride() {
        return grassColorOverride;
    }

    public Optional<Integer> getFoliageColorOverride() {
        return foliageColorOverride;
    }

    public Optional<Integer> getDryFoliageColorOverride() {
        return dryFoliageColorOverride;
    }
}
