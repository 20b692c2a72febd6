// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.minecraft.world.level.levelgen.feature.Feature;

/** The built-in registries: the one registry per key of {@link MappedRegistry#forKey}. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    public static final Registry<Registry<?>> REGISTRY = MappedRegistry.ROOT;
    public static final Registry<Attribute> ATTRIBUTE = MappedRegistry.forKey(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = MappedRegistry.<Block>forKey(Registries.BLOCK).defaultTo(net.minecraft.resources.Identifier.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = MappedRegistry.forKey(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<WorldCarver<?>> CARVER = MappedRegistry.forKey(Registries.CARVER);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = MappedRegistry.forKey(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = MappedRegistry.forKey(Registries.DENSITY_FUNCTION_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = MappedRegistry.<EntityType<?>>forKey(Registries.ENTITY_TYPE).defaultTo(net.minecraft.resources.Identifier.withDefaultNamespace("pig"));
    public static final Registry<Feature<?>> FEATURE = MappedRegistry.forKey(Registries.FEATURE);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = MappedRegistry.<net.minecraft.world.level.material.Fluid>forKey(Registries.FLUID).defaultTo(net.minecraft.resources.Identifier.withDefaultNamespace("empty"));
    public static final Registry<net.minecraft.world.level.gameevent.GameEvent> GAME_EVENT = MappedRegistry.forKey(Registries.GAME_EVENT);
    public static final Registry<Item> ITEM = MappedRegistry.<Item>forKey(Registries.ITEM).defaultTo(net.minecraft.resources.Identifier.withDefaultNamespace("air"));
    public static final Registry<MapCodec<? extends net.minecraft.world.level.levelgen.SurfaceRules.RuleSource>> MATERIAL_RULE = MappedRegistry.forKey(Registries.MATERIAL_RULE);
    public static final Registry<MobEffect> MOB_EFFECT = MappedRegistry.forKey(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = MappedRegistry.forKey(Registries.PARTICLE_TYPE);
    /**
     * No default entry is set here, unlike Minecraft, where this registry is defaulted to the
     * "none" profession.
     */
    public static final Registry<net.minecraft.world.entity.npc.villager.VillagerProfession> VILLAGER_PROFESSION = MappedRegistry.forKey(Registries.VILLAGER_PROFESSION);
    /**
     * No default entry is set here, unlike Minecraft, where this registry is defaulted to the
     * "plains" villager type.
     */
    public static final Registry<net.minecraft.world.entity.npc.villager.VillagerType> VILLAGER_TYPE = MappedRegistry.forKey(Registries.VILLAGER_TYPE);
    public static final Registry<net.minecraft.world.entity.ai.village.poi.PoiType> POINT_OF_INTEREST_TYPE = MappedRegistry.forKey(Registries.POINT_OF_INTEREST_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = MappedRegistry.forKey(Registries.SOUND_EVENT);
    public static final Registry<java.util.function.Consumer<net.minecraft.gametest.framework.GameTestHelper>> TEST_FUNCTION = MappedRegistry.forKey(Registries.TEST_FUNCTION);
    public static final Registry<net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType<?>> TRUNK_PLACER_TYPE = MappedRegistry.forKey(Registries.TRUNK_PLACER_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType<?>> FOLIAGE_PLACER_TYPE = MappedRegistry.forKey(Registries.FOLIAGE_PLACER_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType<?>> TREE_DECORATOR_TYPE = MappedRegistry.forKey(Registries.TREE_DECORATOR_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>> PLACEMENT_MODIFIER_TYPE = MappedRegistry.forKey(Registries.PLACEMENT_MODIFIER_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType<?>> STRUCTURE_PROCESSOR = MappedRegistry.forKey(Registries.STRUCTURE_PROCESSOR);
    public static final Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE = MappedRegistry.forKey(Registries.STRUCTURE_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> STRUCTURE_PIECE = MappedRegistry.forKey(Registries.STRUCTURE_PIECE);
    public static final Registry<net.minecraft.world.level.levelgen.heightproviders.HeightProviderType<?>> HEIGHT_PROVIDER_TYPE = MappedRegistry.forKey(Registries.HEIGHT_PROVIDER_TYPE);
    public static final Registry<MapCodec<? extends net.minecraft.world.level.biome.BiomeSource>> BIOME_SOURCE = MappedRegistry.forKey(Registries.BIOME_SOURCE);
    public static final Registry<MapCodec<? extends net.minecraft.world.level.chunk.ChunkGenerator>> CHUNK_GENERATOR = MappedRegistry.forKey(Registries.CHUNK_GENERATOR);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = MappedRegistry.forKey(Registries.CREATIVE_MODE_TAB);
}
