package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.wild.MosquitoSwarm;
import com.weltatix.primitivecraft.gametest.wild.MosquitoSwarmGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Owns the mosquito swarm's registrations and keeps every off-data piece of
 * its behavior in one self-contained place: the entity type and spawn egg,
 * its creative-tab entry, its spawn tuning, the shyness it causes in other
 * mobs, and its GameTests.
 * Removing this class (plus its one {@code register} call) removes the
 * whole mob.
 */
public final class MosquitoSwarmModule {

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * The spawn egg and the shy goal both depend on this type being registered first.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MosquitoSwarm>> TYPE =
            ENTITIES.registerEntityType("mosquito_swarm", MosquitoSwarm::new, MosquitoSwarm.CATEGORY,
                    MosquitoSwarm::configure);

    public static final DeferredItem<SpawnEggItem> SPAWN_EGG =
            ITEMS.registerItem("mosquito_swarm_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /** Creative-tab entries, added to {@link ModItems#TAB} by {@link #fillCreativeTab}. */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG);

    /** How far, in blocks, shy mobs keep away from a swarm. */
    public static final float SHY_DISTANCE = 10.0F;

    /**
     * Hooks the mosquito swarm into the mod. Every load-bearing side lives here: the
     * registrations, the GameTests, and the shyness of other mobs.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        MosquitoSwarmGameTests.bootstrap();
        modEventBus.addListener(MosquitoSwarmGameTests::registerTests);

        modEventBus.addListener(MosquitoSwarmModule::registerAttributes);
        modEventBus.addListener(MosquitoSwarmModule::registerSpawnPlacements);
        modEventBus.addListener(MosquitoSwarmModule::fillCreativeTab);

        // Mobs tagged as shy get a goal to avoid swarms when they join a level.
        NeoForge.EVENT_BUS.addListener(MosquitoSwarmModule::onJoin);
    }

    // -- Event buses --------------------------------------------------

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), MosquitoSwarm.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE makes this the only placement rule for the swarm.
        event.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MosquitoSwarm::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        // Runs on the server only, since goals are server-side AI. The noneMatch check keeps a mob
        // that rejoins a level, for example after a chunk reload, from gaining a second ShyGoal.
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof PathfinderMob mob
                && mob.typeHolder().is(MosquitoSwarm.SHY)
                && mob.goalSelector.getAvailableGoals().stream()
                .noneMatch(g -> g.getGoal() instanceof ShyGoal)) {
            // Priority 2; lower numbers run first, so avoidance outranks any goal with a higher
            // number.
            mob.goalSelector.addGoal(2, new ShyGoal(mob));
        }
    }

    /** Makes a shy mob keep its distance from mosquito swarms. */
    public static final class ShyGoal extends AvoidEntityGoal<MosquitoSwarm> {
        public ShyGoal(PathfinderMob mob) {
            // Walk speed multiplier 1.0 while the swarm is far, 1.25 when it is close.
            super(mob, MosquitoSwarm.class, SHY_DISTANCE, 1.0, 1.25);
        }
    }

    private MosquitoSwarmModule() {
    }
}
