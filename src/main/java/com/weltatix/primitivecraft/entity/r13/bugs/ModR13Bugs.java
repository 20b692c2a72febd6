/*
 * Registers every bug critter type, its spawn egg, the ambient bug particles and the five
 * standalone bug items in static deferred registers, all under the "primitivecraft" namespace. The
 * static initializer fills the registers and the lookup maps before anything else in the class can
 * run. register(IEventBus) must then be called once, during mod construction: it binds the
 * registers and hooks the attribute, spawn-placement and creative-tab listeners. Those listeners,
 * type() and the item suppliers read the holders only after registration has happened.
 */
package com.weltatix.primitivecraft.entity.r13.bugs;

import com.weltatix.primitivecraft.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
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
 * Registers the bug critters, their spawn eggs, the ambient bug particles and the bug items.
 *
 * <p>All bug kinds share one {@link BugCritter} class, parametrised by {@link BugKind}.
 *
 * <p>The stag beetle and the water strider also have a {@link BugItem}, and the migratory
 * locust is a light raw food whose roasted form is the stronger consumable.
 */
public final class ModR13Bugs {

    /**
     * Nothing in these registers reaches the game registries until register(modEventBus) binds
     * them to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "primitivecraft");

    /* ---- entities + spawn eggs ---- */

    public static final Map<BugKind, DeferredHolder<EntityType<?>, EntityType<BugCritter>>> TYPES =
            new EnumMap<>(BugKind.class);
    /**
     * EnumMap keeps its keys in BugKind declaration order, so the spawn eggs in creative() follow
     * that order too.
     */
    public static final Map<BugKind, DeferredItem<SpawnEggItem>> EGGS = new EnumMap<>(BugKind.class);

    /* ---- ambient bug particles ---- */

    public static final Map<AmbientBug, DeferredHolder<ParticleType<?>, SimpleParticleType>> AMBIENT =
            new EnumMap<>(AmbientBug.class);

    /**
     * These final fields are assigned only once, in the static block below, after the entity loop
     * has filled TYPES.
     */
    public static final DeferredItem<BugItem> STAG_BEETLE_ITEM;
    public static final DeferredItem<BugItem> WATER_STRIDER_ITEM;
    public static final DeferredItem<Item> LOCUST_ITEM;
    public static final DeferredItem<Item> ROAST_LOCUST;
    public static final DeferredItem<Item> SILK_COCOON;

    static {
        // Every kind shares the BugCritter constructor and category and copies the bat's client
        // tracking range; only the size and eye height come from the kind.
        for (BugKind k : BugKind.values()) {
            DeferredHolder<EntityType<?>, EntityType<BugCritter>> type = ENTITIES.registerEntityType(
                    k.id,
                    BugCritter::new,
                    BugCritter.CATEGORY,
                    b -> b.sized(k.width, k.height)
                            .eyeHeight(k.eye)
                            .clientTrackingRange(
                                    EntityType.BAT.clientTrackingRange()));
            TYPES.put(k, type);
            // Each egg's id is the kind's id plus "_spawn_egg", so a kind with id "ant" gets
            // "ant_spawn_egg". type.get() runs inside the properties function, so it is not
            // evaluated while this static block runs.
            EGGS.put(
                    k,
                    ITEMS.registerItem(
                            k.id + "_spawn_egg",
                            SpawnEggItem::new,
                            p -> p.spawnEgg((EntityType) type.get())));
        }

        // Each AmbientBug gets its own SimpleParticleType, registered under the bug's
        // particleName() with the override-limiter flag off.
        for (AmbientBug a : AmbientBug.values()) {
            AMBIENT.put(
                    a,
                    PARTICLES.register(a.particleName(), () -> new SimpleParticleType(false)));
        }

        // The BugItem receives a supplier, not the type itself, so the entity type is looked up
        // only when the item asks for it.
        STAG_BEETLE_ITEM = ITEMS.registerItem("stag_beetle", p -> new BugItem(() -> type(BugKind.STAG_BEETLE), p));
        WATER_STRIDER_ITEM = ITEMS.registerItem("water_strider", p -> new BugItem(() -> type(BugKind.WATER_STRIDER), p));
        // With vanilla's saturation formula (nutrition × modifier × 2), a raw locust gives 1
        // nutrition and 0.6 saturation, and a roast locust gives 3 and 3.6.
        LOCUST_ITEM = ITEMS.registerSimpleItem(
                "migratory_locust",
                p -> p.food(new FoodProperties.Builder()
                        .nutrition(1)
                        .saturationModifier(0.3F)
                        .build()));
        ROAST_LOCUST = ITEMS.registerSimpleItem(
                "roast_locust",
                p -> p.food(new FoodProperties.Builder()
                        .nutrition(3)
                        .saturationModifier(0.6F)
                        .build()));
        SILK_COCOON = ITEMS.registerSimpleItem("wild_silk_cocoon");
    }

    /** Resolves the registered entity type at call time. */
    public static EntityType<BugCritter> type(BugKind kind) {
        // Every kind was put into TYPES by the static block, so the map lookup itself finds a
        // holder; the holder's get() works only once the entity type has been registered.
        return TYPES.get(kind).get();
    }

    /**
     * The registers are bound first, then the mod-bus listeners are added. The command and join
     * listeners go on the game bus, NeoForge.EVENT_BUS, because those events fire there.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        PARTICLES.register(modEventBus);

        BugsConfig.register();
        BugsGameTests.bootstrap();
        modEventBus.addListener(BugsGameTests::registerTests);
        modEventBus.addListener(ModR13Bugs::registerAttributes);
        modEventBus.addListener(ModR13Bugs::registerSpawnPlacements);
        modEventBus.addListener(ModR13Bugs::fillCreativeTab);
        NeoForge.EVENT_BUS.addListener(BugsCommand::register);
        NeoForge.EVENT_BUS.addListener(DungBeetleTrail::onJoin);
    }

    /**
     * Every kind receives the bat's default attribute set, whatever its size or behaviour.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        for (BugKind k : BugKind.values()) {
            event.put(type(k), Bat.createAttributes().build());
        }
    }

    /**
     * Water striders need a water spawn position and every other kind needs ground. The predicate
     * accepts every candidate, so only the placement type and the heightmap limit spawning.
     * REPLACE overrides any placement already registered for the type.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        for (BugKind k : BugKind.values()) {
            event.register(
                    type(k),

                    k == BugKind.WATER_STRIDER
                            ? SpawnPlacementTypes.IN_WATER
                            : SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,

                    (t, level, reason, pos, random) -> true,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }
    }

    /**
     * A new list is built on each call: all spawn eggs first, then the stag beetle, water strider,
     * locust, roast locust and cocoon, in that order.
     */
    public static List<DeferredItem<? extends Item>> creative() {
        List<DeferredItem<? extends Item>> out = new ArrayList<>(EGGS.values());
        out.addAll(List.of(STAG_BEETLE_ITEM, WATER_STRIDER_ITEM, LOCUST_ITEM, ROAST_LOCUST, SILK_COCOON));
        return out;
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for every creative tab, so items are added only when it is building
        // the tab whose key matches ModItems.TAB.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            creative().forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModR13Bugs() {}
}
