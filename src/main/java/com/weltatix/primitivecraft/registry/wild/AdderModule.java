/*
 * Collects the adder's registrations into two deferred registers under the "primitivecraft"
 * namespace and connects them to the mod event bus, along with the adder game tests and three
 * listeners. The static holders exist as soon as the class loads, but they only resolve once the
 * registers have fired. For that reason TYPE.get() is called only inside lambdas and listeners
 * that run during or after registration. register has to run during mod construction, before the
 * bus posts its registry events, or none of these entries exist.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.wild.Adder;
import com.weltatix.primitivecraft.gametest.wild.AdderGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Aggregates everything the adder needs: its entity type, spawn egg,
 * animal-only items, and module-owned registry listeners.
 */
public final class AdderModule {

    // ─── Registers ────────────────────────────────────────────────────────────────

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");

    /**
     * Shares the namespace with ENTITIES, and both are attached to the bus in register.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    // ─── Entity ───────────────────────────────────────────────────────────────────

    public static final DeferredHolder<EntityType<?>, EntityType<Adder>> TYPE = ENTITIES.registerEntityType(
            "adder",
            Adder::new,
            Adder.CATEGORY,
            Adder::configure
    );

    // ─── Items ────────────────────────────────────────────────────────────────────

    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem(
            "adder_spawn_egg",
            SpawnEggItem::new,
            p -> p.spawnEgg(TYPE.get())
    );

    /**
     * Uses registerSimpleItem without a properties lambda, so the item gets default item
     * properties.
     */
    public static final DeferredItem<Item> SKIN = ITEMS.registerSimpleItem("adder_skin");
    /**
     * Foods.SPIDER_EYE supplies the nutrition and saturation, and Consumables.SPIDER_EYE the
     * consume effects, so eating a gland behaves like eating a spider eye.
     */
    public static final DeferredItem<Item> VENOM_GLAND = ITEMS.registerSimpleItem(
            "adder_venom_gland",
            p -> p.food(Foods.SPIDER_EYE, Consumables.SPIDER_EYE)
    );

    /**
     * The list order is the order in which fillCreativeTab adds the items to the mod tab. It holds
     * every item this module registers, so a new item shows up in creative only after it is added
     * here.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            SPAWN_EGG,
            SKIN,
            VENOM_GLAND
    );

    // ─── Wiring ───────────────────────────────────────────────────────────────────

    public static void register(IEventBus modEventBus) {
        // Attaching both registers before anything else is what lets TYPE and the items bind when
        // the registry events arrive.
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // bootstrap runs right away rather than as a listener, so whatever it prepares already
        // exists when registerTests is posted.
        AdderGameTests.bootstrap();
        modEventBus.addListener(AdderGameTests::registerTests);
        modEventBus.addListener(AdderModule::registerAttributes);
        modEventBus.addListener(AdderModule::registerSpawnPlacements);
        modEventBus.addListener(AdderModule::fillCreativeTab);
    }

    /**
     * TYPE is safe to resolve here only because this event fires after registration has bound the
     * holder.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), Adder.createAttributes().build());
    }

    /**
     * Spawns on the ground, replacing any existing placement rule with the
     * adder's own {@code checkSpawnRules}.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // ON_GROUND needs a solid block underneath. MOTION_BLOCKING_NO_LEAVES skips leaves when
        // picking the surface, so spawn attempts under trees start at the ground below the canopy
        // rather than on top of it.
        event.register(
                TYPE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Adder::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event is posted once for each tab, and this key check keeps the adder items out of
        // every tab except the mod's own.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The private constructor means the class only holds static members and is never instantiated.
     */
    private AdderModule() {}
}
