// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The vanilla blocks the mod names, registered under their ids. Strengths, sounds and colours
 * follow the vanilla blocks in kind (stand-in values); blocks whose special behaviour the mod does
 * not reach are plain blocks with their properties.
 */
public final class Blocks {
    public static final Block AIR = register("air", p -> new AirBlock(p), Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block CAVE_AIR = register("cave_air", p -> new AirBlock(p), Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block VOID_AIR = register("void_air", p -> new AirBlock(p), Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().randomTicks().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.DESTROY).noLootTable().liquid());
    public static final Block STONE = register("stone", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    /** Infested stone (vanilla: silverfish hide in it): a plain block here, breaking as fast as half stone. */
    public static final Block INFESTED_STONE = register("infested_stone", p -> new Block(p), Properties.of().mapColor(MapColor.CLAY).strength(0.75F, 0.75F).sound(SoundType.STONE));
    public static final Block INFESTED_DEEPSLATE = register("infested_deepslate", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(1.5F, 0.75F).sound(SoundType.DEEPSLATE));
    public static final Block ANDESITE = register("andesite", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block GRANITE = register("granite", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DIORITE = register("diorite", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block POLISHED_GRANITE = register("polished_granite", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block COBBLESTONE = register("cobblestone", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block STONE_BRICKS = register("stone_bricks", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    /**
     * Vanilla sandstone breaks much faster (strength 0.8) and is sand-coloured on maps; here it
     * copies stone.
     */
    public static final Block SANDSTONE = register("sandstone", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    /**
     * Prismarine and dark prismarine take stone's map colour here; vanilla gives them cyan and
     * diamond.
     */
    public static final Block PRISMARINE = register("prismarine", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    /**
     * Vanilla smooth basalt copies basalt, with strength 1.25, resistance 4.2 and a black colour,
     * not stone's values.
     */
    public static final Block SMOOTH_BASALT = register("smooth_basalt", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", p -> new Block(p), Properties.of().mapColor(MapColor.TERRACOTTA_BROWN).strength(1.5F, 1.0F).sound(SoundType.DRIPSTONE_BLOCK).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block CALCITE = register("calcite", p -> new Block(p), Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(0.75F).sound(SoundType.CALCITE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block TUFF = register("tuff", p -> new Block(p), Properties.of().mapColor(MapColor.TERRACOTTA_GRAY).strength(1.5F, 6.0F).sound(SoundType.TUFF).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    /**
     * A plain cube here, so it never connects to neighbours or raises posts as vanilla's wall
     * does.
     */
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE = register("deepslate", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block BASALT = register("basalt", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.25F, 4.2F).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block COAL_ORE = register("coal_ore", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block IRON_ORE = register("iron_ore", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block COPPER_ORE = register("copper_ore", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block GOLD_ORE = register("gold_ore", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block REDSTONE_ORE = register("redstone_ore", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DIAMOND_ORE = register("diamond_ore", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block EMERALD_ORE = register("emerald_ore", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", p -> new Block(p), Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block OBSIDIAN = register("obsidian", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM).lightLevel(s -> 10));
    /**
     * Vanilla ancient debris has its own sound type rather than stone's.
     */
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_BLACK).strength(30.0F, 1200.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", p -> new Block(p), Properties.of().mapColor(MapColor.TERRACOTTA_BROWN).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block MAGMA_BLOCK = register("magma_block", p -> new MagmaBlock(p), Properties.of().mapColor(MapColor.NETHER).strength(0.5F, 0.5F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM).lightLevel(s -> 3));
    /**
     * All four coral blocks share pink here and none dies when dry; vanilla colours tube blue,
     * fire red and horn yellow, and its coral blocks die out of water.
     */
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_PINK).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_PINK).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block FIRE_CORAL_BLOCK = register("fire_coral_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_PINK).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_PINK).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block BEDROCK = register("bedrock", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable().instrument(NoteBlockInstrument.BASEDRUM));
    public static final Block BARRIER = register("barrier", p -> new Block(p), Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion());
    public static final Block DIRT = register("dirt", p -> new Block(p), Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", p -> new Block(p), Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block ROOTED_DIRT = register("rooted_dirt", p -> new Block(p), Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.ROOTED_DIRT));
    /**
     * Vanilla mud has a lower collision box that lets entities sink slightly; here it is a plain
     * block.
     */
    public static final Block MUD = register("mud", p -> new Block(p), Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).strength(0.5F).sound(SoundType.MUD));
    /**
     * Vanilla packed mud has blast resistance 3, not the 1 this gives.
     */
    public static final Block PACKED_MUD = register("packed_mud", p -> new Block(p), Properties.of().mapColor(MapColor.DIRT).strength(1.0F).sound(SoundType.PACKED_MUD));
    public static final Block CLAY = register("clay", p -> new Block(p), Properties.of().mapColor(MapColor.CLAY).strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * A plain block here; vanilla's path is slightly lower than a full block and turns back to
     * dirt when something solid covers it.
     */
    public static final Block DIRT_PATH = register("dirt_path", p -> new Block(p), Properties.of().mapColor(MapColor.DIRT).strength(0.65F).sound(SoundType.GRASS));
    public static final Block SOUL_SAND = register("soul_sand", p -> new SoulSandBlock(p), Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5F).sound(SoundType.SAND).speedFactor(0.4F));
    public static final Block SOUL_SOIL = register("soul_soil", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5F).sound(SoundType.SAND));
    /**
     * Sand, red sand and gravel are plain blocks here, so they never fall as vanilla's do.
     */
    public static final Block SAND = register("sand", p -> new Block(p), Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND));
    public static final Block RED_SAND = register("red_sand", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block MOSS_BLOCK = register("moss_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS));
    public static final Block PALE_MOSS_BLOCK = register("pale_moss_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.1F).sound(SoundType.MOSS));
    public static final Block SNOW_BLOCK = register("snow_block", p -> new Block(p), Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW).requiresCorrectToolForDrops());
    public static final Block POWDER_SNOW = register("powder_snow", p -> new PowderSnowBlock(p), Properties.of().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.SNOW).dynamicShape().noOcclusion().noCollision());
    /**
     * Grass and mycelium are only snowy dirt here, so despite their random ticks they never spread
     * or die back as in vanilla.
     */
    public static final Block GRASS_BLOCK = register("grass_block", p -> new SnowyDirtBlock(p), Properties.of().mapColor(MapColor.GRASS).randomTicks().strength(0.6F).sound(SoundType.GRASS));
    public static final Block PODZOL = register("podzol", p -> new SnowyDirtBlock(p), Properties.of().mapColor(MapColor.PODZOL).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block MYCELIUM = register("mycelium", p -> new SnowyDirtBlock(p), Properties.of().mapColor(MapColor.COLOR_PURPLE).randomTicks().strength(0.6F).sound(SoundType.GRASS));
    public static final Block FARMLAND = register("farmland", p -> new FarmlandBlock(p), Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block ICE = register("ice", p -> new IceBlock(p), Properties.of().mapColor(MapColor.ICE).friction(0.98F).randomTicks().strength(0.5F).sound(SoundType.GLASS).noOcclusion());
    /**
     * A plain block: it never melts or ages, unlike vanilla frosted ice.
     */
    public static final Block FROSTED_ICE = register("frosted_ice", p -> new Block(p), Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS).noOcclusion());
    public static final Block PACKED_ICE = register("packed_ice", p -> new Block(p), Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS));
    public static final Block BLUE_ICE = register("blue_ice", p -> new Block(p), Properties.of().mapColor(MapColor.ICE).friction(0.989F).strength(2.8F).sound(SoundType.GLASS));
    public static final Block GLASS = register("glass", p -> new Block(p), Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn((s, l, pos, t) -> false).isRedstoneConductor((s, l, pos) -> false).isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false));
    public static final Block GLOWSTONE = register("glowstone", p -> new Block(p), Properties.of().mapColor(MapColor.SAND).strength(0.3F).sound(SoundType.GLASS).lightLevel(s -> 15));
    public static final Block SEA_LANTERN = register("sea_lantern", p -> new Block(p), Properties.of().mapColor(MapColor.QUARTZ).strength(0.3F).sound(SoundType.GLASS).lightLevel(s -> 15));
    /**
     * A plain block, so there is no sliding down its sides and no reduced fall damage as on
     * vanilla honey.
     */
    public static final Block HONEY_BLOCK = register("honey_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_ORANGE).speedFactor(0.4F).jumpFactor(0.5F).noOcclusion().sound(SoundType.HONEY_BLOCK));
    public static final Block DRIED_KELP_BLOCK = register("dried_kelp_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.5F, 2.5F).sound(SoundType.GRASS));
    public static final Block SCULK = register("sculk", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.2F));
    public static final Block SCULK_CATALYST = register("sculk_catalyst", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_BLACK).strength(3.0F).lightLevel(s -> 6));
    /**
     * Sculk sensor and shrieker are plain blocks here and never react to vibrations.
     */
    public static final Block SCULK_SENSOR = register("sculk_sensor", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_CYAN).strength(1.5F).lightLevel(s -> 1).noOcclusion());
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_BLACK).strength(3.0F).noOcclusion());
    /**
     * Vanilla mushroom blocks have face states that join with their neighbours; here they are
     * plain blocks.
     */
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", p -> new Block(p), Properties.of().mapColor(MapColor.DIRT).strength(0.2F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block MUSHROOM_STEM = register("mushroom_stem", p -> new Block(p), Properties.of().mapColor(MapColor.WOOL).strength(0.2F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BONE_BLOCK = register("bone_block", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(2.0F).sound(SoundType.BONE_BLOCK));
    /**
     * Only a rotated pillar; vanilla hay cuts fall damage to 20 percent.
     */
    public static final Block HAY_BLOCK = register("hay_block", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.5F).sound(SoundType.GRASS));
    public static final Block PUMPKIN = register("pumpkin", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.0F).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY));
    /**
     * A plain block: touching it does no damage, and unlike vanilla cactus it neither grows nor
     * breaks when something solid is beside it.
     */
    public static final Block CACTUS = register("cactus", p -> new Block(p), Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY));
    public static final Block OAK_LOG = register("oak_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_LOG = register("spruce_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BIRCH_LOG = register("birch_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.SAND).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block JUNGLE_LOG = register("jungle_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.DIRT).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block ACACIA_LOG = register("acacia_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.COLOR_ORANGE).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block DARK_OAK_LOG = register("dark_oak_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.COLOR_BROWN).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block PALE_OAK_LOG = register("pale_oak_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.QUARTZ).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block CHERRY_LOG = register("cherry_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block MANGROVE_LOG = register("mangrove_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.COLOR_RED).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block OAK_WOOD = register("oak_wood", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_WOOD = register("spruce_wood", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BIRCH_WOOD = register("birch_wood", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.SAND).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block DARK_OAK_WOOD = register("dark_oak_wood", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.COLOR_BROWN).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block PALE_OAK_WOOD = register("pale_oak_wood", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.QUARTZ).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.SAND).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block OAK_PLANKS = register("oak_planks", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", p -> new Block(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BOOKSHELF = register("bookshelf", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(1.5F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * The leaves get a null falling particle here, where vanilla gives each leaf type its own
     * particle.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, p), Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((s, l, pos, t) -> false).isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY).isRedstoneConductor((s, l, pos) -> false));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, p), Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((s, l, pos, t) -> false).isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY).isRedstoneConductor((s, l, pos) -> false));
    public static final Block BIRCH_LEAVES = register("birch_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, p), Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((s, l, pos, t) -> false).isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY).isRedstoneConductor((s, l, pos) -> false));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, p), Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((s, l, pos, t) -> false).isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY).isRedstoneConductor((s, l, pos) -> false));
    public static final Block PALE_OAK_LEAVES = register("pale_oak_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, p), Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((s, l, pos, t) -> false).isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY).isRedstoneConductor((s, l, pos) -> false));
    public static final Block ACACIA_LEAVES = register("acacia_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, p), Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((s, l, pos, t) -> false).isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY).isRedstoneConductor((s, l, pos) -> false));
    public static final Block SPRUCE_FENCE = register("spruce_fence", p -> new FenceBlock(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block OAK_FENCE = register("oak_fence", p -> new FenceBlock(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", p -> new FenceGateBlock(WoodType.SPRUCE, p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).ignitedByLava());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", p -> new FenceGateBlock(WoodType.OAK, p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).ignitedByLava());
    public static final Block SPRUCE_DOOR = register("spruce_door", p -> new DoorBlock(BlockSetType.SPRUCE, p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", p -> new TrapDoorBlock(BlockSetType.SPRUCE, p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(3.0F).noOcclusion().isValidSpawn((s, l, pos, t) -> false).ignitedByLava());
    public static final Block SPRUCE_BUTTON = register("spruce_button", p -> new ButtonBlock(BlockSetType.SPRUCE, 30, p), Properties.of().noCollision().strength(0.5F).pushReaction(PushReaction.DESTROY));
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate", p -> new PressurePlateBlock(BlockSetType.SPRUCE, p), Properties.of().mapColor(MapColor.PODZOL).forceSolidOn().instrument(NoteBlockInstrument.BASS).noCollision().strength(0.5F).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block SPRUCE_SLAB = register("spruce_slab", p -> new SlabBlock(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", p -> new StairBlock(SPRUCE_PLANKS.defaultBlockState(), p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block STONE_SLAB = register("stone_slab", p -> new SlabBlock(p), Properties.of().mapColor(MapColor.STONE).instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block POLISHED_GRANITE_SLAB = register("polished_granite_slab", p -> new SlabBlock(p), Properties.of().mapColor(MapColor.DIRT).instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_GRANITE_STAIRS = register("polished_granite_stairs", p -> new StairBlock(POLISHED_GRANITE.defaultBlockState(), p), Properties.of().mapColor(MapColor.DIRT).instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block OAK_SAPLING = register("oak_sapling", p -> new SaplingBlock(grower("oak"), p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", p -> new SaplingBlock(grower("spruce"), p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block BIRCH_SAPLING = register("birch_sapling", p -> new SaplingBlock(grower("birch"), p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block SHORT_GRASS = register("short_grass", p -> new TallGrassBlock(p), Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block FERN = register("fern", p -> new TallGrassBlock(p), Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    /**
     * Bush and firefly bush reuse TallGrassBlock here; vanilla's firefly bush also glows at light
     * level 2.
     */
    public static final Block BUSH = register("bush", p -> new TallGrassBlock(p), Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block FIREFLY_BUSH = register("firefly_bush", p -> new TallGrassBlock(p), Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block DEAD_BUSH = register("dead_bush", p -> new DryVegetationBlock(p), Properties.of().mapColor(MapColor.WOOD).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block SHORT_DRY_GRASS = register("short_dry_grass", p -> new DryVegetationBlock(p), Properties.of().mapColor(MapColor.WOOD).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block TALL_GRASS = register("tall_grass", p -> new DoublePlantBlock(p), Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block LARGE_FERN = register("large_fern", p -> new DoublePlantBlock(p), Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block SUNFLOWER = register("sunflower", p -> new TallFlowerBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block LILAC = register("lilac", p -> new TallFlowerBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block ROSE_BUSH = register("rose_bush", p -> new TallFlowerBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block PEONY = register("peony", p -> new TallFlowerBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block POPPY = register("poppy", p -> new FlowerBlock(MobEffects.NIGHT_VISION, 5.0F, p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));
    public static final Block BLUE_ORCHID = register("blue_orchid", p -> new FlowerBlock(MobEffects.SATURATION, 0.35F, p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", p -> new FlowerBlock(MobEffects.REGENERATION, 7.0F, p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));
    /**
     * A plain flower here, so standing in it gives no wither effect as vanilla's wither rose does.
     */
    public static final Block WITHER_ROSE = register("wither_rose", p -> new FlowerBlock(MobEffects.WITHER, 7.0F, p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));
    /**
     * A plain flower, so it never opens at night as vanilla's eyeblossom does.
     */
    public static final Block CLOSED_EYEBLOSSOM = register("closed_eyeblossom", p -> new FlowerBlock(MobEffects.NAUSEA, 7.0F, p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));
    /**
     * Neither mushroom is given a huge-mushroom feature, and the brown one gives no light;
     * vanilla's brown mushroom gives light level 1.
     */
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", p -> new MushroomBlock(p), Properties.of().mapColor(MapColor.COLOR_BROWN).noCollision().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block RED_MUSHROOM = register("red_mushroom", p -> new MushroomBlock(p), Properties.of().mapColor(MapColor.COLOR_BROWN).noCollision().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block WHEAT = register("wheat", p -> new CropBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY));
    public static final Block CARROTS = register("carrots", p -> new CropBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY));
    public static final Block POTATOES = register("potatoes", p -> new CropBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY));
    /**
     * Carrots, potatoes and beetroots all share CropBlock here; vanilla gives each its own class,
     * and its beetroots grow through only four ages.
     */
    public static final Block BEETROOTS = register("beetroots", p -> new CropBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", p -> new SweetBerryBushBlock(p), Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollision().sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY));
    public static final Block SUGAR_CANE = register("sugar_cane", p -> new SugarCaneBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    /**
     * A plain block here, so it does not break boats passing through it as vanilla's lily pad
     * does.
     */
    public static final Block LILY_PAD = register("lily_pad", p -> new Block(p), Properties.of().mapColor(MapColor.PLANT).instabreak().sound(SoundType.GRASS).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final Block VINE = register("vine", p -> new VineBlock(p), Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().randomTicks().strength(0.2F).sound(SoundType.VINE).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block GLOW_LICHEN = register("glow_lichen", p -> new MultifaceBlock(p), Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).replaceable().noCollision().strength(0.2F).sound(SoundType.GLOW_LICHEN).lightLevel(s -> 7).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block SCULK_VEIN = register("sculk_vein", p -> new MultifaceBlock(p), Properties.of().mapColor(MapColor.COLOR_BLACK).forceSolidOn().noCollision().strength(0.2F).pushReaction(PushReaction.DESTROY));
    /**
     * Cave vines give no light here; vanilla lights them at 14 while they carry berries.
     */
    public static final Block CAVE_VINES = register("cave_vines", p -> new CaveVinesBlock(p), Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollision().instabreak().sound(SoundType.CAVE_VINES).pushReaction(PushReaction.DESTROY));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", p -> new CaveVinesPlantBlock(p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.CAVE_VINES).pushReaction(PushReaction.DESTROY));
    public static final Block HANGING_ROOTS = register("hanging_roots", p -> new Block(p), Properties.of().mapColor(MapColor.DIRT).replaceable().noCollision().instabreak().sound(SoundType.HANGING_ROOTS).offsetType(BlockBehaviour.OffsetType.XZ).ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block PALE_HANGING_MOSS = register("pale_hanging_moss", p -> new HangingMossBlock(p), Properties.of().ignitedByLava().mapColor(MapColor.COLOR_LIGHT_GRAY).noCollision().sound(SoundType.MOSS_CARPET).pushReaction(PushReaction.DESTROY));
    public static final Block LEAF_LITTER = register("leaf_litter", p -> new LeafLitterBlock(p), Properties.of().mapColor(MapColor.COLOR_BROWN).replaceable().noCollision().sound(SoundType.LEAF_LITTER).pushReaction(PushReaction.DESTROY));
    public static final Block MOSS_CARPET = register("moss_carpet", p -> new CarpetBlock(p), Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS_CARPET).pushReaction(PushReaction.DESTROY));
    public static final Block PALE_MOSS_CARPET = register("pale_moss_carpet", p -> new CarpetBlock(p), Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.1F).sound(SoundType.MOSS_CARPET).pushReaction(PushReaction.DESTROY));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", p -> new Block(p), Properties.of().mapColor(MapColor.PLANT).instabreak().sound(SoundType.AZALEA).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final Block SPORE_BLOSSOM = register("spore_blossom", p -> new Block(p), Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block SEAGRASS = register("seagrass", p -> new SeagrassBlock(p), Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    /**
     * Tall seagrass reuses SeagrassBlock here instead of vanilla's two-block tall seagrass, and
     * brain coral does too instead of a coral plant.
     */
    public static final Block TALL_SEAGRASS = register("tall_seagrass", p -> new SeagrassBlock(p), Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    public static final Block BRAIN_CORAL = register("brain_coral", p -> new SeagrassBlock(p), Properties.of().mapColor(MapColor.COLOR_PINK).noCollision().instabreak().pushReaction(PushReaction.DESTROY));
    public static final Block COBWEB = register("cobweb", p -> new WebBlock(p), Properties.of().mapColor(MapColor.WOOL).sound(SoundType.COBWEB).forceSolidOn().noCollision().requiresCorrectToolForDrops().strength(4.0F).pushReaction(PushReaction.DESTROY));
    public static final Block FIRE = register("fire", p -> new FireBlock(p), Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().instabreak().lightLevel(s -> 15).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY));
    public static final Block SOUL_FIRE = register("soul_fire", p -> new SoulFireBlock(p), Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).replaceable().noCollision().instabreak().lightLevel(s -> 10).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY));
    public static final Block CAMPFIRE = register("campfire", p -> new CampfireBlock(true, 1, p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion().ignitedByLava());
    public static final Block TORCH = register("torch", p -> new TorchBlock(p), Properties.of().noCollision().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY));
    /**
     * Lanterns are plain blocks here, with no hanging form and no need for support.
     */
    public static final Block LANTERN = register("lantern", p -> new Block(p), Properties.of().mapColor(MapColor.METAL).forceSolidOn().strength(3.5F).sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final Block WALL_TORCH = register("wall_torch", p -> new WallTorchBlock(p), Properties.of().noCollision().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY));
    public static final Block SOUL_TORCH = register("soul_torch", p -> new TorchBlock(p), Properties.of().noCollision().instabreak().lightLevel(s -> 10).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", p -> new WallTorchBlock(p), Properties.of().noCollision().instabreak().lightLevel(s -> 10).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY));
    public static final Block SOUL_LANTERN = register("soul_lantern", p -> new Block(p), Properties.of().mapColor(MapColor.METAL).forceSolidOn().strength(3.5F).sound(SoundType.LANTERN).lightLevel(s -> 10).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final Block CANDLE = register("candle", p -> new CandleBlock(p), Properties.of().mapColor(MapColor.SAND).noOcclusion().strength(0.1F).sound(SoundType.CANDLE).lightLevel(s -> s.getValue(CandleBlock.LIT) ? 3 * s.getValue(CandleBlock.CANDLES) : 0).pushReaction(PushReaction.DESTROY));
    public static final Block CHEST = register("chest", p -> new ChestBlock(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BARREL = register("barrel", p -> new BarrelBlock(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BEE_NEST = register("bee_nest", p -> new BeehiveBlock(p), Properties.of().mapColor(MapColor.COLOR_YELLOW).instrument(NoteBlockInstrument.BASS).strength(0.3F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block RED_BED = register("red_bed", p -> new BedBlock(DyeColor.RED, p), Properties.of().mapColor(MapColor.COLOR_RED).sound(SoundType.WOOD).strength(0.2F).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block WHITE_BED = register("white_bed", p -> new BedBlock(DyeColor.WHITE, p), Properties.of().mapColor(MapColor.SNOW).sound(SoundType.WOOD).strength(0.2F).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final Block SNOW = register("snow", p -> new SnowLayerBlock(p), Properties.of().mapColor(MapColor.SNOW).replaceable().forceSolidOff().randomTicks().strength(0.1F).requiresCorrectToolForDrops().sound(SoundType.SNOW).pushReaction(PushReaction.DESTROY));
    /**
     * A plain block, so the empty cauldron never fills from rain or dripstone as vanilla's does.
     */
    public static final Block CAULDRON = register("cauldron", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F).noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", p -> new LayeredCauldronBlock(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F).noOcclusion());
    public static final Block LIGHT = register("light", p -> new LightBlock(p), Properties.of().replaceable().strength(-1.0F, 3600000.8F).mapColor(MapColor.NONE).noLootTable().noOcclusion().lightLevel(s -> s.getValue(LightBlock.LEVEL)));
    public static final Block BUBBLE_COLUMN = register("bubble_column", p -> new BubbleColumnBlock(p), Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().noLootTable().pushReaction(PushReaction.DESTROY).liquid());
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", p -> new PointedDripstoneBlock(p), Properties.of().mapColor(MapColor.TERRACOTTA_BROWN).forceSolidOn().instrument(NoteBlockInstrument.BASEDRUM).noOcclusion().sound(SoundType.DRIPSTONE_BLOCK).randomTicks().strength(1.5F, 3.0F).dynamicShape().offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", p -> new WitherSkullBlock(p), Properties.of().instrument(NoteBlockInstrument.SKELETON).strength(1.0F).pushReaction(PushReaction.DESTROY));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", p -> new EnchantingTableBlock(p), Properties.of().mapColor(MapColor.COLOR_RED).instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops().lightLevel(s -> 7).strength(5.0F, 1200.0F));
    public static final Block BEACON = register("beacon", p -> new Block(p), Properties.of().mapColor(MapColor.DIAMOND).strength(3.0F).lightLevel(s -> 15).noOcclusion());
    public static final Block CONDUIT = register("conduit", p -> new Block(p), Properties.of().mapColor(MapColor.DIAMOND).strength(3.0F).lightLevel(s -> 15).noOcclusion());
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", p -> new BrushableBlock(GRAVEL, SoundEvents.BRUSH_GRAVEL, SoundEvents.BRUSH_GRAVEL_COMPLETED, p), Properties.of().mapColor(MapColor.STONE).strength(0.25F).sound(SoundType.SUSPICIOUS_GRAVEL).pushReaction(PushReaction.DESTROY));
    /**
     * A plain block; vanilla's ladder is thin, faces a direction and needs a wall behind it.
     */
    public static final Block LADDER = register("ladder", p -> new Block(p), Properties.of().forceSolidOff().strength(0.4F).sound(SoundType.LADDER).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", p -> new Block(p), Properties.of().noCollision().sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY));
    /**
     * A plain block with no shape states; vanilla rails bend and slope to join neighbouring track.
     */
    public static final Block RAIL = register("rail", p -> new Block(p), Properties.of().noCollision().strength(0.7F).sound(SoundType.METAL));
    /**
     * Vanilla composter strength is 0.6.
     */
    public static final Block COMPOSTER = register("composter", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block LOOM = register("loom", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block FLETCHING_TABLE = register("fletching_table", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block LECTERN = register("lectern", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SMITHING_TABLE = register("smithing_table", p -> new Block(p), Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * Vanilla brewing stands break at strength 0.5 and give light level 1.
     */
    public static final Block BREWING_STAND = register("brewing_stand", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());
    /**
     * Blast furnace and smoker never give light here; vanilla gives them level 13 while lit.
     */
    public static final Block BLAST_FURNACE = register("blast_furnace", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());
    public static final Block SMOKER = register("smoker", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());
    public static final Block STONECUTTER = register("stonecutter", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());
    /**
     * Vanilla grindstone strength is 2.0 with resistance 6.0.
     */
    public static final Block GRINDSTONE = register("grindstone", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());
    /**
     * Vanilla bells and spawners both have strength 5.0.
     */
    public static final Block BELL = register("bell", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());
    public static final Block SPAWNER = register("spawner", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());
    /**
     * A plain block here; vanilla mangrove roots can hold water.
     */
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", p -> new Block(p), Properties.of().mapColor(MapColor.PODZOL).instrument(NoteBlockInstrument.BASS).strength(0.7F).sound(SoundType.MANGROVE_ROOTS).noOcclusion().isSuffocating((s, l, pos) -> false).isViewBlocking((s, l, pos) -> false).ignitedByLava());
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", p -> new RotatedPillarBlock(p), Properties.of().mapColor(MapColor.PODZOL).strength(0.7F).sound(SoundType.MANGROVE_ROOTS));
    public static final Block STRUCTURE_BLOCK = register("structure_block", p -> new Block(p), Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).requiresCorrectToolForDrops().strength(-1.0F, 3600000.0F).noLootTable());
    /**
     * Vanilla trial spawners have strength 50.
     */
    public static final Block TRIAL_SPAWNER = register("trial_spawner", p -> new Block(p), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).noOcclusion());

    static {
        FireBlock fire = (FireBlock) FIRE;
        // How readily vanilla blocks catch fire and burn away (encouragement, flammability).
        for (Block b : new Block[] {OAK_PLANKS, SPRUCE_PLANKS, SPRUCE_SLAB, SPRUCE_STAIRS, OAK_FENCE, SPRUCE_FENCE, OAK_FENCE_GATE, SPRUCE_FENCE_GATE}) fire.setFlammable(b, 5, 20);
        // Pale oak, cherry and mangrove logs are left out of this list, so fire never burns them
        // here; vanilla rates them 5 and 5 like the other logs.
        for (Block b : new Block[] {OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, OAK_WOOD, SPRUCE_WOOD, BIRCH_WOOD,
                DARK_OAK_WOOD, PALE_OAK_WOOD, STRIPPED_OAK_LOG, STRIPPED_SPRUCE_LOG, STRIPPED_BIRCH_LOG, STRIPPED_SPRUCE_WOOD}) fire.setFlammable(b, 5, 5);
        // Pale oak leaves are left out here, so they never burn; vanilla gives them 30 and 60.
        for (Block b : new Block[] {OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES}) fire.setFlammable(b, 30, 60);
        for (Block b : new Block[] {SHORT_GRASS, FERN, DEAD_BUSH, BUSH, SHORT_DRY_GRASS, TALL_GRASS, LARGE_FERN, SUNFLOWER, LILAC, ROSE_BUSH, PEONY,
                POPPY, OXEYE_DAISY, WITHER_ROSE, SWEET_BERRY_BUSH, FIREFLY_BUSH}) fire.setFlammable(b, 60, 100);
        for (Block b : new Block[] {VINE, CAVE_VINES, CAVE_VINES_PLANT, HANGING_ROOTS, PALE_HANGING_MOSS, LEAF_LITTER, MOSS_CARPET, GLOW_LICHEN}) fire.setFlammable(b, 15, 100);
        fire.setFlammable(BOOKSHELF, 30, 20);
        fire.setFlammable(HAY_BLOCK, 60, 20);
        fire.setFlammable(DRIED_KELP_BLOCK, 30, 60);
        fire.setFlammable(BEE_NEST, 30, 20);
        fire.setFlammable(MOSS_BLOCK, 5, 100);
    }

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = factory.apply(properties.setId(key));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }

    /** A vanilla sapling's grower: the configured feature of the same name. */
    private static TreeGrower grower(String name) {
        // Only the plain tree is set. Vanilla's oak also has a ten percent fancy-oak chance and
        // bee-nest variants, its spruce a two-by-two mega form and its birch a bee-nest variant.
        return new TreeGrower(name, Optional.empty(),
                Optional.of(ResourceKey.create(Registries.CONFIGURED_FEATURE, Identifier.withDefaultNamespace(name))), Optional.empty());
    }
}
