// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;

/** The vanilla biome keys the mod names, and a plain biome for each (its vanilla temperature, downfall and rain). */
public final class Biomes {
    private static final Map<ResourceKey<Biome>, float[]> CLIMATE = new LinkedHashMap<>();

    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8F, 0.4F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = register("sunflower_plains", 0.8F, 0.4F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", 0.0F, 0.5F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> ICE_SPIKES = register("ice_spikes", 0.0F, 0.5F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> DESERT = register("desert", 2.0F, 0.0F, 0, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SWAMP = register("swamp", 0.8F, 0.9F, 1, 0x6A7039, 0x617B64);
    public static final ResourceKey<Biome> MANGROVE_SWAMP = register("mangrove_swamp", 0.8F, 0.9F, 1, 0x91BD59, 0x3A7A6A);
    public static final ResourceKey<Biome> FOREST = register("forest", 0.7F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> FLOWER_FOREST = register("flower_forest", 0.7F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest", 0.6F, 0.6F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> OLD_GROWTH_BIRCH_FOREST = register("old_growth_birch_forest", 0.6F, 0.6F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> DARK_FOREST = register("dark_forest", 0.7F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> PALE_GARDEN = register("pale_garden", 0.7F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> TAIGA = register("taiga", 0.25F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SNOWY_TAIGA = register("snowy_taiga", -0.5F, 0.4F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> OLD_GROWTH_PINE_TAIGA = register("old_growth_pine_taiga", 0.3F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> OLD_GROWTH_SPRUCE_TAIGA = register("old_growth_spruce_taiga", 0.25F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = register("windswept_hills", 0.2F, 0.3F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> WINDSWEPT_GRAVELLY_HILLS = register("windswept_gravelly_hills", 0.2F, 0.3F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> WINDSWEPT_FOREST = register("windswept_forest", 0.2F, 0.3F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SAVANNA = register("savanna", 2.0F, 0.0F, 0, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SAVANNA_PLATEAU = register("savanna_plateau", 2.0F, 0.0F, 0, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> WINDSWEPT_SAVANNA = register("windswept_savanna", 2.0F, 0.0F, 0, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", 0.95F, 0.9F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SPARSE_JUNGLE = register("sparse_jungle", 0.95F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> BAMBOO_JUNGLE = register("bamboo_jungle", 0.95F, 0.9F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> BADLANDS = register("badlands", 2.0F, 0.0F, 0, 0x90814D, 0x3F76E4);
    public static final ResourceKey<Biome> ERODED_BADLANDS = register("eroded_badlands", 2.0F, 0.0F, 0, 0x90814D, 0x3F76E4);
    public static final ResourceKey<Biome> WOODED_BADLANDS = register("wooded_badlands", 2.0F, 0.0F, 0, 0x90814D, 0x3F76E4);
    public static final ResourceKey<Biome> MEADOW = register("meadow", 0.5F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> CHERRY_GROVE = register("cherry_grove", 0.5F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> GROVE = register("grove", -0.2F, 0.8F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SNOWY_SLOPES = register("snowy_slopes", -0.3F, 0.9F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> JAGGED_PEAKS = register("jagged_peaks", -0.7F, 0.9F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> FROZEN_PEAKS = register("frozen_peaks", -0.7F, 0.9F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> STONY_PEAKS = register("stony_peaks", 1.0F, 0.3F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> RIVER = register("river", 0.5F, 0.5F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> FROZEN_RIVER = register("frozen_river", 0.0F, 0.5F, 1, 0x91BD59, 0x3938C9);
    public static final ResourceKey<Biome> BEACH = register("beach", 0.8F, 0.4F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> SNOWY_BEACH = register("snowy_beach", 0.05F, 0.3F, 1, 0x91BD59, 0x3D57D6);
    public static final ResourceKey<Biome> STONY_SHORE = register("stony_shore", 0.2F, 0.3F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> OCEAN = register("ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> DEEP_OCEAN = register("deep_ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> WARM_OCEAN = register("warm_ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x43D5EE);
    public static final ResourceKey<Biome> LUKEWARM_OCEAN = register("lukewarm_ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x45ADF2);
    public static final ResourceKey<Biome> DEEP_LUKEWARM_OCEAN = register("deep_lukewarm_ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x45ADF2);
    public static final ResourceKey<Biome> COLD_OCEAN = register("cold_ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x3D57D6);
    public static final ResourceKey<Biome> DEEP_COLD_OCEAN = register("deep_cold_ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x3D57D6);
    public static final ResourceKey<Biome> FROZEN_OCEAN = register("frozen_ocean", 0.0F, 0.5F, 1, 0x91BD59, 0x3938C9);
    public static final ResourceKey<Biome> DEEP_FROZEN_OCEAN = register("deep_frozen_ocean", 0.5F, 0.5F, 1, 0x91BD59, 0x3938C9);
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields", 0.9F, 1.0F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> DRIPSTONE_CAVES = register("dripstone_caves", 0.8F, 0.4F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> LUSH_CAVES = register("lush_caves", 0.5F, 0.5F, 1, 0x91BD59, 0x3F76E4);
    public static final ResourceKey<Biome> DEEP_DARK = register("deep_dark", 0.8F, 0.4F, 1, 0x91BD59, 0x3F76E4);

    /** Every key above, in order. */
    public static final List<ResourceKey<Biome>> ALL = List.copyOf(CLIMATE.keySet());

    static {
        // Biomes are data in the game; the stand-in registers a plain one for each vanilla key.
        // No lookup here: a lookup loads the other vanilla classes (world presets need these biomes) mid-init.
        Registry<Biome> registry = MappedRegistry.forKey(Registries.BIOME);
        for (ResourceKey<Biome> key : ALL) {
            Registry.register(registry, key, create(key));
        }
    }

    private Biomes() {
    }

    private static ResourceKey<Biome> register(String name, float temperature, float downfall, int rain, int grass, int water) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        CLIMATE.put(key, new float[] {temperature, downfall, rain, grass, water});
        return key;
    }

    /** A plain biome for a vanilla key: its climate, no features and no spawns (those come from data). */
    public static Biome create(ResourceKey<Biome> key) {
        // A key not listed above gets plains' climate. Vanilla Biomes holds only keys and has no
        // such method.
        float[] c = CLIMATE.getOrDefault(key, CLIMATE.get(PLAINS));
        // The overworld's plain sky and fog colours for every biome.
        EnvironmentAttributeMap attributes = EnvironmentAttributeMap.builder()
                .set(EnvironmentAttributes.SKY_COLOR, 0x78A7FF)
                .set(EnvironmentAttributes.FOG_COLOR, 0xC0D8FF)
                .build();
        return new Biome(c[2] != 0, c[0], c[1], (int) c[3], (int) c[4], attributes,
                BiomeGenerationSettings.EMPTY, MobSpawnSettings.EMPTY);
    }
}
