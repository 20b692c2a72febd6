/*
 * Registers the snapjaw entity type and three items under the "primitivecraft" namespace, and
 * wires up both setup hooks and gameplay hooks. register must be given the mod event bus: the
 * deferred registers and the setup listeners attach there, while the two gameplay listeners go on
 * NeoForge.EVENT_BUS. Holders such as TYPE resolve only after their registry has fired, so every
 * get() sits inside a lambda or listener that runs later. In play, a snapjaw keeps the drops it
 * swallows from a victim it holds, and golems stop targeting a snapjaw that has a planter.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.Snapjaw;
import com.weltatix.primitivecraft.gametest.wild.SnapjawGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.item.wild.SnapjawSeedlingItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the snapjaw entity, its items, its creative tab entries and its gameplay event hooks.
 */
public final class SnapjawModule {

    /**
     * Both registers use the mod namespace, and the entries added below take effect only once
     * register attaches them to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * Snapjaw supplies the category and builder settings, so size and tracking are not set here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Snapjaw>> TYPE = ENTITIES
        .registerEntityType("snapjaw", Snapjaw::new, Snapjaw.CATEGORY, Snapjaw::configure);

    /** Spawns a snapjaw. */
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("snapjaw_spawn_egg",
        SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /**
     * The properties lambda passes the default properties through unchanged.
     */
    public static final DeferredItem<DescribedItem> TEETH = ITEMS.registerItem("snapjaw_teeth",
        DescribedItem::new, p -> p);

    /**
     * Seedlings stack to 16 rather than the default stack size.
     */
    public static final DeferredItem<SnapjawSeedlingItem> SEEDLING = ITEMS.registerItem("snapjaw_seedling",
        SnapjawSeedlingItem::new, p -> p.stacksTo(16));

    /**
     * Items offered in the mod's creative tab, accepted in this order.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, TEETH, SEEDLING);

    public static void register(final IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Each call bootstraps the tests again and adds every listener again, so register should
        // run only once.
        SnapjawGameTests.bootstrap();
        modEventBus.addListener(SnapjawGameTests::registerTests);

        modEventBus.addListener(SnapjawModule::registerAttributes);
        modEventBus.addListener(SnapjawModule::registerSpawnPlacements);
        modEventBus.addListener(SnapjawModule::fillCreativeTab);

        // Drops and targeting are gameplay events, so they go on the game bus rather than the mod
        // bus.
        NeoForge.EVENT_BUS.addListener(SnapjawModule::keepMealInJaws);
        NeoForge.EVENT_BUS.addListener(SnapjawModule::golemsSpareTheGate);
    }

    private static void registerAttributes(final EntityAttributeCreationEvent event) {
        // Binds the attribute set built by Snapjaw.createAttributes as the type's defaults.
        event.put(TYPE.get(), Snapjaw.createAttributes().build());
    }

    private static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // No placement restriction; the entity's own spawn rules decide.
        event.register(TYPE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Snapjaw::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // The event fires once for every creative tab, and only the mod's own tab receives these
        // items.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * When a snapjaw kills a non-player it is holding, the drops it swallows are taken out of the
     * drops that land on the ground.
     */
    private static void keepMealInJaws(final LivingDropsEvent event) {
        // A player victim never counts, so a player's drops always reach the ground intact, and
        // the snapjaw must still be holding the victim when it dies.
        if (event.getSource().getEntity() instanceof Snapjaw jaw
            && !(event.getEntity() instanceof Player)
            && jaw.isHolding(event.getEntity())) {

            // Whatever swallow reports as taken is removed from the ground drops, and an empty
            // result leaves every drop in place.
            List<ItemEntity> taken = jaw.swallow(event.getDrops());
            event.getDrops().removeAll(taken);
        }
    }

    /**
     * Golems do not target a snapjaw that has a planter.
     */
    private static void golemsSpareTheGate(final LivingChangeTargetEvent event) {
        // Only a snapjaw with a non-null planter is spared, so a golem may still target one
        // without a planter, and non-golem attackers are unaffected.
        if (event.getEntity() instanceof AbstractGolem
            && event.getNewAboutToBeSetTarget() instanceof Snapjaw jaw
            && jaw.getPlanter() != null) {

            // Cancelling drops this target change, so the golem does not switch to the snapjaw.
            event.setCanceled(true);
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private SnapjawModule() {}
}
