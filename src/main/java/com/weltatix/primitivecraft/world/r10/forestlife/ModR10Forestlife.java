/*
 * Registers the forest-life content (a liana and a nest block with their items, two world
 * features, a placement filter type, three particles and three animals with spawn eggs) on
 * deferred registers, and declares the "forestlife" config lane whose flags switch each part. The
 * static fields fill the registers when the class loads, but nothing reaches the game until
 * register(modBus) hands each register to the mod bus and adds the event listeners. After that,
 * the bus events add fire odds, entity attributes, spawn placement rules and creative-tab entries.
 * The animal classes read the food tags declared here.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Forest Life - forest floor and tree details, jungle lianas, forest ambience and three
 * forest animals, each part switched by a flag of the {@code forestlife} config lane:
 *
 * <ul>
 *   <li>{@code floorLife} - fallen logs, mushrooms, understory shrubs and
 *       {@link ForestGameTrailFeature game trails}.</li>
 *   <li>{@code treeLife} - {@link ForestTreeLifeFeature tree features}: lichen, bird's nests,
 *       wild bee nests, rubbing trees.</li>
 *   <li>{@code jungleVines} - {@link GnetumLianaBlock gnetum lianas} in place of vanilla vines
 *       in surface jungles and mangroves.</li>
 *   <li>{@code ambience} - client only: particles and sounds of the forest air.</li>
 * </ul>
 */
public final class ModR10Forestlife {

    /**
     * Each register only collects suppliers while the static fields below are created. The game
     * sees them only after register(modBus) passes the register to the bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "primitivecraft");

    /**
     * The lane is registered first in register(modBus), and each flag below is declared on it.
     */
    public static final R10Config.Lane CONFIG = R10Config.lane("forestlife");

    /**
     * Flags come back as BooleanSupplier, so code that checks a switch asks for the value when it
     * needs it. The string arguments are the flag's description text.
     */
    public static final BooleanSupplier FLOOR_LIFE = CONFIG.flag("floorLife",
            "Forests: fallen logs with moss, mushrooms and bracket fungi, an understory shrub layer, game trails with gnawed bones.");
    public static final BooleanSupplier TREE_LIFE = CONFIG.flag("treeLife",
            "Forests: old man's beard lichen hanging from conifer and old-birch crowns, bird's nests, wild bee nests, rubbing trees.");
    public static final BooleanSupplier JUNGLE_VINES = CONFIG.flag("jungleVines",
            "Surface jungles and mangroves: vanilla's endless vines are replaced by Gnetum lianas that hang from crowns only and",
            "never grow longer than five blocks, so clearings stay open. Off: vanilla vines come back (cave vines are not touched).");
    public static final BooleanSupplier AMBIENCE = CONFIG.flag("ambience",
            "Client: the forests' air: fireflies at dusk, pollen, seed fluff and dust in the sunbeams, birdsong by day,",
            "woodpecker drumming, insect hum, crickets and frogs at night.");

    /**
     * Marked volatile so a write on one thread is seen by reads on other threads without a lock;
     * nothing in this file reads or writes it.
     */
    public static volatile boolean benchOff = false;

    // ===== Content =====
    public static final DeferredHolder<Feature<?>, ForestTreeLifeFeature> TREE_LIFE_FEATURE =
            FEATURES.register("forestlife_tree_life",
                    () -> new ForestTreeLifeFeature(ForestTreeLifeFeature.Config.CODEC));

    /**
     * Both features are built with their own Config codec, so any data that places them is decoded
     * through that codec.
     */
    public static final DeferredHolder<Feature<?>, ForestGameTrailFeature> GAME_TRAIL_FEATURE =
            FEATURES.register("forestlife_game_trail",
                    () -> new ForestGameTrailFeature(ForestGameTrailFeature.Config.CODEC));

    // ===== Placement =====

    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<ForestlifeSwitchFilter>> SWITCH =
            PLACEMENTS.register("forestlife_switch", () -> () -> ForestlifeSwitchFilter.CODEC);

    // ===== Blocks / items =====
    public static final DeferredBlock<GnetumLianaBlock> GNETUM_LIANA =
            BLOCKS.registerBlock("gnetum_liana", GnetumLianaBlock::new,
                    () -> BlockBehaviour.Properties.ofFullCopy(Blocks.VINE).mapColor(MapColor.PLANT));

    /**
     * A strength of 0.3 makes the nest break quickly. noOcclusion keeps the faces of neighbouring
     * blocks rendered, DESTROY makes pistons break it instead of pushing it, and ignitedByLava
     * lets nearby lava set it alight.
     */
    public static final DeferredBlock<ForestNestBlock> BIRD_NEST =
            BLOCKS.registerBlock("forestlife_bird_nest", ForestNestBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(0.3F)
                            .sound(SoundType.AZALEA_LEAVES)
                            .noOcclusion()
                            .instrument(NoteBlockInstrument.BASS)
                            .pushReaction(PushReaction.DESTROY)
                            .ignitedByLava());

    /**
     * GNETUM_LIANA.get() runs inside the factory, only when the item is built, so the block must
     * already be registered by then. useBlockDescriptionPrefix gives the item the block's
     * translation key.
     */
    public static final DeferredItem<BlockItem> GNETUM_LIANA_ITEM =
            ITEMS.registerItem("gnetum_liana",
                    properties -> new BlockItem(GNETUM_LIANA.get(), properties),
                    properties -> properties.useBlockDescriptionPrefix());

    /**
     * Built the same way as the liana item, and it needs BIRD_NEST registered first.
     */
    public static final DeferredItem<BlockItem> BIRD_NEST_ITEM =
            ITEMS.registerItem("forestlife_bird_nest",
                    properties -> new BlockItem(BIRD_NEST.get(), properties),
                    properties -> properties.useBlockDescriptionPrefix());

    // ===== Particles =====
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> POLLEN =
            PARTICLES.register("forestlife_pollen", () -> new SimpleParticleType(false));

    /**
     * Passing false leaves these particles subject to the client's particle limit.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLUFF =
            PARTICLES.register("forestlife_fluff", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SUNMOTE =
            PARTICLES.register("forestlife_sunmote", () -> new SimpleParticleType(false));

    // ===== Entities =====
    public static final DeferredHolder<EntityType<?>, EntityType<RedSquirrel>> RED_SQUIRREL =
            ENTITIES.registerEntityType("red_squirrel", RedSquirrel::new, RedSquirrel.CATEGORY,
                    RedSquirrel::configure);

    /**
     * Each entity type takes its size and tracking settings from the animal's static configure
     * method, as RED_SQUIRREL does above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpottedWoodpecker>> SPOTTED_WOODPECKER =
            ENTITIES.registerEntityType("spotted_woodpecker", SpottedWoodpecker::new,
                    SpottedWoodpecker.CATEGORY, SpottedWoodpecker::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<BarbaryMacaque>> BARBARY_MACAQUE =
            ENTITIES.registerEntityType("barbary_macaque", BarbaryMacaque::new,
                    BarbaryMacaque.CATEGORY, BarbaryMacaque::configure);

    /**
     * The egg is bound to the entity type through get() when the item properties are built.
     */
    public static final DeferredItem<SpawnEggItem> RED_SQUIRREL_EGG =
            ITEMS.registerItem("red_squirrel_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(RED_SQUIRREL.get()));

    public static final DeferredItem<SpawnEggItem> SPOTTED_WOODPECKER_EGG =
            ITEMS.registerItem("spotted_woodpecker_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(SPOTTED_WOODPECKER.get()));

    public static final DeferredItem<SpawnEggItem> BARBARY_MACAQUE_EGG =
            ITEMS.registerItem("barbary_macaque_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(BARBARY_MACAQUE.get()));

    /**
     * Item tags whose contents come from data. RedSquirrel uses SQUIRREL_FOOD both for tempting
     * and for breeding.
     */
    public static final TagKey<Item> SQUIRREL_FOOD =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("forestlife_squirrel_food"));

    public static final TagKey<Item> MACAQUE_FOOD =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("forestlife_macaque_food"));

    // ===== Biome tags =====
    public static TagKey<Biome> biomeTag(String name) {
        // Every biome tag here shares the "forestlife/" path prefix; for example, "warm" becomes
        // the path "forestlife/warm".
        return TagKey.create(Registries.BIOME, PrimitiveCraft.id("forestlife/" + name));
    }

    public static final TagKey<Biome> FORESTS = biomeTag("all");

    public static final TagKey<Biome> WARM_FORESTS = biomeTag("warm");

    public static final TagKey<Biome> TEMPERATE_FORESTS = biomeTag("temperate");

    // ===== Ambience bundles =====
    /** Vanilla sounds used by the forest ambience. */
    public static final List<Identifier> AMBIENCE_SOUNDS = List.of(
            Identifier.withDefaultNamespace("entity.parrot.ambient"),
            Identifier.withDefaultNamespace("entity.baby_chicken.ambient"),
            Identifier.withDefaultNamespace("block.wood.hit"),
            Identifier.withDefaultNamespace("block.firefly_bush.idle"),
            Identifier.withDefaultNamespace("entity.bee.loop"),
            Identifier.withDefaultNamespace("entity.frog.ambient"),
            Identifier.withDefaultNamespace("block.azalea_leaves.step"));

    /**
     * The order of this list is the order in which the items are added to the creative tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            GNETUM_LIANA_ITEM, BIRD_NEST_ITEM,
            RED_SQUIRREL_EGG, SPOTTED_WOODPECKER_EGG, BARBARY_MACAQUE_EGG);

    /**
     * Must be called once during mod construction, with the mod's event bus. Registration, setup,
     * tab, attribute and spawn listeners go on the mod bus, while the command listener goes on the
     * game-wide NeoForge bus.
     */
    public static void register(IEventBus modBus) {
        // The config lane is registered before any content, so its flags exist before the rest of
        // the mod's setup runs.
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        FEATURES.register(modBus);
        PLACEMENTS.register(modBus);
        PARTICLES.register(modBus);
        modBus.addListener(ModR10Forestlife::commonSetup);
        modBus.addListener(ModR10Forestlife::fillCreativeTab);
        modBus.addListener(ModR10Forestlife::registerAttributes);
        modBus.addListener(ModR10Forestlife::registerSpawnPlacements);
        ForestlifeGameTests.bootstrap(modBus);
        // Command registration is a game event rather than a mod-lifecycle event, so it uses
        // NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(ForestlifeCommand::onCommands);
    }

    /**
     * enqueueWork defers the body to the main thread after the parallel setup phase, because
     * setFlammable writes into FireBlock's shared odds tables.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // Make the liana and the nest catch and spread fire.
            FireBlock fire = (FireBlock) Blocks.FIRE;
            // The first number is the chance to catch fire from neighbouring flames, and the
            // second is the chance to burn away. 15/100 is what vanilla gives vines.
            fire.setFlammable(GNETUM_LIANA.get(), 15, 100);
            // 30/60 matches vanilla leaves, so a nest catches fire more readily than the liana but
            // burns away more slowly.
            fire.setFlammable(BIRD_NEST.get(), 30, 60);
        });
    }

    /**
     * Each animal needs its attribute map registered here, or it cannot be spawned.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(RED_SQUIRREL.get(), RedSquirrel.createAttributes().build());
        event.put(SPOTTED_WOODPECKER.get(), SpottedWoodpecker.createAttributes().build());
        event.put(BARBARY_MACAQUE.get(), BarbaryMacaque.createAttributes().build());
    }

    /**
     * REPLACE overrides any placement rule already set for these types. The ground animals use the
     * heightmap that ignores leaves, so they are placed on the ground under the canopy. The
     * woodpecker has no placement restriction and uses MOTION_BLOCKING, which counts leaves, so it
     * can be placed on top of the crowns.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(RED_SQUIRREL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, RedSquirrel::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(SPOTTED_WOODPECKER.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING, SpottedWoodpecker::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(BARBARY_MACAQUE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BarbaryMacaque::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * The event fires once for every creative tab, so the key check limits the items to the mod's
     * own tab.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Static holder only; it cannot be instantiated.
     */
    private ModR10Forestlife() {
    }
}
