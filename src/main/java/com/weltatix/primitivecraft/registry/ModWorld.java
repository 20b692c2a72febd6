/*
 * Declares the world content of the Ice Age: ground blocks, plants, flowers, items, worldgen
 * features, a biome source, codecs for biome modifiers and config conditions, and keys for tags
 * and biomes. Java runs the static initializers in the order they appear, so each flower() call
 * fills FLOWERS before the static block turns FLOWERS and the plain blocks into the ordered
 * BLOCK_ITEMS map. That map then feeds fillCreativeTab. register() attaches every deferred
 * register to the mod bus and adds the game-bus listeners. On the game side, hotSpringBath calls
 * bathe every 40 ticks, and bathe uses inHotSpring to look for travertine beneath the player.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.CloudberryBushBlock;
import com.weltatix.primitivecraft.block.IceAgePlantBlock;
import com.weltatix.primitivecraft.block.ManeaterBlock;
import com.weltatix.primitivecraft.block.TarBlock;
import com.weltatix.primitivecraft.block.TravertineBlock;
import com.weltatix.primitivecraft.command.WorldShowcaseCommand;
import com.weltatix.primitivecraft.config.WorldConfig;
import com.weltatix.primitivecraft.gametest.WorldGameTests;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.item.PanningTrayItem;
import com.weltatix.primitivecraft.world.ConfigCondition;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.ReinterpretBiomeModifier;
import com.weltatix.primitivecraft.world.feature.BoulderFeature;
import com.weltatix.primitivecraft.world.feature.ChalkBedFeature;
import com.weltatix.primitivecraft.world.feature.IceAgeSurfaceFeature;
import com.weltatix.primitivecraft.world.feature.LandformFeatures;
import com.weltatix.primitivecraft.world.feature.ObsidianOutcropFeature;
import com.weltatix.primitivecraft.world.feature.PingoFeature;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The natural world of the Ice Age: ground blocks, grasses, lichens and late-Ice-Age flowers. */
public final class ModWorld {

    /**
     * Every deferred register here uses the same "primitivecraft" namespace. Entries are only
     * created once register() attaches the register to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    /**
     * Holds the feature types only; which configured features use them and where they are placed
     * is left to data.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "primitivecraft");
    /** Conditions that gate data on the config. */
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");

    /**
     * The registered values are codecs that already exist, so each supplier just returns a static
     * CODEC constant.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<ReinterpretBiomeModifier>>
            REINTERPRET = BIOME_MODIFIERS.register("reinterpret", () -> ReinterpretBiomeModifier.CODEC);

    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<ConfigCondition>>
            CONFIG_CONDITION = CONDITIONS.register("config", () -> ConfigCondition.CODEC);

    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<IceAgeBiomeSource>>
            ICE_AGE_SOURCE = BIOME_SOURCES.register("ice_age", () -> IceAgeBiomeSource.CODEC);

    /**
     * ICE_AGE_SURFACE and BOULDER read their own Config codecs. The other features use
     * NoneFeatureConfiguration, so their data entries carry no settings.
     */
    public static final DeferredHolder<Feature<?>, IceAgeSurfaceFeature> ICE_AGE_SURFACE = FEATURES.register(
            "ice_age_surface", () -> new IceAgeSurfaceFeature(IceAgeSurfaceFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, BoulderFeature> BOULDER = FEATURES.register(
            "boulder", () -> new BoulderFeature(BoulderFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, ObsidianOutcropFeature> OBSIDIAN_OUTCROP = FEATURES.register(
            "obsidian_outcrop", () -> new ObsidianOutcropFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, PingoFeature> PINGO = FEATURES.register(
            "pingo", () -> new PingoFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, ChalkBedFeature> CHALK_BED = FEATURES.register(
            "chalk_bed", () -> new ChalkBedFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, LandformFeatures.TarPit> TAR_PIT = FEATURES.register(
            "tar_pit", () -> new LandformFeatures.TarPit(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, LandformFeatures.HotSpring> HOT_SPRING = FEATURES.register(
            "hot_spring", () -> new LandformFeatures.HotSpring(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, LandformFeatures.Moraine> MORAINE = FEATURES.register(
            "moraine", () -> new LandformFeatures.Moraine(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, LandformFeatures.BoneField> BONE_FIELD = FEATURES.register(
            "bone_field", () -> new LandformFeatures.BoneField(NoneFeatureConfiguration.CODEC));

    /**
     * Only a key is built here; the configured feature it names comes from data. Both this key and
     * larch_giant are resolved by LARCH_GROWER when a sapling grows.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> LARCH_TREE = ResourceKey.create(
            Registries.CONFIGURED_FEATURE, PrimitiveCraft.id("larch"));

    /**
     * The TreeGrower arguments are the name, the mega tree used when saplings stand in a 2x2
     * square, the single tree, and an empty flowering variant.
     */
    public static final TreeGrower LARCH_GROWER = new TreeGrower(
            "primitivecraft_larch",
            Optional.of(ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id("larch_giant"))),
            Optional.of(LARCH_TREE),
            Optional.empty());

    /**
     * With one argument, strength sets the break time and the explosion resistance to the same
     * value, so loess gets 0.6 for both.
     */
    public static final DeferredBlock<Block> LOESS = BLOCKS.registerSimpleBlock("loess",
            p -> p.mapColor(MapColor.SAND).strength(0.6F).sound(SoundType.GRAVEL));
    public static final DeferredBlock<Block> PERMAFROST = BLOCKS.registerSimpleBlock("permafrost",
            p -> p.mapColor(MapColor.TERRACOTTA_GRAY).strength(1.2F).sound(SoundType.ROOTED_DIRT));
    public static final DeferredBlock<Block> PEAT = BLOCKS.registerSimpleBlock("peat",
            p -> p.mapColor(MapColor.TERRACOTTA_BROWN).strength(0.5F).sound(SoundType.MUD));
    /**
     * requiresCorrectToolForDrops means chalk drops nothing when it is broken without the matching
     * tool.
     */
    public static final DeferredBlock<Block> CHALK = BLOCKS.registerSimpleBlock("chalk",
            p -> p.mapColor(MapColor.QUARTZ).requiresCorrectToolForDrops().strength(0.8F).sound(SoundType.CALCITE));

    /**
     * DropExperienceBlock gives a random amount of experience from the inclusive range 0 to 1 when
     * it is mined.
     */
    public static final DeferredBlock<DropExperienceBlock> FLINT_NODULES = BLOCKS.registerBlock("flint_nodules",
            p -> new DropExperienceBlock(UniformInt.of(0, 1), p),
            p -> p.mapColor(MapColor.QUARTZ).requiresCorrectToolForDrops().strength(1.0F).sound(SoundType.CALCITE));

    /**
     * noOcclusion stops tar from hiding the faces of its neighbours, and ignitedByLava lets nearby
     * lava set it alight.
     */
    public static final DeferredBlock<TarBlock> TAR = BLOCKS.registerBlock("tar", TarBlock::new,
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(0.6F).sound(SoundType.HONEY_BLOCK)
                    .ignitedByLava().noOcclusion());

    /**
     * The two arguments to strength set a break time of 1.5 and a blast resistance of 6.0.
     * randomTicks turns on random ticks for TravertineBlock.
     */
    public static final DeferredBlock<TravertineBlock> TRAVERTINE = BLOCKS.registerBlock("travertine",
            TravertineBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_WHITE).requiresCorrectToolForDrops()
                    .strength(1.5F, 6.0F).sound(SoundType.CALCITE).randomTicks());

    /**
     * Built with grass(), so each grass can be replaced when placing, has no collision, breaks at
     * once and is destroyed by pistons.
     */
    public static final DeferredBlock<IceAgePlantBlock> STEPPE_GRASS =
            BLOCKS.registerBlock("steppe_grass", IceAgePlantBlock::new,
                    p -> grass(p, MapColor.COLOR_YELLOW));
    public static final DeferredBlock<IceAgePlantBlock> SEDGE =
            BLOCKS.registerBlock("sedge", IceAgePlantBlock::new,
                    p -> grass(p, MapColor.PLANT));
    /**
     * grass() sets the XYZ offset, and the later call replaces it with XZ. The tall grass is
     * therefore jittered only sideways, not up and down.
     */
    public static final DeferredBlock<DoublePlantBlock> FEATHER_GRASS =
            BLOCKS.registerBlock("feather_grass", DoublePlantBlock::new,
                    p -> grass(p, MapColor.COLOR_YELLOW).offsetType(BlockBehaviour.OffsetType.XZ));
    /**
     * Lichen uses the IceAgePlantBlock.Lichen subclass. The field is typed as the base class, so
     * callers see only IceAgePlantBlock.
     */
    public static final DeferredBlock<IceAgePlantBlock> REINDEER_LICHEN =
            BLOCKS.registerBlock("reindeer_lichen", IceAgePlantBlock.Lichen::new,
                    p -> p.mapColor(MapColor.COLOR_LIGHT_GRAY).noCollision().instabreak()
                            .sound(SoundType.MOSS_CARPET).offsetType(BlockBehaviour.OffsetType.XZ)
                            .ignitedByLava().pushReaction(PushReaction.DESTROY));
    public static final DeferredBlock<IceAgePlantBlock> DWARF_WILLOW =
            BLOCKS.registerBlock("dwarf_willow", IceAgePlantBlock::new,
                    p -> p.mapColor(MapColor.PLANT).noCollision().instabreak()
                            .sound(SoundType.AZALEA).offsetType(BlockBehaviour.OffsetType.XZ)
                            .ignitedByLava().pushReaction(PushReaction.DESTROY));

    /** Every flower block, keyed by name; their item forms are registered from this. */
    public static final Map<String, DeferredBlock<FlowerBlock>> FLOWERS = new LinkedHashMap<>();

    /**
     * The float is the effect's length in seconds as passed to FlowerBlock; cottongrass, for
     * example, carries Weakness for 7 seconds. The order of these calls sets the order of FLOWERS,
     * and so the order of the flowers in the creative tab.
     */
    public static final DeferredBlock<FlowerBlock> COTTONGRASS =
            flower("cottongrass", MobEffects.WEAKNESS, 7.0F);
    public static final DeferredBlock<FlowerBlock> ARCTIC_POPPY =
            flower("arctic_poppy", MobEffects.SATURATION, 0.35F);
    public static final DeferredBlock<FlowerBlock> FIREWEED =
            flower("fireweed", MobEffects.FIRE_RESISTANCE, 3.0F);
    public static final DeferredBlock<FlowerBlock> PASQUEFLOWER =
            flower("pasqueflower", MobEffects.NIGHT_VISION, 5.0F);
    public static final DeferredBlock<FlowerBlock> WOAD =
            flower("woad", MobEffects.BLINDNESS, 8.0F);
    public static final DeferredBlock<FlowerBlock> MADDER =
            flower("madder", MobEffects.JUMP_BOOST, 5.0F);
    public static final DeferredBlock<FlowerBlock> YARROW =
            flower("yarrow", MobEffects.REGENERATION, 7.0F);

    /**
     * The bush has no item of its own in BLOCK_ITEMS; the CLOUDBERRIES item places it.
     */
    public static final DeferredBlock<CloudberryBushBlock> CLOUDBERRY_BUSH =
            BLOCKS.registerBlock("cloudberry_bush", CloudberryBushBlock::new,
                    p -> p.mapColor(MapColor.PLANT).randomTicks().noCollision()
                            .sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY));
    /**
     * The four lambdas that return false stop mobs from spawning on the needles and keep them from
     * suffocating, blocking the view or conducting redstone, much as vanilla leaves do. The 0.0F
     * is passed to UntintedParticleLeavesBlock together with the pale oak leaf particle.
     */
    public static final DeferredBlock<UntintedParticleLeavesBlock> LARCH_NEEDLES =
            BLOCKS.registerBlock("larch_needles",
                    p -> new UntintedParticleLeavesBlock(0.0F, ParticleTypes.PALE_OAK_LEAVES, p),
                    p -> p.mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
                            .sound(SoundType.GRASS).noOcclusion()
                            .isValidSpawn((s, l, pos, e) -> false)
                            .isSuffocating((s, l, pos) -> false)
                            .isViewBlocking((s, l, pos) -> false)
                            .ignitedByLava().pushReaction(PushReaction.DESTROY)
                            .isRedstoneConductor((s, l, pos) -> false));
    /**
     * Grows through LARCH_GROWER, so it depends on the larch and larch_giant configured features
     * being present in data.
     */
    public static final DeferredBlock<SaplingBlock> LARCH_SAPLING =
            BLOCKS.registerBlock("larch_sapling", p -> new SaplingBlock(LARCH_GROWER, p),
                    p -> p.mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak()
                            .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));
    /**
     * Like the bush, the maneater gets its item through MANEATER_SPROUT and not through
     * BLOCK_ITEMS.
     */
    public static final DeferredBlock<ManeaterBlock> MANEATER =
            BLOCKS.registerBlock("maneater", ManeaterBlock::new,
                    p -> p.mapColor(MapColor.TERRACOTTA_BROWN).strength(1.0F).randomTicks()
                            .sound(SoundType.WOOD).noOcclusion()
                            .pushReaction(PushReaction.DESTROY));

    /** Every block's item form, keyed by the block's path; all of them go in the creative tab. */
    public static final Map<String, DeferredItem<? extends Item>> BLOCK_ITEMS = new LinkedHashMap<>();

    static {
        // These 13 blocks each get an item named after the block path. Feather grass and the
        // flowers follow in their own steps, so BLOCK_ITEMS ends with 21 entries in this order.
        List<DeferredBlock<?>> plainItems = List.of(LOESS, PERMAFROST, PEAT, CHALK,
                FLINT_NODULES, STEPPE_GRASS, SEDGE, REINDEER_LICHEN,
                DWARF_WILLOW, LARCH_NEEDLES, LARCH_SAPLING, TAR, TRAVERTINE);
        // The loop variable is new on each pass, so every factory lambda keeps its own block.
        // get() runs only when the item is built, because the block does not exist yet while the
        // class loads.
        for (DeferredBlock<?> b : plainItems) {
            // Lichen, tar and travertine get items that carry a description.
            Function<Item.Properties, BlockItem> make = (b == REINDEER_LICHEN || b == TAR || b == TRAVERTINE)
                    ? p -> new DescribedBlockItem((Block) b.get(), p)
                    : p -> new BlockItem((Block) b.get(), p);
            // For example, LOESS has the path "loess", which becomes both the map key and the item
            // name. useBlockDescriptionPrefix lets the item use the block's translation key.
            BLOCK_ITEMS.put(b.getId().getPath(), ITEMS.registerItem(b.getId().getPath(),
                    make, p -> p.useBlockDescriptionPrefix()));
        }
        // Feather grass is a two-block plant, so it uses DoubleHighBlockItem, which places both
        // halves.
        BLOCK_ITEMS.put("feather_grass", ITEMS.registerItem("feather_grass",
                p -> new DoubleHighBlockItem(FEATHER_GRASS.get(), p), p -> p.useBlockDescriptionPrefix()));
        // This runs after all seven flower() calls, because the static block comes after them in
        // the file. Only yarrow gets a DescribedBlockItem.
        FLOWERS.forEach((name, holder) -> BLOCK_ITEMS.put(name, ITEMS.registerItem(name,
                p -> name.equals("yarrow") ? new DescribedBlockItem(holder.get(), p)
                        : new BlockItem(holder.get(), p),
                p -> p.useBlockDescriptionPrefix())));
    }

    /**
     * This is a BlockItem that places the cloudberry bush, yet it uses the item translation prefix
     * and gives 2 food points with a 0.1 saturation modifier.
     */
    public static final DeferredItem<BlockItem> CLOUDBERRIES =
            ITEMS.registerItem("cloudberries", p -> new BlockItem(CLOUDBERRY_BUSH.get(), p),
                    p -> p.useItemDescriptionPrefix().food(
                            new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build()));
    public static final DeferredItem<DescribedBlockItem> MANEATER_SPROUT =
            ITEMS.registerItem("maneater_sprout",
                    p -> new DescribedBlockItem(MANEATER.get(), p),
                    p -> p.useItemDescriptionPrefix());

    /**
     * durability(192) lets the tray take 192 uses before it breaks, and it also limits the stack
     * to one.
     */
    public static final DeferredItem<PanningTrayItem> PANNING_TRAY =
            ITEMS.registerItem("panning_tray", PanningTrayItem::new, p -> p.durability(192));

    public static final DeferredItem<Item> ASPHALT = ITEMS.registerSimpleItem("asphalt");

    /**
     * These only create tag keys; the entries of each tag come from data packs.
     */
    public static final TagKey<Block> PANNABLE = blockTag("pannable");
    public static final TagKey<Block> MANEATER_GROWS_ON = blockTag("maneater_grows_on");
    public static final TagKey<Item> MANEATER_FOOD = itemTag("maneater_food");
    public static final TagKey<Item> TINDER = itemTag("tinder");
    public static final TagKey<Item> MEDICINAL_HERBS = itemTag("medicinal_herbs");

    private static TagKey<Block> blockTag(String path) {
        return TagKey.create(Registries.BLOCK, PrimitiveCraft.id(path));
    }

    private static TagKey<Item> itemTag(String path) {
        return TagKey.create(Registries.ITEM, PrimitiveCraft.id(path));
    }

    /**
     * Biome tag keys, which data resolves at runtime in the same way as the block and item tags.
     */
    public static final TagKey<Biome> IS_MAMMOTH_STEPPE = biomeTag("is_mammoth_steppe");
    public static final TagKey<Biome> IS_TUNDRA = biomeTag("is_tundra");
    public static final TagKey<Biome> IS_GLACIAL = biomeTag("is_glacial");
    public static final TagKey<Biome> IS_BOREAL_FOREST = biomeTag("is_boreal_forest");
    public static final TagKey<Biome> IS_COLD_WETLAND = biomeTag("is_cold_wetland");
    public static final TagKey<Biome> IS_ICE_AGE = biomeTag("is_ice_age");

    /**
     * Keys for data-driven biomes. Only a key is built here; the biome itself is defined in data.
     */
    public static final ResourceKey<Biome> MAMMOTH_STEPPE = biome("mammoth_steppe");
    public static final ResourceKey<Biome> LOESS_BLUFFS = biome("loess_bluffs");
    public static final ResourceKey<Biome> LICHEN_TUNDRA = biome("lichen_tundra");
    public static final ResourceKey<Biome> BOREAL_GROVE = biome("boreal_grove");
    public static final ResourceKey<Biome> COLD_BOG = biome("cold_bog");
    public static final ResourceKey<Biome> GLACIER = biome("glacier");
    public static final ResourceKey<Biome> MELTWATER_RIVER = biome("meltwater_river");
    public static final ResourceKey<Biome> SHINGLE_SHORE = biome("shingle_shore");

    /** The Ice Age surface biomes. */
    public static final List<ResourceKey<Biome>> BIOMES = List.of(
            MAMMOTH_STEPPE, LOESS_BLUFFS, LICHEN_TUNDRA, BOREAL_GROVE,
            COLD_BOG, GLACIER, MELTWATER_RIVER, SHINGLE_SHORE);

    private static TagKey<Biome> biomeTag(String path) {
        return TagKey.create(Registries.BIOME, PrimitiveCraft.id(path));
    }

    private static ResourceKey<Biome> biome(String path) {
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(path));
    }

    // Underground layer biomes, kept apart from the surface biomes.
    public static final ResourceKey<Biome> ROOT_HOLLOWS = biome("root_hollows");
    /**
     * These layer keys are kept out of BIOMES, so code that loops over the surface biomes never
     * touches them.
     */
    public static final ResourceKey<Biome> DEN_WARRENS = biome("den_warrens");
    public static final ResourceKey<Biome> ANCESTRAL_DEPTHS = biome("ancestral_depths");

    public static final TagKey<Biome> IS_ROOT_HOLLOWS = biomeTag("is_root_hollows");
    public static final TagKey<Biome> IS_DEN_WARRENS = biomeTag("is_den_warrens");
    public static final TagKey<Biome> IS_ANCESTRAL_DEPTHS = biomeTag("is_ancestral_depths");

    /**
     * Lists the underground biomes apart from the surface BIOMES list.
     */
    public static final List<ResourceKey<Biome>> LAYER_BIOMES =
            List.of(ROOT_HOLLOWS, DEN_WARRENS, ANCESTRAL_DEPTHS);

    /** Any Ice Age underground biome. */
    public static final TagKey<Biome> IS_ICE_AGE_UNDERGROUND =
            biomeTag("is_ice_age_underground");

    /**
     * The class is only a holder for static registrations and is never instantiated.
     */
    private ModWorld() {}

    /**
     * Applies the shared grass settings, returning the same builder so callers can chain more
     * calls that override earlier ones.
     */
    private static BlockBehaviour.Properties grass(BlockBehaviour.Properties p, MapColor color) {
        return p.mapColor(color).replaceable().noCollision().instabreak().sound(SoundType.GRASS)
                .offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava()
                .pushReaction(PushReaction.DESTROY);
    }

    /**
     * Registers a flower and records it in FLOWERS under the same name. FLOWERS must be declared
     * above every call to this method, or the put would hit a null map while the class loads.
     */
    private static DeferredBlock<FlowerBlock> flower(String name, Holder<MobEffect> effect, float seconds) {
        DeferredBlock<FlowerBlock> block = BLOCKS.registerBlock(name,
                p -> new FlowerBlock(effect, seconds, p),
                p -> p.mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)
                        .offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));
        FLOWERS.put(name, block);
        return block;
    }

    /**
     * Must run while the mod is being built, before the registry events fire. If a register is
     * left unattached, its entries are never created and the matching get() calls fail.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        BIOME_SOURCES.register(modEventBus);
        BIOME_MODIFIERS.register(modEventBus);
        CONDITIONS.register(modEventBus);
        WorldConfig.register();
        // Hot springs warm and heal the living — gated by WorldConfig.HOT_SPRINGS_HEAL.
        NeoForge.EVENT_BUS.addListener(ModWorld::hotSpringBath);
        // Gametest bootstrap runs first, and its test registration listener is then added to the
        // mod bus.
        WorldGameTests.bootstrap();
        modEventBus.addListener(WorldGameTests::registerTests);
        // The creative tab event fires on the mod bus, while the tick and command listeners go on
        // NeoForge.EVENT_BUS.
        modEventBus.addListener(ModWorld::fillCreativeTab);
        NeoForge.EVENT_BUS.addListener(WorldShowcaseCommand::register);
    }

    /**
     * Adds the four standalone items first and then every BLOCK_ITEMS entry, in insertion order.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each creative tab, so every tab except ModItems.TAB is skipped.
        if (!event.getTabKey().equals(ModItems.TAB.getKey()))
            return;
        event.accept(PANNING_TRAY);
        event.accept(MANEATER_SPROUT);
        event.accept(CLOUDBERRIES);
        event.accept(ASPHALT);
        BLOCK_ITEMS.values().forEach(item -> event.accept(item.get()));
    }

    /** Every 40 ticks, lets a server-side player bathe in a hot spring. */
    private static void hotSpringBath(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Player ticks fire on both sides; skipping the client keeps healing on the server.
        // tickCount is kept per player, so a player at tick 0, 40, 80 and so on bathes, which is
        // about every two seconds at 20 ticks per second.
        if (player.level().isClientSide() || player.tickCount % 40 != 0) return;
        bathe(player);
    }

    /** Heals and thaws a player standing in hot-spring water, if bathing in hot springs is enabled. */
    public static boolean bathe(Player player) {
        // The checks run from cheapest to dearest, so the scan over 100 blocks only runs for a
        // player who is already standing in water.
        if (!WorldConfig.on(WorldConfig.HOT_SPRINGS_HEAL)) return false;
        // Reads the fluid at the player's block position, meaning the block at their feet. Any
        // water counts, including waterlogged blocks.
        if (!player.level().getFluidState(player.blockPosition())
                .is(FluidTags.WATER)) return false;
        if (!inHotSpring(player.level(), player.blockPosition())) return false;
        // Each bath heals one health point, which is half a heart, and sets the frozen ticks to
        // zero, thawing the player out of powder-snow freezing.
        player.heal(1.0F);
        player.setTicksFrozen(0);
        return true;
    }

    /** True if travertine lies within two blocks sideways and up to three blocks below. */
    public static boolean inHotSpring(Level level,
            BlockPos at) {
        // The corners span x and z from -2 to +2 and y from -3 to 0, a box of 5 by 4 by 5, or 100
        // positions. For a player at (10, 64, 10), it covers x 8 to 12, y 61 to 64 and z 8 to 12.
        for (BlockPos p : BlockPos.betweenClosed(
                at.offset(-2, -3, -2), at.offset(2, 0, 2))) {
            // betweenClosed hands out one reused mutable position, so p is only read here and
            // never stored. The loop stops at the first travertine it finds.
            if (level.getBlockState(p).is(TRAVERTINE.get())) return true;
        }
        // Reached only when none of the 100 positions holds travertine.
        return false;
    }
}
