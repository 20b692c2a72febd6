/*
 * Registers the Open Country content with NeoForge under the "primitivecraft" namespace: four
 * deferred registers hold two blocks with their block items, three entity types, two spawn eggs
 * and one worldgen feature. A config lane defines five boolean flags that other classes read
 * through BooleanSupplier, so each read sees the current setting. register(modBus) ties it
 * together: it registers the config, attaches every deferred register to the mod bus, then hooks
 * attribute creation, creative tab filling and common setup on the mod bus and two server-tick
 * handlers on the game bus. The holders' get() only resolves once their registry has fired.
 */
package com.weltatix.primitivecraft.world.r14.open;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * "Open Country" wiring: the leopard and its tree cache, the reticulated python, the rock bee
 * combs, the crag rockfall, the config lane, and the registry book-keeping for all of it.
 */
public final class ModR14Open {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    // --- config lane ---
    public static final R10Config.Lane CONFIG = R10Config.lane("r14open");
    /**
     * Each flag is returned as a supplier rather than a value, so callers pick up the config state
     * at call time instead of a copy taken during class loading.
     */
    public static final BooleanSupplier SPAWN_FIX = CONFIG.flag("spawnFix",
            "Round 14: natural spawns of species that never lived in a biome of the open country are taken " +
                    "out of it (the surface", "director's table for these biomes is in surface_life/r14_open.json).");
    public static final BooleanSupplier LEOPARD_AMBUSH = CONFIG.flag("leopardDayAmbush",
            "A hungry leopard on a branch drops on a player who walks right under it by day too (at night: anyone alone below it).");
    public static final BooleanSupplier LEOPARD_CACHE = CONFIG.flag("leopardCachesKills",
            "A leopard hauls its kill up into its tree and guards it.");
    public static final BooleanSupplier ROCKFALL = CONFIG.flag("goatRockfall",
            "Ibex and bighorn sheep (vanilla goats) on the crags above a player now and then kick a stone down (gravel clatters first).");
    public static final BooleanSupplier ROCK_BEES = CONFIG.flag("rockBeeCombs",
            "Giant honey bee combs hang under the jungle canopy and the canyon overhangs; disturb one without smoke and the bees come out.");

    // --- block + items ---
    public static final DeferredBlock<LeopardCacheBlock> LEOPARD_CACHE_BLOCK = BLOCKS.registerBlock(
            "leopard_cache", LeopardCacheBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_RED).strength(0.5F).sound(SoundType.WOOL).noOcclusion()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Both blocks use noOcclusion because they are not full cubes, and PushReaction.DESTROY makes
     * a piston break them instead of moving them.
     */
    public static final DeferredBlock<RockBeeCombBlock> ROCK_BEE_COMB = BLOCKS.registerBlock(
            "rock_bee_comb", RockBeeCombBlock::new,
            p -> p.mapColor(MapColor.COLOR_ORANGE).strength(0.3F).sound(SoundType.HONEY_BLOCK).noOcclusion()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * The block is fetched inside the factory rather than in the field initializer, so get() runs
     * only when the item is actually built during registration.
     */
    public static final DeferredItem<BlockItem> LEOPARD_CACHE_ITEM =
            ITEMS.registerItem("leopard_cache", p -> new BlockItem(LEOPARD_CACHE_BLOCK.get(), p),
                    p -> p.useBlockDescriptionPrefix());
    public static final DeferredItem<BlockItem> ROCK_BEE_COMB_ITEM =
            ITEMS.registerItem("rock_bee_comb", p -> new BlockItem(ROCK_BEE_COMB.get(), p),
                    p -> p.useBlockDescriptionPrefix());

    // --- entities, eggs, features ---
    public static final DeferredHolder<EntityType<?>, EntityType<Leopard>> LEOPARD = ENTITIES.registerEntityType(
            "leopard", Leopard::new, MobCategory.CREATURE, Leopard::configureLeopard);
    /**
     * A small 0.4 by 0.4 projectile-like entity with no loot table, tracked within 6 chunks and
     * synced every 5 ticks, used for the crag rockfall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FallingRock>> FALLING_ROCK = ENTITIES.registerEntityType(
            "falling_rock", FallingRock::new, MobCategory.MISC,
            b -> b.noLootTable().sized(0.4F, 0.4F).clientTrackingRange(6).updateInterval(5));
    public static final DeferredHolder<EntityType<?>, EntityType<ReticulatedPython>> RETICULATED_PYTHON =
            ENTITIES.registerEntityType("reticulated_python", ReticulatedPython::new, MobCategory.CREATURE,
                    b -> b.sized(0.8F, 0.6F).clientTrackingRange(10));

    /**
     * spawnEgg takes the entity type inside the properties lambda, so the holder is resolved
     * during item registration and not when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> PYTHON_EGG = ITEMS.registerItem(
            "reticulated_python_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(RETICULATED_PYTHON.get()));
    public static final DeferredItem<SpawnEggItem> LEOPARD_EGG = ITEMS.registerItem(
            "leopard_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(LEOPARD.get()));

    /**
     * The feature takes no configuration (NoneFeatureConfiguration), so its placement logic lives
     * entirely in RockBeeCombFeature.
     */
    public static final DeferredHolder<Feature<?>, RockBeeCombFeature> ROCK_BEE_COMBS =
            FEATURES.register("r14_rock_bee_combs", () -> new RockBeeCombFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The order of this list is the order in which the items appear in the creative tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            LEOPARD_EGG, PYTHON_EGG, ROCK_BEE_COMB_ITEM, LEOPARD_CACHE_ITEM);

    /**
     * Call once from the mod constructor, before the registry events fire; otherwise the deferred
     * entries are never registered.
     */
    public static void register(IEventBus modBus) {
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        FEATURES.register(modBus);
        modBus.addListener(ModR14Open::registerAttributes);
        modBus.addListener(ModR14Open::fillCreativeTab);
        modBus.addListener(ModR14Open::commonSetup);
        // Server ticks are game events, so these two handlers go on NeoForge.EVENT_BUS, not on the
        // mod bus.
        NeoForge.EVENT_BUS.addListener(RockBeeCombBlock::onServerTick);
        NeoForge.EVENT_BUS.addListener(FallingRock::onServerTick);
        R14OpenGameTests.bootstrap(modBus);
    }

    /**
     * Every LivingEntity type needs an attribute set; a mob type missing here would fail when it
     * is created.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(LEOPARD.get(), Leopard.createLeopardAttributes().build());
        event.put(RETICULATED_PYTHON.get(), ReticulatedPython.createPythonAttributes().build());
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab, so only the mod's own tab receives these four items.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Fire's flammability table is updated via enqueueWork so the change runs on the main
        // thread after setup; 30 is the chance to catch fire and 20 the chance to burn away.
        event.enqueueWork(() -> ((FireBlock) Blocks.FIRE).setFlammable(ROCK_BEE_COMB.get(), 30, 20));
    }

    /**
     * Static holder only; not meant to be instantiated.
     */
    private ModR14Open() {
    }
}
