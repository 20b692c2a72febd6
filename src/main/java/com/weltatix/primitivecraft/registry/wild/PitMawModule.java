package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.PitMaw;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.gametest.wild.PitMawGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/**
 * Owns the pit maw's registrations and keeps every off-data piece of its
 * behavior in one self-contained place: the entity type and spawn egg, its
 * creative-tab entries, its spawn tuning, and the event hooks that keep a
 * held victim and its drops in the maw. Removing this class (plus its
 * one {@code register} call) removes the whole mob.
 */
public final class PitMawModule {

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * The spawn egg resolves this holder lazily, so the type must be declared first.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PitMaw>> TYPE =
            ENTITIES.registerEntityType("pit_maw", PitMaw::new, PitMaw.CATEGORY, PitMaw::configure);

    public static final DeferredItem<SpawnEggItem> SPAWN_EGG =
            ITEMS.registerItem("pit_maw_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    public static final DeferredItem<DescribedItem> LURE_FLOWER =
            ITEMS.registerItem("pit_maw_lure_flower", DescribedItem::new, p -> p);

    public static final DeferredItem<DescribedItem> NECTAR =
            ITEMS.registerItem("pit_maw_nectar", DescribedItem::new, p -> p);

    /** Creative-tab entries, added to {@link ModItems#TAB} by {@link #fillCreativeTab}. */
    public static final List<DeferredItem<? extends Item>> CREATIVE =
            List.of(SPAWN_EGG, LURE_FLOWER, NECTAR);

    /**
     * Hooks the pit maw into the mod. Every load-bearing side lives here: the
     * registrations, the digestive-tract hooks, and the GameTests.
     */
    public static void register(IEventBus modEventBus) {
        // Both registers must be attached for the holders to resolve.
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Tests are bootstrapped before their registration listener is added.
        PitMawGameTests.bootstrap();
        modEventBus.addListener(PitMawGameTests::registerTests);

        modEventBus.addListener(PitMawModule::registerAttributes);
        modEventBus.addListener(PitMawModule::registerSpawnPlacements);
        modEventBus.addListener(PitMawModule::fillCreativeTab);

        // A held victim does not suffocate, and one killed by the maw leaves
        // the drops the maw swallows inside it.
        NeoForge.EVENT_BUS.addListener(PitMawModule::noSuffocationInTheThroat);
        // Drops are filtered after the maw swallows them; see keepMealInTheMaw.
        NeoForge.EVENT_BUS.addListener(PitMawModule::keepMealInTheMaw);

        // A player who logs out while held is released first.
        NeoForge.EVENT_BUS.addListener(PitMawModule::spitOutOnLogout);
    }

    // -- Event buses --------------------------------------------------

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), PitMaw.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS leaves every placement choice to checkSpawnRules. REPLACE overrides any
        // earlier rule for the type.
        event.register(TYPE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PitMaw::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The maw within three blocks that is holding {@code victim}, or null if
     * the victim is not held.
     */
    public static @Nullable PitMaw holder(LivingEntity victim) {
        // Cheap flag check first, so the entity search below runs only for held victims.
        if (!RootedPlant.isHeld(victim)) {
            return null;
        }
        // The victim's box grown by 3 blocks on each side bounds the search; a maw farther away is
        // never found. If more than one maw matches, the first is taken.
        List<PitMaw> maws = victim.level().getEntitiesOfClass(
                PitMaw.class, victim.getBoundingBox().inflate(3.0),
                maw -> maw.isHolding(victim));
        return maws.isEmpty() ? null : maws.getFirst();
    }

    private static void noSuffocationInTheThroat(EntityInvulnerabilityCheckEvent event) {
        // Only suffocation damage is cancelled, and only on the server; every other damage source
        // still applies.
        if (!event.isInvulnerable()
                && event.getSource().is(DamageTypes.IN_WALL)
                && event.getEntity() instanceof LivingEntity victim
                && !victim.level().isClientSide()
                && holder(victim) != null) {
            event.setInvulnerable(true);
        }
    }

    private static void spitOutOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The player is still in the level here, so the area search can find the holding maw.
        PitMaw maw = holder(event.getEntity());
        if (maw != null) {
            maw.release(event.getEntity(), RootedPlant.ReleaseReason.MANUAL);
        }
    }

    private static void keepMealInTheMaw(LivingDropsEvent event) {
        // Applies only when the killer is a maw that still holds the victim. Drops the maw
        // swallows are removed from the event so they do not also spill into the world.
        if (event.getSource().getEntity() instanceof PitMaw maw && maw.isHolding(event.getEntity())) {
            List<ItemEntity> kept = maw.swallow(event.getEntity(), event.getDrops());
            event.getDrops().removeAll(kept);
        }
    }

    private PitMawModule() {
    }
}
