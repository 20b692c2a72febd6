package com.weltatix.primitivecraft.world.r10.warrens;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Biome modifier that rewrites the spawn lists of the given biomes: every entity type in {@code remove}
 * and every type listed in {@code spawners} is taken out of all categories, then the {@code spawners}
 * entries are added under their own category, and the optional {@code costs} are applied as mob charges.
 */
public record WarrensSpawnsModifier(
		HolderSet<Biome> biomes,
		HolderSet<EntityType<?>> remove,
		WeightedList<MobSpawnSettings.SpawnerData> spawners,
		Map<EntityType<?>, MobSpawnSettings.MobSpawnCost> costs) implements BiomeModifier {

	/**
	 * Decodes the four fields; "costs" may be absent and then becomes an empty map, so no mob
	 * charges are added.
	 */
	public static final MapCodec<WarrensSpawnsModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(WarrensSpawnsModifier::biomes),
			RegistryCodecs.homogeneousList(Registries.ENTITY_TYPE).fieldOf("remove").forGetter(WarrensSpawnsModifier::remove),
			WeightedList.codec(MobSpawnSettings.SpawnerData.CODEC).fieldOf("spawners").forGetter(WarrensSpawnsModifier::spawners),
			Codec.simpleMap(BuiltInRegistries.ENTITY_TYPE.byNameCodec(), MobSpawnSettings.MobSpawnCost.CODEC, BuiltInRegistries.ENTITY_TYPE)
					.codec().optionalFieldOf("costs", Map.of()).forGetter(WarrensSpawnsModifier::costs)
	).apply(i, WarrensSpawnsModifier::new));

	@Override
	public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
		// Runs once, in the MODIFY phase, and only for biomes in the holder set; every other phase
		// and biome is left untouched.
		if (phase != Phase.MODIFY || !this.biomes.contains(biome)) {
			return;
		}
		MobSpawnSettingsBuilder spawns = builder.getMobSpawnSettings();
		// Replace, don't accumulate: strip the existing entries of this modifier's types (and of the
		// removed types), then add this modifier's own.
		Set<EntityType<?>> replaced = new HashSet<>();
		// Each spawner's type is collected first so that all of its old entries are stripped
		// before any new one is added; adding first would let the strip step remove this
		// modifier's own entries.
		List<Weighted<MobSpawnSettings.SpawnerData>> entries = this.spawners.unwrap();
		for (Weighted<MobSpawnSettings.SpawnerData> w : entries) {
			replaced.add(w.value().type());
		}
		// Every category is swept, not just the entry's own, so a type that used to be listed
		// under another category does not survive beside the new entry.
		for (MobCategory category : MobCategory.values()) {
			spawns.getSpawner(category).removeIf(w -> replaced.contains(w.value().type())
					|| this.remove.contains(BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(w.value().type())));
		}
		for (Weighted<MobSpawnSettings.SpawnerData> w : entries) {
			// The category comes from the entity type itself, not from any category the biome file
			// used, so an entry always lands where that type normally spawns.
			spawns.addSpawn(w.value().type().getCategory(), w.weight(), w.value());
		}
		// Costs are applied after the spawns and are independent of them; a cost for a type with
		// no spawn entry is still added.
		this.costs.forEach((type, cost) -> spawns.addMobCharge(type, cost.charge(), cost.energyBudget()));
	}

	@Override
	public MapCodec<? extends BiomeModifier> codec() {
		return CODEC;
	}
}
