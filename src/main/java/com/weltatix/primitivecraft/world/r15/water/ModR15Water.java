/*
 * Builds the water-mob entity types and their spawn eggs during static initialization, then hooks
 * the lifecycle listeners that feed those types into the game. The type holders are created first,
 * the eggs point back at them, and BY_SPECIES maps each WaterSpecies to its holder for the reverse
 * lookup in speciesOf. register must run on the mod event bus before registration starts: it
 * attaches both deferred registers and the attribute, placement and creative-tab listeners. It
 * also adds the game-bus hooks for the server tick and polar bear targeting.
 */
package com.weltatix.primitivecraft.world.r15.water;

import com.weltatix.primitivecraft.entity.r15.water.BigFish;
import com.weltatix.primitivecraft.entity.r15.water.LionsMane;
import com.weltatix.primitivecraft.entity.r15.water.Pinniped;
import com.weltatix.primitivecraft.entity.r15.water.SchoolFish;
import com.weltatix.primitivecraft.entity.r15.water.SeaBeast;
import com.weltatix.primitivecraft.entity.r15.water.WaterLifeDirector;
import com.weltatix.primitivecraft.entity.r15.water.WaterSpecies;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r15.R15GameTests;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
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
 * Registry and event wiring for the water mobs: entity types, spawn eggs,
 * attributes, spawn placements and the creative tab. One factory helper per
 * entity shape produces the {@code registerEntityType(...)} call; species are
 * resolved from a static map.
 */
public final class ModR15Water {

	/**
	 * Items and entities both register under the "primitivecraft" namespace, so a species id like
	 * "orca" yields "primitivecraft:orca" and its egg "primitivecraft:orca_spawn_egg".
	 */
	public static final DeferredRegister.Items ITEMS =
			DeferredRegister.createItems("primitivecraft");

	/**
	 * Must stay declared above the holder fields: static initializers run top to bottom, and the
	 * factories read ENTITIES while the class initializes, so moving it lower would leave it null
	 * at that point.
	 */
	public static final DeferredRegister.Entities ENTITIES =
			DeferredRegister.createEntities("primitivecraft");

	/**
	 * Each initializer registers its type at once through a shape factory, so the species-to-class
	 * pairing here must match the attribute and placement groupings further down.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SchoolFish>> COMMON_MINNOW = school(WaterSpecies.COMMON_MINNOW);
	public static final DeferredHolder<EntityType<?>, EntityType<SchoolFish>> ATLANTIC_HERRING = school(WaterSpecies.ATLANTIC_HERRING);
	public static final DeferredHolder<EntityType<?>, EntityType<BigFish>> NORTHERN_PIKE = big(WaterSpecies.NORTHERN_PIKE);
	public static final DeferredHolder<EntityType<?>, EntityType<BigFish>> WELS_CATFISH = big(WaterSpecies.WELS_CATFISH);
	public static final DeferredHolder<EntityType<?>, EntityType<BigFish>> BELUGA_STURGEON = big(WaterSpecies.BELUGA_STURGEON);
	public static final DeferredHolder<EntityType<?>, EntityType<SchoolFish>> ARCTIC_CHAR = school(WaterSpecies.ARCTIC_CHAR);
	public static final DeferredHolder<EntityType<?>, EntityType<BigFish>> TAIMEN = big(WaterSpecies.TAIMEN);
	public static final DeferredHolder<EntityType<?>, EntityType<SeaBeast>> GREENLAND_SHARK = beast(WaterSpecies.GREENLAND_SHARK);
	public static final DeferredHolder<EntityType<?>, EntityType<SeaBeast>> ORCA = beast(WaterSpecies.ORCA);
	public static final DeferredHolder<EntityType<?>, EntityType<SeaBeast>> BOWHEAD_WHALE = beast(WaterSpecies.BOWHEAD_WHALE);
	public static final DeferredHolder<EntityType<?>, EntityType<SeaBeast>> STELLER_SEA_COW = beast(WaterSpecies.STELLER_SEA_COW);
	public static final DeferredHolder<EntityType<?>, EntityType<Pinniped>> RINGED_SEAL = seal(WaterSpecies.RINGED_SEAL);
	public static final DeferredHolder<EntityType<?>, EntityType<Pinniped>> WALRUS = seal(WaterSpecies.WALRUS);
	// Registered directly rather than through a WaterSpecies factory.
	public static final DeferredHolder<EntityType<?>, EntityType<LionsMane>> LIONS_MANE =
			ENTITIES.registerEntityType("lions_mane_jellyfish", LionsMane::new,
					MobCategory.WATER_AMBIENT,
					b -> b.sized(1.0f, 2.2f).eyeHeight(1.8f).clientTrackingRange(6));

	/** Every entity type registered here. */
	public static final List<DeferredHolder<EntityType<?>, ? extends EntityType<?>>> ALL = List.of(
			COMMON_MINNOW, ATLANTIC_HERRING, NORTHERN_PIKE, WELS_CATFISH,
			BELUGA_STURGEON, ARCTIC_CHAR, TAIMEN, GREENLAND_SHARK, ORCA,
			BOWHEAD_WHALE, STELLER_SEA_COW, RINGED_SEAL, WALRUS, LIONS_MANE
	);

	// -- Spawn eggs --
	public static final List<DeferredItem<SpawnEggItem>> EGGS = List.of(
			egg(WaterSpecies.COMMON_MINNOW, COMMON_MINNOW),
			egg(WaterSpecies.ATLANTIC_HERRING, ATLANTIC_HERRING),
			egg(WaterSpecies.NORTHERN_PIKE, NORTHERN_PIKE),
			egg(WaterSpecies.WELS_CATFISH, WELS_CATFISH),
			egg(WaterSpecies.BELUGA_STURGEON, BELUGA_STURGEON),
			egg(WaterSpecies.ARCTIC_CHAR, ARCTIC_CHAR),
			egg(WaterSpecies.TAIMEN, TAIMEN),
			egg(WaterSpecies.GREENLAND_SHARK, GREENLAND_SHARK),
			egg(WaterSpecies.ORCA, ORCA),
			egg(WaterSpecies.BOWHEAD_WHALE, BOWHEAD_WHALE),
			egg(WaterSpecies.STELLER_SEA_COW, STELLER_SEA_COW),
			egg(WaterSpecies.RINGED_SEAL, RINGED_SEAL),
			egg(WaterSpecies.WALRUS, WALRUS),
			ITEMS.registerItem("lions_mane_jellyfish_spawn_egg", SpawnEggItem::new,
					p -> p.spawnEgg(LIONS_MANE.get()))
	);

	/** Species-to-type map used by {@link #speciesOf}; the lion's mane has no species entry. */
	private static final Map<WaterSpecies, DeferredHolder<EntityType<?>, ? extends EntityType<?>>> BY_SPECIES =
			new EnumMap<>(WaterSpecies.class);

	static {
		// Runs after every holder and egg field above, so each put stores an already created
		// holder; thirteen entries cover every factory-built type, and LIONS_MANE is left out.
		BY_SPECIES.put(WaterSpecies.COMMON_MINNOW, COMMON_MINNOW);
		BY_SPECIES.put(WaterSpecies.ATLANTIC_HERRING, ATLANTIC_HERRING);
		BY_SPECIES.put(WaterSpecies.NORTHERN_PIKE, NORTHERN_PIKE);
		BY_SPECIES.put(WaterSpecies.WELS_CATFISH, WELS_CATFISH);
		BY_SPECIES.put(WaterSpecies.BELUGA_STURGEON, BELUGA_STURGEON);
		BY_SPECIES.put(WaterSpecies.ARCTIC_CHAR, ARCTIC_CHAR);
		BY_SPECIES.put(WaterSpecies.TAIMEN, TAIMEN);
		BY_SPECIES.put(WaterSpecies.GREENLAND_SHARK, GREENLAND_SHARK);
		BY_SPECIES.put(WaterSpecies.ORCA, ORCA);
		BY_SPECIES.put(WaterSpecies.BOWHEAD_WHALE, BOWHEAD_WHALE);
		BY_SPECIES.put(WaterSpecies.STELLER_SEA_COW, STELLER_SEA_COW);
		BY_SPECIES.put(WaterSpecies.RINGED_SEAL, RINGED_SEAL);
		BY_SPECIES.put(WaterSpecies.WALRUS, WALRUS);
	}

	// -- Factories: one per entity shape, not one per species --

	private static DeferredHolder<EntityType<?>, EntityType<SchoolFish>> school(WaterSpecies s) {
		// Example: a species with height 0.4 gets an eye height of 0.4 × 0.65 = 0.26; school fish
		// use the shortest tracking range here, 4.
		return ENTITIES.registerEntityType(s.id, SchoolFish::new, MobCategory.WATER_AMBIENT,
				b -> b.sized(s.width, s.height)
						.eyeHeight(s.height * 0.65f)
						.clientTrackingRange(4));
	}

	/**
	 * Same category and eye ratio as school fish; only the entity class and the wider tracking
	 * range of 8 differ.
	 */
	private static DeferredHolder<EntityType<?>, EntityType<BigFish>> big(WaterSpecies s) {
		return ENTITIES.registerEntityType(s.id, BigFish::new, MobCategory.WATER_AMBIENT,
				b -> b.sized(s.width, s.height)
						.eyeHeight(s.height * 0.65f)
						.clientTrackingRange(8));
	}

	/**
	 * Example: a height of 2.0 gives an eye height of 1.2; these use WATER_CREATURE rather than
	 * WATER_AMBIENT, so they count against a different mob cap.
	 */
	private static DeferredHolder<EntityType<?>, EntityType<SeaBeast>> beast(WaterSpecies s) {
		return ENTITIES.registerEntityType(s.id, SeaBeast::new, MobCategory.WATER_CREATURE,
				b -> b.sized(s.width, s.height)
						.eyeHeight(s.height * 0.6f)
						.clientTrackingRange(10));
	}

	/**
	 * The CREATURE category and 0.7 eye ratio go with the ON_GROUND placement given to seals in
	 * registerSpawnPlacements.
	 */
	private static DeferredHolder<EntityType<?>, EntityType<Pinniped>> seal(WaterSpecies s) {
		return ENTITIES.registerEntityType(s.id, Pinniped::new, MobCategory.CREATURE,
				b -> b.sized(s.width, s.height)
						.eyeHeight(s.height * 0.7f)
						.clientTrackingRange(10));
	}

	private static DeferredItem<SpawnEggItem> egg(WaterSpecies s,
												  DeferredHolder<EntityType<?>, ? extends EntityType<?>> type) {
		// type.get() sits inside the properties lambda, so the entity type is only resolved when
		// the item is built, not while this class initializes.
		return ITEMS.registerItem(s.id + "_spawn_egg", SpawnEggItem::new,
				p -> p.spawnEgg(type.get()));
	}

	/** Reverse lookup — entity type to species; unknown types fall back to the common minnow. */
	public static WaterSpecies speciesOf(EntityType<?> type) {
		// Linear scan in enum order comparing by identity; each get() needs the holder bound, so
		// call this only after registration. Example: ORCA's type returns WaterSpecies.ORCA, while
		// LIONS_MANE's type finds no entry and yields COMMON_MINNOW.
		for (Map.Entry<WaterSpecies, DeferredHolder<EntityType<?>, ? extends EntityType<?>>> e :
				BY_SPECIES.entrySet()) {
			if (e.getValue().get() == type) {
				return e.getKey();
			}
		}
		return WaterSpecies.COMMON_MINNOW;
	}

	/**
	 * Call once, on the mod bus, before registration events fire; otherwise the deferred entries
	 * and listeners would miss their events.
	 */
	public static void register(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
		ENTITIES.register(modEventBus);
		modEventBus.addListener(ModR15Water::registerAttributes);
		modEventBus.addListener(ModR15Water::registerSpawnPlacements);
		modEventBus.addListener(ModR15Water::fillCreativeTab);
		// The tick and join handlers go on the game bus because they react to running-world
		// events, not mod-loading events.
		NeoForge.EVENT_BUS.addListener(WaterLifeDirector::onServerTick);
		// Polar bear seal hunting is added at runtime when bears join a level.
		NeoForge.EVENT_BUS.addListener(ModR15Water::onJoin);
		R15GameTests.bootstrap();
		modEventBus.addListener(R15GameTests::registerTests);
	}

	/**
	 * Gives server-side polar bears a target goal for seals; walruses are excluded.
	 */
	private static void onJoin(EntityJoinLevelEvent event) {
		// Client copies of the bear are skipped so the goal exists only where AI runs.
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PolarBear bear)) {
			return;
		}
		// Priority 3, re-check interval 20, target must be visible but need not be reachable; the
		// predicate limits the Pinniped class filter to non-walruses.
		bear.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
				bear, Pinniped.class, 20, true, false,
				(t, l) -> t instanceof Pinniped seal && !seal.isWalrus()));
	}

	/**
	 * Exactly one put for each of the fourteen types in ALL; the three school species share one
	 * attribute builder, the others each have their own.
	 */
	private static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(COMMON_MINNOW.get(), SchoolFish.createAttributes().build());
		event.put(ATLANTIC_HERRING.get(), SchoolFish.createAttributes().build());
		event.put(NORTHERN_PIKE.get(), BigFish.pike().build());
		event.put(WELS_CATFISH.get(), BigFish.catfish().build());
		event.put(BELUGA_STURGEON.get(), BigFish.sturgeon().build());
		event.put(ARCTIC_CHAR.get(), SchoolFish.createAttributes().build());
		event.put(TAIMEN.get(), BigFish.taimen().build());
		event.put(GREENLAND_SHARK.get(), SeaBeast.greenlandShark().build());
		event.put(ORCA.get(), SeaBeast.orca().build());
		event.put(BOWHEAD_WHALE.get(), SeaBeast.bowhead().build());
		event.put(STELLER_SEA_COW.get(), SeaBeast.seaCow().build());
		event.put(RINGED_SEAL.get(), Pinniped.ringedSeal().build());
		event.put(WALRUS.get(), Pinniped.walrus().build());
		event.put(LIONS_MANE.get(), LionsMane.createAttributes().build());
	}

	private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
		// Groups mirror the factory shapes; REPLACE overrides any placement already set for these
		// types.
		for (var t : List.of(COMMON_MINNOW, ATLANTIC_HERRING, ARCTIC_CHAR)) {
			event.register(t.get(), SpawnPlacementTypes.IN_WATER,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SchoolFish::checkSpawnRules,
					RegisterSpawnPlacementsEvent.Operation.REPLACE);
		}
		for (var t : List.of(NORTHERN_PIKE, WELS_CATFISH, BELUGA_STURGEON, TAIMEN)) {
			event.register(t.get(), SpawnPlacementTypes.IN_WATER,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BigFish::checkSpawnRules,
					RegisterSpawnPlacementsEvent.Operation.REPLACE);
		}
		for (var t : List.of(GREENLAND_SHARK, ORCA, BOWHEAD_WHALE, STELLER_SEA_COW)) {
			event.register(t.get(), SpawnPlacementTypes.IN_WATER,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SeaBeast::checkSpawnRules,
					RegisterSpawnPlacementsEvent.Operation.REPLACE);
		}
		// Seals are the only group placed ON_GROUND, matching their land-based CREATURE category.
		for (var t : List.of(RINGED_SEAL, WALRUS)) {
			event.register(t.get(), SpawnPlacementTypes.ON_GROUND,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Pinniped::checkSpawnRules,
					RegisterSpawnPlacementsEvent.Operation.REPLACE);
		}
		event.register(LIONS_MANE.get(), SpawnPlacementTypes.IN_WATER,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LionsMane::checkSpawnRules,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	/**
	 * Eggs are added only to the mod's own tab, matched by registry key, in the order they appear
	 * in EGGS.
	 */
	private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().equals(ModItems.TAB.getKey())) {
			EGGS.forEach(item -> event.accept(item.get()));
		}
	}

	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private ModR15Water() {
	}
}
