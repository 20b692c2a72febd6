/*
 * Biome modifier decoded from data through CODEC that trims natural spawns in chosen biomes. It
 * acts only in the final modifier phase, for listed biomes, and when the config enables trimming.
 * For each listed category it removes spawners whose entity type is not in keep when remove is
 * true. Then every type that survived gets one mob charge with the configured charge and budget;
 * with remove false, nothing is dropped and every type in those categories is charged.
 */
package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public record CaveLifeTrimModifier(HolderSet<Biome> biomes,
                                   List<MobCategory> categories,
                                   boolean remove,
                                   HolderSet<EntityType<?>> keep,
                                   double thinCharge,
                                   double thinBudget)
        implements BiomeModifier {
    /**
     * Omitted fields default to removing, an empty keep set, a charge of 1.0 and a budget of 0.02.
     */
    public static final MapCodec<CaveLifeTrimModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(CaveLifeTrimModifier::biomes),
            MobCategory.CODEC.listOf().fieldOf("categories").forGetter(CaveLifeTrimModifier::categories),
            Codec.BOOL.optionalFieldOf("remove", true).forGetter(CaveLifeTrimModifier::remove),
            RegistryCodecs.homogeneousList(Registries.ENTITY_TYPE).optionalFieldOf("keep", HolderSet.empty()).forGetter(CaveLifeTrimModifier::keep),
            Codec.DOUBLE.optionalFieldOf("thin_charge", 1.0).forGetter(CaveLifeTrimModifier::thinCharge),
            Codec.DOUBLE.optionalFieldOf("thin_budget", 0.02).forGetter(CaveLifeTrimModifier::thinBudget)
    ).apply(instance, CaveLifeTrimModifier::new));

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Running only in AFTER_EVERYTHING means spawners added by modifiers in earlier phases are
        // trimmed too.
        if (phase != Phase.AFTER_EVERYTHING || !biomes.contains(biome) || !CaveLifeConfig.trimNatural()) return;
        MobSpawnSettingsBuilder spawns = builder.getMobSpawnSettings();
        // A set, so a type spawned in several entries or categories gets one charge.
        Set<EntityType<?>> kept = new HashSet<>();

        for (MobCategory category : categories) {
            // When removing, drop every spawner whose type is not in keep; the survivors get a mob charge.
            spawns.getSpawner(category).removeIf(w -> {
                // keep holds registry holders, so the spawner's type is wrapped as a holder before
                // the lookup.
                boolean drop = remove && !keep.contains(BuiltInRegistries.ENTITY_TYPE
                        .wrapAsHolder(w.value().type()));
                if (!drop) kept.add(w.value().type());
                return drop;
            });
        }

        // Charges are added only after all categories are trimmed, so dropped types never receive
        // one.
        kept.forEach(type -> spawns.addMobCharge(type, thinCharge, thinBudget));
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        // Returns the same CODEC that decodes this modifier.
        return CODEC;
    }
}
