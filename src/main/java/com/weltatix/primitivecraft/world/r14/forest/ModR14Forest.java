/*
 * Registers the forest's content with NeoForge deferred registers and wires up its listeners.
 * register hands each register to the mod bus, adds mod-bus listeners for attributes, spawn
 * placement and the creative tab, then adds game-bus listeners for commands, hazard-zone
 * bookkeeping and the stop-time wipe. The static holders resolve only once their register has
 * fired, so their get calls belong in event handlers such as the ones below.
 */
package com.weltatix.primitivecraft.world.r14.forest;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Forest zone registrations for blocks, items, entities, features, placement
 * modifiers and particles, plus the event listeners.
 */
public final class ModR14Forest {
    /**
     * All six registers share the "primitivecraft" namespace, so each name given here becomes an
     * id of the form primitivecraft:name.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
    public static final DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "primitivecraft");

    /**
     * noCollision leaves the web with an empty collision shape, so entities pass through it;
     * PushReaction.DESTROY makes pistons break the web instead of pushing it.
     */
    public static final DeferredBlock<OrbWebBlock> ORB_WEB = BLOCKS.registerBlock("orb_web", OrbWebBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .noCollision()
                    .strength(2.0F)
                    .sound(SoundType.COBWEB)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .ignitedByLava());

    public static final DeferredHolder<EntityType<?>, EntityType<OrbWeaver>> ORB_WEAVER =
            ENTITIES.registerEntityType("orb_weaver", OrbWeaver::new,
                    OrbWeaver.CATEGORY, OrbWeaver::configure);
    /**
     * The properties lambda reads ORB_WEAVER.get() when the item is built, not when this field is
     * initialised.
     */
    public static final DeferredItem<SpawnEggItem> ORB_WEAVER_EGG = ITEMS.registerItem("orb_weaver_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(ORB_WEAVER.get()));

    public static final DeferredHolder<Feature<?>, OrbWebFeature> ORB_WEB_FEATURE =
            FEATURES.register("r14f_orb_web", () -> new OrbWebFeature(OrbWebFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, CanopyNooseFeature> CANOPY_NOOSE_FEATURE =
            FEATURES.register("r14f_canopy_noose", () -> new CanopyNooseFeature(CanopyNooseFeature.Config.CODEC));

    /**
     * PlacementModifierType has a single method that returns the codec, which is why the supplier
     * returns a lambda that itself returns R14SwitchFilter.CODEC.
     */
    public static final DeferredHolder<
            net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>,
            net.minecraft.world.level.levelgen.placement.PlacementModifierType<R14SwitchFilter>> SWITCH =
            PLACEMENTS.register("r14f_switch", () -> () -> R14SwitchFilter.CODEC);

    /** Forest insect particle type. */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>, ForestInsectOptions.Type> INSECT =
            PARTICLES.register("r14f_insect", ForestInsectOptions.Type::new);

    /**
     * Call once with the mod event bus while the mod is being constructed; deferred registers
     * accept entries only before the bus fires their registry events.
     */
    public static void register(IEventBus modBus) {
        R14ForestConfig.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        FEATURES.register(modBus);
        PLACEMENTS.register(modBus);
        PARTICLES.register(modBus);
        modBus.addListener(ModR14Forest::registerAttributes);
        modBus.addListener(ModR14Forest::registerSpawnPlacements);
        modBus.addListener(ModR14Forest::fillCreativeTab);
        R14ForestGameTests.bootstrap(modBus);
        NeoForge.EVENT_BUS.addListener(R14ForestCommand::onCommands);
        // These two listeners keep HazardAvoidance's per-dimension zones in step with anchored
        // plants and orb weavers sitting in webs as they join or leave a server level.
        NeoForge.EVENT_BUS.addListener(HazardAvoidance::onJoin);
        NeoForge.EVENT_BUS.addListener(HazardAvoidance::onLeave);
        // The zones live in static maps, so without this wipe they would carry over from one
        // server run to the next within the same game process.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> HazardAvoidance.clearAll());  // wipe on server stop
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // createAttributes returns a builder, and build() turns it into the attribute set the
        // entity type is given.
        event.put(ORB_WEAVER.get(), OrbWeaver.createAttributes().build());
    }

    /** The placement predicate accepts every position. */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement registered earlier for this type;
        // MOTION_BLOCKING_NO_LEAVES ignores leaves, so spawn heights are read from below the
        // canopy rather than from its top.
        event.register(ORB_WEAVER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> true,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab receives the egg; the event for every other tab passes through
        // unchanged.
        if (event.getTabKey().equals(com.weltatix.primitivecraft.registry.ModItems.TAB.getKey())) {
            event.accept(ORB_WEAVER_EGG.get());
        }
    }

    private ModR14Forest() {}
}
