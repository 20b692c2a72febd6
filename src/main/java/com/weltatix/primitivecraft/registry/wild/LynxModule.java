package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.wild.Lynx;
import com.weltatix.primitivecraft.gametest.wild.LynxGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Owns the lynx's registrations and keeps every off-data piece of its
 * behavior in one self-contained place: the entity type and spawn egg, its
 * creative-tab entry, the spawn tuning, and its GameTests. Removing this class
 * (plus its one {@code register} call) removes the whole mob.
 */
public final class LynxModule {

    /**
     * Same pattern as the other wild modules: one set of deferred registers per mob.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    public static final DeferredHolder<EntityType<?>, EntityType<Lynx>> TYPE =
            ENTITIES.registerEntityType("lynx", Lynx::new, Lynx.CATEGORY, Lynx::configure);

    /**
     * The egg's properties call TYPE.get() only when the item is built, after the entity type
     * exists.
     */
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG =
            ITEMS.registerItem("lynx_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /** Creative-tab entries, added to {@link ModItems#TAB} by {@link #fillCreativeTab}. */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG);

    /**
     * Hooks the lynx into the mod. Every load-bearing side lives here: the
     * registrations and the GameTests.
     */
    public static void register(IEventBus modEventBus) {
        // Attaching both registers is what makes TYPE and SPAWN_EGG resolvable.
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Tests are bootstrapped before their registration listener is added.
        LynxGameTests.bootstrap();
        modEventBus.addListener(LynxGameTests::registerTests);

        modEventBus.addListener(LynxModule::registerAttributes);
        modEventBus.addListener(LynxModule::registerSpawnPlacements);
        modEventBus.addListener(LynxModule::fillCreativeTab);
    }

    // -- Event buses --------------------------------------------------

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), Lynx.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // The lynx uses the plain motion-blocking heightmap, so leaves count as the surface and it
        // can spawn on top of canopies. REPLACE overrides any earlier placement for this type.
        event.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING,
                Lynx::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets the lynx entries; every other tab is skipped.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private LynxModule() {
    }
}
