/*
 * Registers three mob types and their spawn eggs through deferred registers; register then
 * attaches both registers and listeners that supply each type's attributes, spawn placement rules
 * and creative-tab entries. Each egg looks up its entity type through the holder, tying it to the
 * matching registration. The same three types are listed by hand in the attribute, placement and
 * tab listeners, so a new mob must be added to each. Game tests are bootstrapped and a showcase
 * command is hooked onto the game bus.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.command.FaunaShowcaseCommand;
import com.weltatix.primitivecraft.entity.fauna.CaveCricket;
import com.weltatix.primitivecraft.entity.fauna.GiantBeaver;
import com.weltatix.primitivecraft.entity.fauna.GiantCentipede;
import com.weltatix.primitivecraft.gametest.FaunaGameTests;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Fauna: giant centipede, cave cricket and giant beaver, with their spawn eggs,
 * attributes, spawn placements and tags.
 */
public final class ModFauna {

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * Hitbox 1.4 wide by 0.9 tall with eyes at 0.65; notInPeaceful keeps it out of Peaceful
     * difficulty, and clients track it within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantCentipede>> GIANT_CENTIPEDE =
        ENTITIES.registerEntityType("giant_centipede", GiantCentipede::new, MobCategory.MONSTER,
            b -> b.sized(1.4f, 0.9f)
                    .eyeHeight(0.65f)
                    .passengerAttachments(0.765f)
                    .clientTrackingRange(8)
                    .notInPeaceful());

    /**
     * Ambient category, so it counts against the ambient mob cap rather than the monster cap;
     * tracked within 5 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CaveCricket>> CAVE_CRICKET =
        ENTITIES.registerEntityType("cave_cricket", CaveCricket::new, MobCategory.AMBIENT,
            b -> b.sized(0.5f, 0.9f)
                    .eyeHeight(0.45f)
                    .clientTrackingRange(5));

    /**
     * Creature category with a 0.95 by 0.85 hitbox, tracked within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantBeaver>> GIANT_BEAVER =
        ENTITIES.registerEntityType("giant_beaver", GiantBeaver::new, MobCategory.CREATURE,
            b -> b.sized(0.95f, 0.85f)
                    .eyeHeight(0.7f)
                    .clientTrackingRange(10));

    /**
     * Spawn eggs, added to the mod's creative tab.
     */
    public static final DeferredItem<SpawnEggItem> GIANT_CENTIPEDE_SPAWN_EGG =
        ITEMS.registerItem("giant_centipede_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(GIANT_CENTIPEDE.get()));

    /**
     * The entity holder is resolved inside the properties lambda, so get() runs when the item is
     * built, not when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> CAVE_CRICKET_SPAWN_EGG =
        ITEMS.registerItem("cave_cricket_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(CAVE_CRICKET.get()));

    public static final DeferredItem<SpawnEggItem> GIANT_BEAVER_SPAWN_EGG =
        ITEMS.registerItem("giant_beaver_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(GIANT_BEAVER.get()));

    public static final TagKey<EntityType<?>> HUSHES_CAVE_CRICKETS =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("hushes_cave_crickets"));

    /**
     * Blocks that cave crickets and giant beavers may spawn on.
     */
    public static final TagKey<Block> CAVE_CRICKETS_SPAWNABLE_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("cave_crickets_spawnable_on"));
    public static final TagKey<Block> GIANT_BEAVERS_SPAWNABLE_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("giant_beavers_spawnable_on"));

    /**
     * Unlike the Depths capture command, the showcase command listener is added unconditionally;
     * the game tests are bootstrapped before their registration listener is attached.
     */
    public static void register(final IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        FaunaGameTests.bootstrap();
        modEventBus.addListener(FaunaGameTests::registerTests);
        modEventBus.addListener(ModFauna::registerAttributes);
        modEventBus.addListener(ModFauna::registerSpawnPlacements);
        modEventBus.addListener(ModFauna::fillCreativeTab);
        NeoForge.EVENT_BUS.addListener(FaunaShowcaseCommand::register);
    }

    /**
     * Each type's builder comes from its own createAttributes; a type left out here would have no
     * default attribute set.
     */
    private static void registerAttributes(final EntityAttributeCreationEvent event) {
        event.put(GIANT_CENTIPEDE.get(), GiantCentipede.createAttributes().build());
        event.put(CAVE_CRICKET.get(), CaveCricket.createAttributes().build());
        event.put(GIANT_BEAVER.get(), GiantBeaver.createAttributes().build());
    }

    /**
     * All three spawn on the ground at the MOTION_BLOCKING_NO_LEAVES height; REPLACE discards any
     * predicate registered earlier for the type instead of combining with it, and the centipede
     * uses the vanilla monster rules while the other two use their own checks.
     */
    private static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        event.register(GIANT_CENTIPEDE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::checkMonsterSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(CAVE_CRICKET.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CaveCricket::checkCaveCricketSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GIANT_BEAVER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GiantBeaver::checkGiantBeaverSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // Only the mod's tab receives the eggs, in the listed order: centipede, cricket, beaver.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            List.of(GIANT_CENTIPEDE_SPAWN_EGG, CAVE_CRICKET_SPAWN_EGG,
                    GIANT_BEAVER_SPAWN_EGG)
                    .forEach(item -> event.accept(item.get()));
        }
    }

    private ModFauna() {
    }
}
