// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.registries.datamaps.builtin;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerType;

/** The villager type of the people born in a biome: {"villager_type": id}, or the id alone. */
public record BiomeVillagerType(ResourceKey<VillagerType> type) {
    public static final Codec<BiomeVillagerType> CODEC = Codec.withAlternative(
            RecordCodecBuilder.create(i -> i.group(
                    ResourceKey.codec(Registries.VILLAGER_TYPE).fieldOf("villager_type").forGetter(BiomeVillagerType::type))
                    .apply(i, BiomeVillagerType::new)),
            ResourceKey.codec(Registries.VILLAGER_TYPE).xmap(BiomeVillagerType::new, BiomeVillagerType::type));
}
