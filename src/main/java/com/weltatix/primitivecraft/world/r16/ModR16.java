/*
 * Registers the strangler liana block and its item, the Homotherium and Wonambi entity types with
 * their spawn eggs, and the liana world feature, all under the primitivecraft namespace. A single
 * call to register with the mod event bus loads the R16 config, attaches the four deferred
 * registers, and adds listeners for entity attributes, spawn placement rules and the creative tab.
 * It also fills the R16 game test list before adding that list's listener. Finally it hooks the
 * liana grip and layer hunt ticks onto the game's own event bus rather than the mod bus.
 */
package com.weltatix.primitivecraft.world.r16;

import com.weltatix.primitivecraft.entity.r16.Homotherium;
import com.weltatix.primitivecraft.entity.r16.Wonambi;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r16.caves.LayerHunts;
import com.weltatix.primitivecraft.world.r16.caves.LianaGrip;
import com.weltatix.primitivecraft.world.r16.caves.StranglerLianaBlock;
import com.weltatix.primitivecraft.world.r16.caves.StranglerLianaFeature;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Strangler lianas in layer 1, the Homotherium and the Wonambi with
 * their spawn eggs, and the server-tick hooks for liana grips and layer hunts.
 */
public final class ModR16 {

    /**
     * Nothing in these registers exists in the game until register attaches them to the mod bus;
     * the holders below only resolve after that.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * No collision lets entities walk into the hanging column, and PushReaction.DESTROY makes a
     * piston break it instead of moving it.
     */
    public static final DeferredBlock<StranglerLianaBlock> STRANGLER_LIANA = BLOCKS.registerBlock("strangler_liana",
            StranglerLianaBlock::new, p -> p.mapColor(MapColor.TERRACOTTA_GREEN).strength(1.2f)
                    .noCollision().sound(SoundType.CAVE_VINES).ignitedByLava().pushReaction(PushReaction.DESTROY));
    /**
     * The factory lambda calls STRANGLER_LIANA.get() only when the item is built, after the block
     * holder has been filled.
     */
    public static final DeferredItem<DescribedBlockItem> STRANGLER_LIANA_ITEM = ITEMS.registerItem(
            "strangler_liana", p -> new DescribedBlockItem(STRANGLER_LIANA.get(), p),
            p -> p.useBlockDescriptionPrefix());

    /**
     * The Homotherium is a CREATURE, so it counts against the passive mob cap, while the Wonambi
     * below is a MONSTER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Homotherium>> HOMOTHERIUM = ENTITIES.registerEntityType(
            "homotherium", Homotherium::new, MobCategory.CREATURE,
            b -> b.sized(1.3f, 1.3f).eyeHeight(1.1f).clientTrackingRange(10));
    public static final DeferredHolder<EntityType<?>, EntityType<Wonambi>> WONAMBI = ENTITIES.registerEntityType(
            "wonambi", Wonambi::new, MobCategory.MONSTER,
            b -> b.sized(0.8f, 0.6f).eyeHeight(0.4f).clientTrackingRange(10));

    /**
     * The properties lambda resolves the entity holder when the egg item is built, not when this
     * field initialises.
     */
    public static final DeferredItem<SpawnEggItem> HOMOTHERIUM_EGG = ITEMS.registerItem("homotherium_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(HOMOTHERIUM.get()));
    public static final DeferredItem<SpawnEggItem> WONAMBI_EGG = ITEMS.registerItem("wonambi_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(WONAMBI.get()));

    /**
     * NoneFeatureConfiguration means the feature reads no settings from its configured-feature
     * data.
     */
    public static final DeferredHolder<Feature<?>, StranglerLianaFeature> STRANGLER_LIANAS =
            FEATURES.register("r16_strangler_lianas", () -> new StranglerLianaFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The order of this list sets the order in which the three items are added to the tab.
     */
    public static final List<DeferredItem<?>> CREATIVE = List.of(STRANGLER_LIANA_ITEM, HOMOTHERIUM_EGG, WONAMBI_EGG);

    /**
     * The config goes first so its switches exist before anything reads them. bootstrap fills the
     * test list before registerTests is subscribed, so the list is complete when that event fires.
     */
    public static void register(IEventBus modBus) {
        R16Config.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        FEATURES.register(modBus);
        modBus.addListener(ModR16::registerAttributes);
        modBus.addListener(ModR16::registerSpawnPlacements);
        modBus.addListener(ModR16::fillCreativeTab);
        R16GameTests.bootstrap();
        modBus.addListener(R16GameTests::registerTests);
        NeoForge.EVENT_BUS.addListener(LianaGrip::onServerTick);
        NeoForge.EVENT_BUS.addListener(LayerHunts::onServerTick);
    }

    /**
     * Each living entity type registered above needs its attribute set supplied here, so this
     * method and ENTITIES must stay in step.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(HOMOTHERIUM.get(), Homotherium.createHomotheriumAttributes().build());
        event.put(WONAMBI.get(), Wonambi.createAttributes().build());
    }

    /**
     * REPLACE overrides any placement rule already registered for these two types instead of
     * combining with it.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // The Homotherium may spawn on any ground; the Wonambi anywhere but on peaceful.
        event.register(HOMOTHERIUM.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> true, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(WONAMBI.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.getDifficulty() != Difficulty.PEACEFUL,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Other tabs are ignored; the three items appear only in the mod's own tab.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) CREATIVE.forEach(item -> event.accept(item.get()));
    }

    private ModR16() {}
}
