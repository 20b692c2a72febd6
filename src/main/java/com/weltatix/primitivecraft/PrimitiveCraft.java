/*
 * Wires the mod's content into NeoForge at load time. The constructor attaches the deferred
 * registers for items, creative tabs, entity types, mob effects and game-test functions to the mod
 * event bus. It then subscribes the mod-bus listeners for game tests, entity attributes and spawn
 * placements, and passes the same bus to every content group's register method. Knapping and the
 * showcase command listen on NeoForge.EVENT_BUS instead, because they handle game-bus events. The
 * two static handlers here cover only the mammoth. The id helper builds this mod's namespaced
 * identifiers, such as the berry bushes' loot-table keys.
 */
package com.weltatix.primitivecraft;

import com.weltatix.primitivecraft.command.ShowcaseCommand;
import com.weltatix.primitivecraft.entity.Mammoth;
import com.weltatix.primitivecraft.entity.coal.crawlers.ModCoalCrawlers;
import com.weltatix.primitivecraft.entity.coal.fliers.ModCoalFliers;
import com.weltatix.primitivecraft.entity.coal.oddities.ModCoalOddities;
import com.weltatix.primitivecraft.entity.coal.swamp.ModCoalSwamp;
import com.weltatix.primitivecraft.entity.jungle.ModJungleFauna;
import com.weltatix.primitivecraft.entity.r12.ground.ModR12Ground;
import com.weltatix.primitivecraft.entity.r12.herds.ModR12Herds;
import com.weltatix.primitivecraft.entity.r12.sky.ModR12Sky;
import com.weltatix.primitivecraft.entity.r12u.cavelife.ModR12uCaveLife;
import com.weltatix.primitivecraft.entity.r12u.depths.ModR12uDepths;
import com.weltatix.primitivecraft.entity.r12u.traps1.ModR12uTraps1;
import com.weltatix.primitivecraft.entity.r12u.traps2.ModR12uTraps2;
import com.weltatix.primitivecraft.entity.r13.bugs.ModR13Bugs;
import com.weltatix.primitivecraft.event.Knapping;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.weltatix.primitivecraft.registry.ModCaveLore;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModCoalReptiles;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModEffects;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModGuardians;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModOceanGiants;
import com.weltatix.primitivecraft.registry.ModOceanHunters;
import com.weltatix.primitivecraft.registry.ModOceanOddities;
import com.weltatix.primitivecraft.registry.ModRefuges;
import com.weltatix.primitivecraft.registry.ModRiverMonsters;
import com.weltatix.primitivecraft.registry.ModShells;
import com.weltatix.primitivecraft.registry.ModTribe;
import com.weltatix.primitivecraft.registry.ModWilds;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.weltatix.primitivecraft.world.r10.darkwood.ModR10Darkwood;
import com.weltatix.primitivecraft.world.r10.depths.ModR10Depths;
import com.weltatix.primitivecraft.world.r10.drylands.ModR10Drylands;
import com.weltatix.primitivecraft.world.r10.forestlife.ModR10Forestlife;
import com.weltatix.primitivecraft.world.r10.highlands.ModR10Highlands;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.weltatix.primitivecraft.world.r10.reskin.ModR10Reskin;
import com.weltatix.primitivecraft.world.r10.snow.ModR10Snow;
import com.weltatix.primitivecraft.world.r10.steppe.ModR10Steppe;
import com.weltatix.primitivecraft.world.r10.taiga.ModR10Taiga;
import com.weltatix.primitivecraft.world.r10.terrain.ModR10Terrain;
import com.weltatix.primitivecraft.world.r10.tundra.ModR10Tundra;
import com.weltatix.primitivecraft.world.r10.warrens.ModR10Warrens;
import com.weltatix.primitivecraft.world.r10.wetlands.ModR10Wetlands;
import com.weltatix.primitivecraft.world.r10.wildwood.ModR10Wildwood;
import com.weltatix.primitivecraft.world.r12.life.ModR12Life;
import com.weltatix.primitivecraft.world.r12u.strata.ModR12uStrata;
import com.weltatix.primitivecraft.world.r12u.traps3.ModTraps3;
import com.weltatix.primitivecraft.world.r13.flora.ModR13Flora;
import com.weltatix.primitivecraft.world.r13.giants.ModR13Giants;
import com.weltatix.primitivecraft.world.r14.cold.ModR14Cold;
import com.weltatix.primitivecraft.world.r14.deep.ModR14Deep;
import com.weltatix.primitivecraft.world.r14.forest.ModR14Forest;
import com.weltatix.primitivecraft.world.r14.open.ModR14Open;
import com.weltatix.primitivecraft.world.r14.upper.ModR14Upper;
import com.weltatix.primitivecraft.world.r15.caves.ModR15Caves;
import com.weltatix.primitivecraft.world.r15.water.ModR15Water;
import com.weltatix.primitivecraft.world.r16.ModR16;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.slf4j.Logger;

/**
 * FML finds this class by the annotation and constructs it once during mod loading, passing in the
 * mod event bus. The annotation value has to match the mod id declared in the mod's metadata file.
 */
@Mod(PrimitiveCraft.MODID)
// The entry point of your mod.
public class PrimitiveCraft {
    // The main mod ID.
    public static final String MODID = "primitivecraft";
    /**
     * LogUtils.getLogger names the logger after the calling class, so messages from this mod are
     * tagged with PrimitiveCraft.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Everything here runs during construction, before the registry and setup events fire. A
     * deferred register or listener attached later would miss those events, and its entries would
     * never exist.
     */
    public PrimitiveCraft(IEventBus modEventBus) {
	// Item registry.
	ModItems.ITEMS.register(modEventBus);

	// Creative tab registry.
	ModItems.CREATIVE_TABS.register(modEventBus);

	// Entity type registry.
	ModEntities.ENTITIES.register(modEventBus);

	// Mob effect registry.
	ModEffects.EFFECTS.register(modEventBus);

	// Game test functions.
	PrimitiveGameTests.FUNCTIONS.register(modEventBus);

	// Register the game tests.
	modEventBus.addListener(PrimitiveGameTests::registerTests);

	// Entity attributes.
	modEventBus.addListener(PrimitiveCraft::registerAttributes);

	// Natural spawn rules.
	modEventBus.addListener(PrimitiveCraft::registerSpawnPlacements);

	// Content registries, each in its own file so the content stays organized.
	ModBeasts.register(modEventBus);
	// Each of these content groups receives the same mod bus that the core registers above are
	// attached to. They are called one after another in the order written.
	ModWorld.register(modEventBus);
	ModHerds.register(modEventBus);
	ModGear.register(modEventBus);
	ModDepths.register(modEventBus);
	ModFlora.register(modEventBus);
	ModTribe.register(modEventBus);
	ModFauna.register(modEventBus);
	ModWilds.register(modEventBus);
	ModBosses.register(modEventBus);
	ModGuardians.register(modEventBus);
	ModOceanGiants.register(modEventBus);
	ModOceanHunters.register(modEventBus);
	ModOceanOddities.register(modEventBus);
	ModRiverMonsters.register(modEventBus);
	ModCaveWorld.register(modEventBus);
	ModShells.register(modEventBus);
	ModCaveLore.register(modEventBus);
	ModCaveFauna.register(modEventBus);
	ModRefuges.register(modEventBus);

	// These calls follow the same pattern for the world-generation groups. Each register method
	// gets the mod bus and nothing else, so the constructor shares no other state with them.
	ModR10Core.register(modEventBus);
	ModR10Reskin.register(modEventBus);
	ModR10Hollows.register(modEventBus);
	ModR10Warrens.register(modEventBus);
	ModR10Depths.register(modEventBus);
	ModR10Tundra.register(modEventBus);
	ModR10Wildwood.register(modEventBus);
	ModR10Taiga.register(modEventBus);
	ModR10Refuge.register(modEventBus);
	ModR10Terrain.register(modEventBus);
	ModR10Steppe.register(modEventBus);
	ModR10Wetlands.register(modEventBus);
	ModR10Highlands.register(modEventBus);
	ModR10Drylands.register(modEventBus);
	ModR10Darkwood.register(modEventBus);
	ModR10Snow.register(modEventBus);

	ModR13Giants.register(modEventBus);

	// The entity groups for the jungle and coal-swamp creatures are hooked up here alongside the
	// world groups. ModCoalReptiles lives in the registry package, while the others come from
	// entity subpackages.
	ModJungleFauna.register(modEventBus);
	ModCoalCrawlers.register(modEventBus);
	ModCoalSwamp.register(modEventBus);
	ModCoalFliers.register(modEventBus);
	ModCoalOddities.register(modEventBus);
	ModCoalReptiles.register(modEventBus);

	// ModTraps3 comes from the world package, while ModR12uTraps2 and ModR12uTraps1 come from the
	// entity package. All three are still just handed the mod bus.
	ModTraps3.register(modEventBus);
	ModR12uTraps2.register(modEventBus);

	ModR12uTraps1.register(modEventBus);

	// This is the remaining run of world and entity groups, interleaved across packages. Adding a
	// new group means adding one more register call to this constructor, or its content never
	// reaches the bus.
	ModR14Cold.register(modEventBus);
	ModR12uDepths.register(modEventBus);
	ModR12uStrata.register(modEventBus);
	ModR12uCaveLife.register(modEventBus);
	ModR12Life.register(modEventBus);
	ModR12Ground.register(modEventBus);
	ModR12Herds.register(modEventBus);
	ModR12Sky.register(modEventBus);
	ModR14Deep.register(modEventBus);
	ModR15Water.register(modEventBus);
	ModR15Caves.register(modEventBus);
	ModR16.register(modEventBus);
	ModR10Forestlife.register(modEventBus);
	ModR13Flora.register(modEventBus);
	ModR13Bugs.register(modEventBus);
	ModR14Open.register(modEventBus);
	ModR14Forest.register(modEventBus);
	ModR14Upper.register(modEventBus);

	// The knapping handler — right-clicking a block.
	NeoForge.EVENT_BUS.addListener(Knapping::onRightClickBlock);

	// The showcase command. Game-bus event, so registered on NeoForge.EVENT_BUS
	// rather than the modEventBus.
	NeoForge.EVENT_BUS.addListener(ShowcaseCommand::register);
    }

    // Set the Mammoth's base attributes (health, etc.)
    private static void registerAttributes(EntityAttributeCreationEvent event) {
	// The entity type is already registered by the time this event fires, so get() resolves here.
	// A living entity with no attribute entry cannot be created, so removing this line breaks
	// spawning mammoths. Any other custom living entity needs its own put here or in another
	// listener.
	event.put(ModEntities.MAMMOTH.get(), Mammoth.createAttributes().build());
    }

    // Replace the mammoth's default spawn rule with Mammoth.checkMammothSpawnRules.
    // REPLACE overrides any earlier registration.
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
	// ON_GROUND combined with MOTION_BLOCKING_NO_LEAVES picks the spawn height from a heightmap
	// that ignores leaves. Candidate positions therefore sit on the ground under tree canopy, not
	// on top of the leaves. checkMammothSpawnRules then decides whether each candidate is allowed.
	event.register(ModEntities.MAMMOTH.get(), SpawnPlacementTypes.ON_GROUND,
		Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mammoth::checkMammothSpawnRules,
		RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Every identifier built here gets this mod's namespace. For example,
     * id("harvest/baneberry_bush") yields primitivecraft:harvest/baneberry_bush, which is the
     * loot-table key the baneberry bush rolls on harvest.
     */
    public static Identifier id(String path) {
	// fromNamespaceAndPath validates the path and throws on characters that identifiers do not
	// allow, such as uppercase letters or spaces. Callers must therefore pass lowercase paths.
	return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
