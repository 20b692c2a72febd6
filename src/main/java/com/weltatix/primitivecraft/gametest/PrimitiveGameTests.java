/*
 * Registers and defines in-game tests that check the mod's tool tiers, recipes, knapping, grass
 * drops, bola and net effects, sling and atlatl, and mammoth spawning, taming, gear and loot. The
 * static block runs each test through a helper that puts its function into a deferred
 * test-function register and records its name, tick limit and registry key. When the test
 * registration event fires, registerTests reads those records back and builds one test instance
 * per record. All instances share a single environment and the "arena" structure. Test bodies
 * place blocks, spawn entities or use mock players, then assert either at once or each tick
 * through succeedWhen.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.AtlatlDart;
import com.weltatix.primitivecraft.entity.Mammoth;
import com.weltatix.primitivecraft.entity.SlingStone;
import com.weltatix.primitivecraft.entity.ThrownBola;
import com.weltatix.primitivecraft.item.AtlatlItem;
import com.weltatix.primitivecraft.registry.ModEffects;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The GameTests of the mod.
 *
 * <p>Each test is registered as a {@code Consumer<GameTestHelper>} through {@link #FUNCTIONS}
 * in the static initializer, and {@link #registerTests} turns every one of them into a test
 * instance in the "arena" structure with a shared default environment.
 */
@SuppressWarnings("removal")
public final class PrimitiveGameTests {
    /**
     * Static initializers run in textual order, so this register and TESTS must stay declared
     * above the static block that fills them; moving them below would leave them null when test()
     * runs.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "primitivecraft");

    /**
     * The only link between the static block and registerTests: the name becomes the test id,
     * maxTicks its timeout, and function the registry key that the test instance resolves at run
     * time.
     */
    private record Entry(String name, int maxTicks, ResourceKey<Consumer<GameTestHelper>> function) {}

    /**
     * Written only by test() during class initialization and read by registerTests, so an entry
     * has to be added in the static block to be registered at all.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Checks that only read registry or recipe data get 20 ticks; tests that wait for a
        // projectile or a fall get 100, and the loot test gets 40.
        test("tool_tiers", 20, PrimitiveGameTests::toolTiers);
        test("recipes", 20, PrimitiveGameTests::recipes);
        test("knapping", 20, PrimitiveGameTests::knapping);
        test("plant_fiber_from_grass", 20, PrimitiveGameTests::plantFiberFromGrass);
        test("bola_entangles", 100, PrimitiveGameTests::bolaEntangles);
        test("entangled_grounds_flyers", 100, PrimitiveGameTests::entangledGroundsFlyers);
        test("sling_fires_stone", 20, PrimitiveGameTests::slingFiresStone);
        test("sling_stone_hurts", 100, PrimitiveGameTests::slingStoneHurts);
        test("atlatl_fires_dart", 20, PrimitiveGameTests::atlatlFiresDart);
        test("atlatl_dart_hurts", 100, PrimitiveGameTests::atlatlDartHurts);
        test("mammoth_spawns_in_cold_biomes", 20, PrimitiveGameTests::mammothSpawnsInColdBiomes);
        test("mammoth_calf_taming", 20, PrimitiveGameTests::mammothCalfTaming);
        test("mammoth_calf_grows_with_food", 20, PrimitiveGameTests::mammothCalfGrowsWithFood);
        test("mammoth_herd_defends_calf", 20, PrimitiveGameTests::mammothHerdDefendsCalf);
        test("mammoth_wild_adult_refuses_rider", 20, PrimitiveGameTests::mammothWildAdultRefusesRider);
        test("mammoth_gear_and_riding", 20, PrimitiveGameTests::mammothGearAndRiding);
        test("mammoth_drops_ivory", 40, PrimitiveGameTests::mammothDropsIvory);
    }

    /**
     * The lambda wraps the method reference so the register gets a supplier, and only the
     * resulting holder's key is kept; two tests with the same name would collide in the register.
     */
    private static void test(String name, int maxTicks, Consumer<GameTestHelper> function) {
        TESTS.add(new Entry(name, maxTicks, FUNCTIONS.register(name, () -> function).getKey()));
    }

    /**
     * Reads the list that the static block already filled, so class initialization must happen
     * before this event is handled.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        // Registered once outside the loop, so every test shares this one environment holder
        // instead of creating its own.
        Holder<TestEnvironmentDefinition<?>> env =
                event.registerEnvironment(PrimitiveCraft.id("default"));
        for (Entry entry : TESTS) {
            // TestData takes the shared environment, the "arena" structure, the per-test tick
            // limit, zero setup ticks and required set to true, so a failure counts against the
            // run.
            event.registerTest(
                    PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(
                            entry.function(),
                            new TestData<>(
                                    env,
                                    PrimitiveCraft.id("arena"),
                                    entry.maxTicks(),
                                    0,
                                    true)));
        }
    }

    // --- Data: the tool tiers behave like the vanilla tiers they claim to ---

    private static void toolTiers(GameTestHelper helper) {
        // The three blocks form a mining ladder: iron, then diamond, then obsidian, each needing a
        // stronger tier than the last.
        BlockState iron = Blocks.IRON_ORE.defaultBlockState();
        BlockState diamond = Blocks.DIAMOND_ORE.defaultBlockState();
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();

        ItemStack flintPickaxe = new ItemStack(ModItems.FLINT.pickaxe().get());
        ItemStack glassPickaxe = new ItemStack(ModItems.VOLCANIC_GLASS.pickaxe().get());
        ItemStack ivoryPickaxe = new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.pickaxe().get());

        // Each pickaxe is tested on both sides of its tier: flint takes iron but not diamond,
        // volcanic glass takes diamond but not obsidian, and ivory takes obsidian, which places
        // the tiers in that order.
        helper.assertTrue(flintPickaxe.isCorrectToolForDrops(iron), "flint pickaxe should mine iron ore");
        helper.assertFalse(
                flintPickaxe.isCorrectToolForDrops(diamond), "flint pickaxe must not mine diamond ore");
        helper.assertTrue(
                glassPickaxe.isCorrectToolForDrops(diamond), "volcanic glass pickaxe should mine diamond ore");
        helper.assertFalse(
                glassPickaxe.isCorrectToolForDrops(obsidian), "volcanic glass pickaxe must not mine obsidian");
        helper.assertTrue(
                ivoryPickaxe.isCorrectToolForDrops(obsidian), "mammoth ivory pickaxe should mine obsidian");

        // Each of the four material sets must supply all five weapons used below; a set lacking
        // one would fail when its supplier's get is called.
        for (var set : List.of(
                ModItems.FLINT,
                ModItems.BONE,
                ModItems.VOLCANIC_GLASS,
                ModItems.MAMMOTH_IVORY_TOOLS)) {
            helper.assertTrue(
                    new ItemStack(set.knife().get()).is(ItemTags.SWORDS), "knives count as swords");

            ItemStack spear = new ItemStack(set.spear().get());
            // Both conditions go into one assertion, so a failure does not say whether the tag or
            // the kinetic-weapon component is missing.
            helper.assertTrue(
                    spear.is(ItemTags.SPEARS) && spear.has(DataComponents.KINETIC_WEAPON),
                    "spears use the vanilla charge attack");

            helper.assertTrue(new ItemStack(set.axe().get()).is(ItemTags.AXES), "axes are tagged");
            helper.assertTrue(new ItemStack(set.pickaxe().get()).is(ItemTags.PICKAXES), "pickaxes are tagged");

            // The club disables shields and still takes melee enchantments.
            ItemStack club = new ItemStack(set.club().get());
            helper.assertTrue(
                    club.is(ModTags.CLUBS) && club.is(ItemTags.MELEE_WEAPON_ENCHANTABLE),
                    "clubs take melee enchantments");
            // Calls get on the WEAPON component with no null check, so a club without that
            // component throws instead of failing the assertion cleanly.
            helper.assertValueEqual(
                    club.get(DataComponents.WEAPON).disableBlockingForSeconds(), 3.0f, "club shield break seconds");
        }
        helper.succeed();
    }

    // --- Data: every crafted item has a recipe that the game agrees on ---

    private static void recipes(GameTestHelper helper) {
        // Recipe lookups and recipe matching both need the server level, so it is fetched once and
        // reused.
        ServerLevel level = helper.getLevel();
        RecipeManager recipes = level.getServer().getRecipeManager();
        // Things found or earned rather than crafted.
        Set<String> excluded = Set.of(
                "plant_fiber",
                "volcanic_glass_shard",
                "mammoth_ivory",
                "raw_mammoth_meat",
                "mammoth_spawn_egg");

        // Each registered item not in the exclusion set must have a recipe whose id is the item's
        // path in the mod namespace; for an item with path p the lookup is primitivecraft:p.
        for (var item : ModItems.ITEMS.getEntries()) {
            String path = item.getId().getPath();
            // Entries are matched by registry path only, so renaming an excluded item without
            // updating the set makes the test demand a recipe for it.
            if (excluded.contains(path)) continue;
            helper.assertTrue(
                    recipes.byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(path)))
                            .isPresent(),
                    "missing recipe " + path);
        }

        // Flint, string and sticks — the handmade spear.
        CraftingInput spearGrid = CraftingInput.of(
                3,
                3,
                List.of(
                        ItemStack.EMPTY,
                        new ItemStack(Items.STRING),
                        new ItemStack(Items.FLINT),
                        ItemStack.EMPTY,
                        new ItemStack(Items.STICK),
                        ItemStack.EMPTY,
                        new ItemStack(Items.STICK),
                        ItemStack.EMPTY,
                        ItemStack.EMPTY));
        // Takes the first crafting recipe that matches and assembles it; if none matches the
        // result is the empty stack, which fails the flint-spear check below with "got" naming
        // that stack.
        ItemStack spear = recipes.getRecipeFor(RecipeType.CRAFTING, spearGrid, level)
                .map(holder -> holder.value().assemble(spearGrid))
                .orElse(ItemStack.EMPTY);
        // The grid is row-major: string in the top middle, flint top right, a stick in the centre
        // and another bottom left, so the ingredients run diagonally.
        helper.assertTrue(
                spear.is(ModItems.FLINT.spear().get()), "flint + string + sticks should craft a flint spear, got " + spear);

        // Stick, string, stick: in a row the atlatl and nothing else, in a column the fire drill.
        ItemStack stick = new ItemStack(Items.STICK);
        // Copies of the stick give each slot its own stack rather than one shared instance.
        CraftingInput row = CraftingInput.of(3, 1, List.of(stick, new ItemStack(Items.STRING), stick.copy()));
        CraftingInput column = CraftingInput.of(1, 3, List.of(stick.copy(), new ItemStack(Items.STRING), stick.copy()));
        // A 3x1 row and a 1x3 column hold the same items, so the fire drill recipe must reject the
        // row; if it matched, the row could craft either result.
        helper.assertFalse(((CraftingRecipe) recipes.byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("fire_drill")))
                .orElseThrow().value()).matches(row, level), "the fire drill recipe also takes the atlatl's row");
        // The loop tells the two grids apart by reference, expecting the atlatl for the row and
        // the fire drill for the column.
        for (CraftingInput grid : List.of(row, column)) {
            ItemStack made = recipes.getRecipeFor(RecipeType.CRAFTING, grid, level)
                    .map(holder -> holder.value().assemble(grid)).orElse(ItemStack.EMPTY);
            helper.assertTrue(made.is(grid == row ? ModItems.ATLATL.get() : ModGear.FIRE_DRILL.get()),
                    "stick, string, stick in a " + (grid == row ? "row" : "column") + " made " + made);
        }
        helper.succeed();
    }

    // --- Behaviour: using flint on obsidian really does knap a shard ---

    private static void knapping(GameTestHelper helper) {
        // Coordinates are relative to the test structure; absolutePos converts them for the
        // world-level event call.
        BlockPos rel = new BlockPos(4, 1, 4);
        helper.setBlock(rel, Blocks.OBSIDIAN);
        BlockPos pos = helper.absolutePos(rel);

        // A survival player is used, so the flint behaves as it would for a normal player.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT, 16));
        // Fires the NeoForge right-click-block event directly with a hit on the top face of the
        // obsidian, so knapping is handled by whatever listens to that event.
        CommonHooks.onRightClickBlock(
                player,
                InteractionHand.MAIN_HAND,
                pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));

        // Looks for the shard item entity within 2 blocks of the block above the obsidian, where a
        // drop would appear.
        helper.assertItemEntityPresent(ModItems.VOLCANIC_GLASS_SHARD.get(), rel.above(), 2.0);
        helper.succeed();
    }

    // --- Behaviour: breaking short grass yields plant fiber ---

    private static void plantFiberFromGrass(GameTestHelper helper) {
        // destroyBlock works on the level in absolute coordinates, hence the conversion inside the
        // second loop.
        ServerLevel level = helper.getLevel();
        // A 7x7 field of short grass on grass blocks.
        for (int x = 1; x <= 7; x++) {
            for (int z = 1; z <= 7; z++) {
                // Grass blocks go in at y=1 so each short grass at y=2 has ground to stand on.
                helper.setBlock(x, 1, z, Blocks.GRASS_BLOCK);
                helper.setBlock(x, 2, z, Blocks.SHORT_GRASS);
            }
        }
        for (int x = 1; x <= 7; x++) {
            for (int z = 1; z <= 7; z++) {
                // Passing true drops each block's loot as item entities, which the assertion below
                // searches for.
                level.destroyBlock(helper.absolutePos(new BlockPos(x, 2, z)), true);
            }
        }
        // One fiber drop out of the 49 breaks is enough.
        helper.assertItemEntityPresent(ModItems.PLANT_FIBER.get());
        helper.succeed();
    }

    // --- Systems: the bola entangles a pig, the net grounds flyers ---

    /** A pig with its AI turned off, so it stays where it was spawned. */
    private static Pig tetheredPig(GameTestHelper helper) {
        // Every projectile test drops onto this position; dropOnto aims at the centre of the same
        // column.
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(4, 1, 4));
        // With AI off the pig stays in the column the projectile falls down.
        pig.setNoAi(true);
        return pig;
    }

    /** Drops a projectile onto the pig, straight down. */
    private static void dropOnto(GameTestHelper helper, Projectile projectile, double speed) {
        // Relative (4.5, 4.5, 4.5) is the centre of block column (4, 4) and 3.5 blocks above the
        // pig's feet at y=1.
        Vec3 above = helper.absoluteVec(new Vec3(4.5, 4.5, 4.5));
        projectile.setPos(above);
        // Purely downward motion, so speed sets both the fall rate per tick and the impact speed.
        projectile.setDeltaMovement(0, -speed, 0);
        // A projectile built with only a type and a level has no owner.
        helper.getLevel().addFreshEntity(projectile);
    }

    /**
     * Waits for a dropped bola to entangle the pig and slow it.
     */
    private static void bolaEntangles(GameTestHelper helper) {
        Pig pig = tetheredPig(helper);
        // Read before the bola lands, so it is the base value; the check below uses the current
        // value, which includes modifiers.
        double baseSpeed = pig.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);

        // Speed 0.6 per tick covers the 3.5-block fall in about six ticks, well within the
        // 100-tick limit.
        dropOnto(helper, new ThrownBola(ModEntities.BOLA.get(), helper.getLevel()), 0.6);

        // Passes once the pig is entangled and its speed has dropped below a fifth.
        helper.succeedWhen(() -> {
            // succeedWhen runs these assertions each tick until both pass or the limit is reached,
            // so the time the bola takes to land does not matter.
            helper.assertTrue(pig.hasEffect(ModEffects.ENTANGLED), "pig should be entangled");
            // Vanilla pigs have a base movement speed of 0.25, so the current speed must drop
            // below 0.05.
            helper.assertTrue(
                    pig.getAttributeValue(Attributes.MOVEMENT_SPEED) < baseSpeed * 0.2,
                    "entangled pig should barely move");
        });
    }

    /** A netted flyer can't stay up: the bat falls to the ground. */
    private static void entangledGroundsFlyers(GameTestHelper helper) {
        // Spawned 3 blocks above the floor, so passing needs a real fall.
        Bat bat = helper.spawn(EntityType.BAT, new BlockPos(4, 4, 4));
        // The 200-tick effect outlasts the 100-tick limit, so it cannot wear off before the bat
        // lands.
        bat.addEffect(new MobEffectInstance(ModEffects.ENTANGLED, 200));

        helper.succeedWhen(() -> helper.assertTrue(bat.onGround(), "entangled bat should fall to the ground"));
    }

    // --- Ranged weapons: the sling and atlatl fire ammo from the inventory, and it hits ---

    private static Player throwerWith(GameTestHelper helper, ItemStack weapon, ItemStack ammo) {
        // Every ranged test uses a survival mock player, so ammo comes out of the inventory.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Stands at the pig's x and three blocks short of it in z, inside the arena.
        player.setPos(helper.absoluteVec(new Vec3(4.5, 1.0, 1.5)));
        // The caller keeps a reference to this same weapon stack and uses it for the item calls.
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        player.getInventory().add(ammo);
        return player;
    }

    /**
     * Loads a sling with five stones, releases it as if fully wound and checks that one stone
     * leaves the inventory and is airborne.
     */
    private static void slingFiresStone(GameTestHelper helper) {
        ItemStack sling = new ItemStack(ModItems.SLING.get());
        Player player = throwerWith(helper, sling, new ItemStack(ModItems.SLING_STONE.get(), 5));

        // Released after 40 ticks of use: fires one stone from the inventory.
        boolean fired = sling.getItem()
                .releaseUsing(sling, helper.getLevel(), player, sling.getUseDuration(player) - 40);
        helper.assertTrue(fired, "a fully wound sling should fire");
        // Five stones in, one fired, four must remain.
        helper.assertValueEqual(player.getInventory().countItem(ModItems.SLING_STONE.get()), 4, "sling stones left");
        // Only checks that a sling-stone entity exists, not its flight or what it hits.
        helper.assertTrue(
                !helper.getEntities(ModEntities.SLING_STONE.get()).isEmpty(), "a sling stone should be in flight");
        helper.succeed();
    }

    /**
     * Drops a sling stone on the pig and waits for at least 5 damage.
     */
    private static void slingStoneHurts(GameTestHelper helper) {
        Pig pig = tetheredPig(helper);
        SlingStone stone = new SlingStone(ModEntities.SLING_STONE.get(), helper.getLevel());
        // Base damage 6 against a vanilla pig's 10 health; the check accepts health at or below 5,
        // one point under the full hit.
        stone.setBaseDamage(6);
        dropOnto(helper, stone, 1.0);

        // A stone that kills the pig still passes, since a dead pig's health is at or below 5.
        helper.succeedWhen(() -> helper.assertTrue(pig.getHealth() <= pig.getMaxHealth() - 5, "sling stone should deal ~6 damage"));
    }

    /** A fully wound atlatl loads, and a throw costs one dart and puts it in flight. */
    private static void atlatlFiresDart(GameTestHelper helper) {
        // The same stack is passed to the player and used for the onUseTick, isLoaded and
        // performThrow calls.
        ItemStack atlatl = new ItemStack(ModItems.ATLATL.get());
        Player player = throwerWith(helper, atlatl, new ItemStack(ModItems.ATLATL_DART.get(), 3));

        // Wind up until loaded, then throw explicitly.
        atlatl.getItem().onUseTick(helper.getLevel(), player, atlatl, atlatl.getUseDuration(player) - 40);
        // performThrow runs after this check, so the throw starts from a loaded atlatl.
        helper.assertTrue(AtlatlItem.isLoaded(atlatl), "a fully wound atlatl should be loaded");
        ((AtlatlItem) atlatl.getItem()).performThrow(helper.getLevel(), player, InteractionHand.MAIN_HAND, atlatl);
        // Three darts in, one thrown, two must remain.
        helper.assertValueEqual(player.getInventory().countItem(ModItems.ATLATL_DART.get()), 2, "darts left");
        helper.assertTrue(
                !helper.getEntities(ModEntities.ATLATL_DART.get()).isEmpty(), "a dart should be in flight");
        helper.succeed();
    }

    /**
     * Drops an atlatl dart on the pig at high speed and waits until it is dead or badly hurt.
     */
    private static void atlatlDartHurts(GameTestHelper helper) {
        Pig pig = tetheredPig(helper);

        // Speed 3.0 per tick is five times the bola's drop; the dart uses the base damage of its
        // own constructor.
        dropOnto(helper, new AtlatlDart(ModEntities.ATLATL_DART.get(), helper.getLevel()), 3.0);

        // Against 10 health, health at or below 3 means at least 7 damage; a killed pig also
        // passes.
        helper.succeedWhen(() -> helper.assertTrue( !pig.isAlive() ||pig.getHealth() <= 3, "dart should deal ~8 damage"));
    }

    // --- Mammoth: herds on snowy biomes, calves grow up by the bale -----------

    /** Spawns a mammoth with its AI turned off, either as a calf or as an adult. */
    private static Mammoth mammoth(GameTestHelper helper, int x, boolean baby) {
        // All mammoths stand at z=4 on the floor; tests that spawn two of them separate them by x.
        Mammoth mammoth = helper.spawn(ModEntities.MAMMOTH.get(), new BlockPos(x, 1, 4));
        mammoth.setNoAi(true);
        // A negative age makes it a calf that would grow up on its own after 48,000 ticks; zero
        // makes it an adult.
        mammoth.setAge(baby ? -48_000 : 0);
        return mammoth;
    }

    /**
     * Builds a survival mock player with the given stack in the main hand, the same hand every
     * mammoth interaction passes.
     */
    private static Player holding(GameTestHelper helper, ItemStack stack) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /** Mammoths spawn in snowy plains, on the ground, and have a linked spawn egg. */
    private static void mammothSpawnsInColdBiomes(GameTestHelper helper) {
        // Herds live on the snow: snowy plains lists the mammoth among its creatures.
        var snowy = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(Biomes.SNOWY_PLAINS).value();
        // Searches the creature spawn list of snowy plains for an entry whose entity type is the
        // mammoth.
        helper.assertTrue(
                snowy.getMobSettings().getMobs(MobCategory.CREATURE).unwrap().stream()
                        .anyMatch(w -> w.value().type() == ModEntities.MAMMOTH.get()),
                "mammoth herds should spawn in snowy plains");
        helper.assertTrue(
                SpawnPlacements.getPlacementType(ModEntities.MAMMOTH.get()) == SpawnPlacementTypes.ON_GROUND,
                "mammoths spawn on the ground");
        // Maps the entity type to its registered spawn egg; with no egg the result falls back to
        // false and fails.
        helper.assertTrue(
                SpawnEggItem.byId(ModEntities.MAMMOTH.get())
                        .map(holder -> holder.value() == ModItems.MAMMOTH_SPAWN_EGG.get())
                        .orElse(false),
                "spawn egg is linked to the mammoth");
        helper.succeed();
    }

    /** Feeding a wild calf hay tames it within at most 30 feedings. */
    private static void mammothCalfTaming(GameTestHelper helper) {
        // Tests whether repeated hay feedings tame a wild calf and make the feeder its owner.
        Mammoth calf = mammoth(helper, 4, true);
        Player player = holding(helper, new ItemStack(Items.HAY_BLOCK, 64));

        // Stops as soon as the calf is tamed, so a taming that takes more than 30 feedings fails
        // the test.
        for (int i = 0; i < 30 && !calf.isTamed(); i++) {
            calf.mobInteract(player, InteractionHand.MAIN_HAND);
        }
        helper.assertTrue(calf.isTamed(), "feeding a wild calf should tame it");
        // The null check comes first so a tamed calf with no owner fails the assertion rather than
        // throwing.
        helper.assertTrue(
                calf.getOwnerReference() != null
                        && calf.getOwnerReference().getUUID().equals(player.getUUID()),
                "the feeder owns the calf");
        helper.succeed();
    }

    /** One hay bale ages a tamed calf by 10800 ticks. */
    private static void mammothCalfGrowsWithFood(GameTestHelper helper) {
        // Tests how much one hay bale ages a tamed calf.
        Mammoth calf = mammoth(helper, 4, true);
        Player player = holding(helper, new ItemStack(Items.HAY_BLOCK, 4));
        // Tamed first so the single interaction counts as feeding a tamed calf rather than a
        // taming attempt.
        calf.tameWithName(player);

        int before = calf.getAge();
        calf.mobInteract(player, InteractionHand.MAIN_HAND);
        // Starting from -48,000, one bale should bring the age to -37,200.
        helper.assertValueEqual(calf.getAge() - before, 10800, "ticks of growth from one hay bale");

        helper.succeed();
    }

    /** Hurting a calf makes a nearby adult target the attacker. */
    private static void mammothHerdDefendsCalf(GameTestHelper helper) {
        // Adult at x=2 and calf at x=6 are four blocks apart, inside one test structure.
        Mammoth adult = mammoth(helper, 2, false);
        Mammoth calf = mammoth(helper, 6, true);
        Player player = holding(helper, ItemStack.EMPTY);

        // Hurt the calf directly with a player attack as the damage source.
        calf.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0F);

        // Checked on the same tick with AI off, so the target has to be set while the hurt is
        // handled, not by a later goal tick.
        helper.assertTrue(adult.getTarget() == player, "adults should turn on whoever hurts a calf");
        helper.succeed();
    }

    // --- Mammoth taming: to ride one you tame it first, with food in hand -----

    /** An empty-handed click on a wild adult neither mounts nor tames it. */
    private static void mammothWildAdultRefusesRider(GameTestHelper helper) {
        // Tests that an empty-handed click on a wild adult neither seats the player nor tames the
        // mammoth.
        Mammoth wild = mammoth(helper, 4, false);
        Player player = holding(helper, ItemStack.EMPTY);

        wild.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertFalse(player.isPassenger(), "wild adults cannot be ridden");
        helper.assertFalse(wild.isTamed(), "wild adults cannot be tamed");
        helper.succeed();
    }

    // --- Mammoth gear: the pelt saddles it, the basket adds 15 slots ----

    /** Tames a mammoth, dresses it, mounts it, and takes the reins. */
    private static void mammothGearAndRiding(GameTestHelper helper) {
        // Tests saddling, adding the pack and mounting a tamed adult, in that order.
        Mammoth mount = mammoth(helper, 4, false);
        Player player = holding(helper, new ItemStack(ModItems.RIDING_PELT.get()));
        // Tamed before any interaction, so the pelt click applies gear rather than counting as a
        // taming attempt.
        mount.tameWithName(player);

        mount.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(mount.isSaddled(), "the riding pelt should go on a tamed mammoth");

        // Pelt first, then the pack.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PACK_BASKET.get()));
        // The pack goes on after the pelt; the assertion expects five inventory columns once the
        // basket is added.
        mount.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(mount.hasPack() && mount.getInventoryColumns() == 5, "the pack basket adds 15 slots");

        // An empty hand mounts the tamed adult, and the pelt lets the rider steer.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With the hand empty the click should mount rather than equip, which the vehicle check
        // confirms.
        mount.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(player.getVehicle() == mount, "empty hand should mount a tamed adult");
        helper.assertTrue(mount.getControllingPassenger() == player, "a pelted mammoth can be steered");
        helper.succeed();
    }

    // --- Loot: nobody goes home empty-handed -----------------------------------

    /** The hunting trip pays out: ivory, meat and leather. */
    private static void mammothDropsIvory(GameTestHelper helper) {
        // Tests that killing an adult with a player attack drops ivory, raw mammoth meat and
        // leather.
        Mammoth mammoth = mammoth(helper, 4, false);
        Player hunter = holding(helper, ItemStack.EMPTY);

        // 1000 damage kills in one hit, and the player source credits the kill to a player.
        mammoth.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(hunter), 1000.0f);

        // Checked right after the kill with no waiting, so the drops must appear during the damage
        // call.
        helper.assertItemEntityPresent(ModItems.MAMMOTH_IVORY.get());
        helper.assertItemEntityPresent(ModItems.RAW_MAMMOTH_MEAT.get());
        helper.assertItemEntityPresent(Items.LEATHER);
        helper.succeed();
    }

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private PrimitiveGameTests() {}
}
