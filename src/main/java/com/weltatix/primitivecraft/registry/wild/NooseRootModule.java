package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.NooseRoot;
import com.weltatix.primitivecraft.gametest.wild.NooseRootGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.wild.NooseRootFeature;
import com.weltatix.primitivecraft.world.wild.RootedPlantConfiguration;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Owns the noose root's registrations and keeps every off-data piece of
 * its behavior in one self-contained place: the entity type, the spawn egg,
 * its two by-products, its spawn tuning, and the brewing recipe that turns
 * its gall into a poison. Removing this class (plus its one
 * {@code register} call) removes the whole mob.
 */
public final class NooseRootModule {

    /**
     * Besides the entity and item registers, this module also owns a feature register for its
     * world-gen placement.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * Must be registered before the egg, whose properties resolve this holder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NooseRoot>> TYPE =
            ENTITIES.registerEntityType("noose_root", NooseRoot::new, NooseRoot.CATEGORY, NooseRoot::configure);

    public static final DeferredItem<SpawnEggItem> SPAWN_EGG =
            ITEMS.registerItem("noose_root_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /**
     * Identity properties: a plain item with no extra components.
     */
    public static final DeferredItem<DescribedItem> CORD =
            ITEMS.registerItem("noose_cord", DescribedItem::new, p -> p);

    /**
     * Eaten like a spider eye, so it reuses that food and consumable effect.
     */
    public static final DeferredItem<DescribedItem> GALL =
            ITEMS.registerItem("noose_gall", DescribedItem::new, p -> p.food(Foods.SPIDER_EYE, Consumables.SPIDER_EYE));

    /** World-gen feature that hangs noose roots. */
    public static final DeferredHolder<Feature<?>, NooseRootFeature> HANG =
            FEATURES.register("noose_root_hang", () -> new NooseRootFeature(RootedPlantConfiguration.CODEC));

    /** Creative-tab entries, added to {@link ModItems#TAB} by {@link #fillCreativeTab}. */
    public static final List<DeferredItem<? extends Item>> CREATIVE =
            List.of(SPAWN_EGG, CORD, GALL);

    /**
     * Hooks the noose root into the mod. Every load-bearing side lives here: the
     * registrations, the brewing recipe, and the GameTests.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // Without this register attached, HANG never resolves and any world-gen data that names
        // the feature fails to load.
        FEATURES.register(modEventBus);

        // Tests are bootstrapped before their registration listener is added.
        NooseRootGameTests.bootstrap();
        modEventBus.addListener(NooseRootGameTests::registerTests);

        modEventBus.addListener(NooseRootModule::registerAttributes);
        modEventBus.addListener(NooseRootModule::registerSpawnPlacements);
        modEventBus.addListener(NooseRootModule::fillCreativeTab);

        // Brewing recipes are registered on the game event bus.
        NeoForge.EVENT_BUS.addListener(NooseRootModule::registerBrewing);
    }

    // -- Event buses --------------------------------------------------

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), NooseRoot.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Hangs rather than walks, so placement is unrestricted and
        // checkSpawnRules decides where it may spawn.
        event.register(TYPE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, NooseRoot::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets the spawn egg, cord and gall.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private static void registerBrewing(RegisterBrewingRecipesEvent event) {
        // A start mix brews from a water-based start potion: gall plus an awkward potion gives
        // poison, the same route as a spider eye.
        event.getBuilder().addStartMix(GALL.get(), Potions.POISON);
    }

    private NooseRootModule() {
    }
}
