// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** A villager's biome look (plains, desert, ...), registered under its id. */
public final class VillagerType {
    public static final ResourceKey<VillagerType> DESERT = register("desert");
    public static final ResourceKey<VillagerType> JUNGLE = register("jungle");
    public static final ResourceKey<VillagerType> PLAINS = register("plains");
    public static final ResourceKey<VillagerType> SAVANNA = register("savanna");
    public static final ResourceKey<VillagerType> SNOW = register("snow");
    public static final ResourceKey<VillagerType> SWAMP = register("swamp");
    public static final ResourceKey<VillagerType> TAIGA = register("taiga");

    private VillagerType() {
    }

    private static ResourceKey<VillagerType> register(String name) {
        ResourceKey<VillagerType> key = ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.withDefaultNamespace(name));
        Registry.register(MappedRegistry.forKey(Registries.VILLAGER_TYPE), key, new VillagerType());
        return key;
    }

    /** The type for a biome, from its id (snowy, desert, jungle, swamp, taiga, savanna ... else plains). */
    public static ResourceKey<VillagerType> byBiome(Holder<Biome> biome) {
        String path = biome.unwrapKey().map(k -> k.identifier().getPath()).orElse("");
        if (path.contains("snow") || path.contains("frozen") || path.contains("ice")) {
            return SNOW;
        } else if (path.contains("desert") || path.contains("badlands")) {
            return DESERT;
        } else if (path.contains("jungle")) {
            return JUNGLE;
        } else if (path.contains("swamp")) {
            return SWAMP;
        } else if (path.contains("taiga")) {
            return TAIGA;
        } else if (path.contains("savanna")) {
            return SAVANNA;
        }
        return PLAINS;
    }
}
