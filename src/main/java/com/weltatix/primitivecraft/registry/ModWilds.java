/*
 * Wires the wilds into the mod at startup. It attaches the shared entity and feature registers to
 * the mod bus, registers the wilds config, then lets each creature module attach its own content
 * in a fixed order. Game-test setup, attribute creation for the test plant, the showcase command
 * and the orphaned-hold sweep are hooked up last. Everything is static, and register must run once
 * during mod construction, before the registry events fire.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.command.WildsShowcaseCommand;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.gametest.wild.WildsGameTests;
import com.weltatix.primitivecraft.gametest.wild.WildsTestPlant;
import com.weltatix.primitivecraft.registry.wild.AdderModule;
import com.weltatix.primitivecraft.registry.wild.BloodvineModule;
import com.weltatix.primitivecraft.registry.wild.BogGulperModule;
import com.weltatix.primitivecraft.registry.wild.CannonGorseModule;
import com.weltatix.primitivecraft.registry.wild.DewlashModule;
import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;
import com.weltatix.primitivecraft.registry.wild.GluewortModule;
import com.weltatix.primitivecraft.registry.wild.HornetModule;
import com.weltatix.primitivecraft.registry.wild.LashbriarModule;
import com.weltatix.primitivecraft.registry.wild.LemmingModule;
import com.weltatix.primitivecraft.registry.wild.LynxModule;
import com.weltatix.primitivecraft.registry.wild.MosquitoSwarmModule;
import com.weltatix.primitivecraft.registry.wild.NooseRootModule;
import com.weltatix.primitivecraft.registry.wild.PitMawModule;
import com.weltatix.primitivecraft.registry.wild.SnapjawModule;
import com.weltatix.primitivecraft.registry.wild.SteppeBisonModule;
import com.weltatix.primitivecraft.registry.wild.TumbleThistleModule;
import com.weltatix.primitivecraft.registry.wild.WolfSpiderModule;
import com.weltatix.primitivecraft.registry.wild.WolverineModule;
import com.weltatix.primitivecraft.registry.wild.WoodAntModule;
import com.weltatix.primitivecraft.world.wild.RootedPlantConfiguration;
import com.weltatix.primitivecraft.world.wild.RootedPlantFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The wilds: starts the twenty creature modules under registry/wild, and owns what they share:
 * the rooted-plant feature, the test plant, the config, the game tests, the showcase command
 * and the sweep of orphaned plant holds.
 */
public final class ModWilds {

    /**
     * Both registers use the mod id as namespace, so the entries below become
     * primitivecraft:wilds_test_plant and primitivecraft:rooted_plant. The field initialisers
     * queue them when the class loads, which is before register attaches the registers to the bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /** A plant type of the tests' own; it adds nothing to RootedPlant. */
    public static final DeferredHolder<EntityType<?>, EntityType<WildsTestPlant>> TEST_PLANT =
            ENTITIES.registerEntityType("wilds_test_plant", WildsTestPlant::new, MobCategory.MONSTER,
                    b -> b.sized(0.9F, 0.9F).clientTrackingRange(8));

    /** Places configured rooted plants on their ground. */
    public static final DeferredHolder<Feature<?>, Feature<RootedPlantConfiguration>> ROOTED_PLANT =
            FEATURES.register("rooted_plant", () -> new RootedPlantFeature(RootedPlantConfiguration.CODEC));

    /**
     * Call once with the mod's own event bus. A DeferredRegister can be attached to only one bus,
     * so a second call would fail at ENTITIES.register.
     */
    public static void register(IEventBus modEventBus) {
        // The registers must be attached before the bus fires its registry events; entries queued
        // after that point are never registered.
        ENTITIES.register(modEventBus);
        FEATURES.register(modEventBus);

        // The config is registered before any module's register call runs.
        WildsConfig.register();

        // Each module receives the same mod bus and attaches its own registers and listeners
        // there; the calls run in the listed order.
        AdderModule.register(modEventBus);
        BloodvineModule.register(modEventBus);
        BogGulperModule.register(modEventBus);
        CannonGorseModule.register(modEventBus);
        DewlashModule.register(modEventBus);
        GiantLeechModule.register(modEventBus);
        GluewortModule.register(modEventBus);
        HornetModule.register(modEventBus);
        LashbriarModule.register(modEventBus);
        LemmingModule.register(modEventBus);
        LynxModule.register(modEventBus);
        MosquitoSwarmModule.register(modEventBus);
        NooseRootModule.register(modEventBus);
        PitMawModule.register(modEventBus);
        SnapjawModule.register(modEventBus);
        SteppeBisonModule.register(modEventBus);
        TumbleThistleModule.register(modEventBus);
        WolfSpiderModule.register(modEventBus);
        WolverineModule.register(modEventBus);
        WoodAntModule.register(modEventBus);

        // bootstrap is a direct call made now, while registerTests is only a listener that runs
        // when the bus later fires its event.
        WildsGameTests.bootstrap();
        modEventBus.addListener(WildsGameTests::registerTests);
        // Attribute creation must go through the mod bus, because EntityAttributeCreationEvent is
        // a mod-bus event fired after the entity types exist.
        modEventBus.addListener(ModWilds::registerAttributes);

        // The showcase command and the hold sweep are game-bus events.
        NeoForge.EVENT_BUS.addListener(WildsShowcaseCommand::register);
        NeoForge.EVENT_BUS.addListener(RootedPlant::sweepOrphanedHolds);
    }

    /**
     * Only the test plant is handled here; the creature modules register their own listeners on
     * the same bus.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // TEST_PLANT.get() is safe at this point because the event fires after entity
        // registration. The attributes come from RootedPlant's builder, so the test plant carries
        // the plant's base values.
        event.put(TEST_PLANT.get(), RootedPlant.createPlantAttributes().build());
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private ModWilds() {
    }
}
