/*
 * Registers six NeoForge game tests that check the mod's primitive tools, weapons and ranged items
 * against the vanilla items they are paired with. A static list of entries gives each test a name,
 * a tick limit and a body. Two event handlers walk that list: the first registers each body as a
 * test function under the mod's id, and the second registers a test instance that points to that
 * function through the same id. All instances share one "arsenal" environment and the "arena"
 * structure. Each body builds fresh stacks or drives real item use on placed blocks or a mock
 * player, asserts through the helper, and calls succeed in the same tick.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Arsenal checks as native game tests.
 *
 *  - arsenal_tiers_match_vanilla: per tier and tool, the actual stack is checked
 *    numerically against the vanilla item it mirrors.
 *  - arsenal_weapons_match_vanilla: knife/spear/club sit on their targets.
 *  - arsenal_tool_actions: the block actions work on real blocks.
 *  - arsenal_enchantments_and_repair: enchantments apply and repair items bind correctly.
 *  - arsenal_ranged_on_par: sling and atlatl match bow and crossbow durability.
 *  - arsenal_bola_whirl_throws: a whirled bola is thrown.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class ArsenalGameTests {

    /**
     * The name serves as both the test function id and the test id, so the two registrations line
     * up; maxTicks becomes the timeout passed to TestData.
     */
    private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function) {}

    /**
     * Filled once in the static initializer, before either handler can run; the order of the adds
     * is the order in which both handlers register.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Twenty ticks is ample because every body asserts synchronously and succeeds within its
        // first run.
        TESTS.add(new Entry("arsenal_tiers_match_vanilla", 20, t -> tiersMatchVanilla(t)));
        TESTS.add(new Entry("arsenal_weapons_match_vanilla", 20, t -> weaponsMatchVanilla(t)));
        TESTS.add(new Entry("arsenal_tool_actions", 20, t -> toolActions(t)));
        TESTS.add(new Entry("arsenal_enchantments_and_repair", 20, t -> enchantmentsAndRepair(t)));
        TESTS.add(new Entry("arsenal_ranged_on_par", 20, t -> rangedOnPar(t)));
        TESTS.add(new Entry("arsenal_bola_whirl_throws", 20, t -> bolaWhirlThrows(t)));
    }

    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            // The registered value is the test body itself, under an id built from the entry name;
            // registerTests rebuilds exactly this id as a ResourceKey, so the two must stay in
            // step.
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // A single environment holder is created once and reused by all six tests.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("arsenal"));
        for (Entry entry : TESTS) {
            ResourceKey<Consumer<GameTestHelper>> function =
                    ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            // TestData takes the shared environment, the arena structure id, the entry's tick
            // limit, zero setup ticks and a required flag of true, so a failure here counts
            // against the run.
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(
                    function, new TestData<>(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true)));
        }
    }

    // --- shared helpers ---

    private record Pair(String name, ModItems.ToolSet ours, Item sword, Item spear, Item axe,
                        Item pickaxe, Item shovel, Item hoe) {}

    /**
     * Five tiers, each pairing a mod ToolSet with the vanilla items it is measured against.
     * enchantmentsAndRepair indexes its repair list by position in this list, so reordering one
     * requires reordering the other.
     */
    private static List<Pair> pairs() {
        return List.of(
                new Pair("fire-hardened wood/wood", ModItems.FIRE_HARDENED,
                        Items.WOODEN_SWORD, Items.WOODEN_SPEAR, Items.WOODEN_AXE,
                        Items.WOODEN_PICKAXE, Items.WOODEN_SHOVEL, Items.WOODEN_HOE),
                new Pair("flint/stone", ModItems.FLINT,
                        Items.STONE_SWORD, Items.STONE_SPEAR, Items.STONE_AXE,
                        Items.STONE_PICKAXE, Items.STONE_SHOVEL, Items.STONE_HOE),
                new Pair("bone/copper", ModItems.BONE,
                        Items.COPPER_SWORD, Items.COPPER_SPEAR, Items.COPPER_AXE,
                        Items.COPPER_PICKAXE, Items.COPPER_SHOVEL, Items.COPPER_HOE),
                new Pair("volcanic glass/iron", ModItems.VOLCANIC_GLASS,
                        Items.IRON_SWORD, Items.IRON_SPEAR, Items.IRON_AXE,
                        Items.IRON_PICKAXE, Items.IRON_SHOVEL, Items.IRON_HOE),
                new Pair("mammoth ivory/diamond", ModItems.MAMMOTH_IVORY_TOOLS,
                        Items.DIAMOND_SWORD, Items.DIAMOND_SPEAR, Items.DIAMOND_AXE,
                        Items.DIAMOND_PICKAXE, Items.DIAMOND_SHOVEL, Items.DIAMOND_HOE));
    }

    /**
     * Starts from the given base and adds only ADD_VALUE modifiers for the requested attribute;
     * other operations are ignored, and a stack without the component yields just the base.
     * Example: one +5.0 attack-damage modifier on base 1.0 gives 6.0.
     */
    private static double attribute(ItemStack stack, Holder<Attribute> attribute, double base) {
        ItemAttributeModifiers modifiers = stack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        double total = base;
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().equals(attribute)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                total += entry.modifier().amount();
            }
        }
        return total;
    }

    private static double damage(ItemStack stack) {
        // Base 1.0 stands for the player's own attack damage before the item's modifiers.
        return attribute(stack, Attributes.ATTACK_DAMAGE, 1.0);
    }

    private static double speed(ItemStack stack) {
        // Base 4.0 is the player's attack speed, so a -2.4 modifier gives 1.6 attacks per second.
        return attribute(stack, Attributes.ATTACK_SPEED, 4.0);
    }

    private static double dps(ItemStack stack) {
        // Damage per second as hit damage times attack speed, e.g. 6.0 × 1.6 = 9.6.
        return damage(stack) * speed(stack);
    }

    private static void near(GameTestHelper helper, double actual, double expected, double tolerance, String what) {
        // The extra 1.0e-6 absorbs floating-point rounding, so a tolerance of 0 still accepts
        // values that are equal but were summed differently.
        helper.assertTrue(Math.abs(actual - expected) <= tolerance + 1.0e-6,
                what + ": expected " + expected + " +/- " + tolerance + ", got " + actual);
    }

    private static void ratio(GameTestHelper helper, double ours, double vanilla, double lo, double hi, String what) {
        // Compares ours relative to vanilla. Example: durability 200 against 250 gives 0.8, which
        // just passes a 0.8–1.2 band. A zero vanilla value makes the ratio infinite or NaN, and
        // both fall outside the bounds.
        double r = ours / vanilla;
        helper.assertTrue(r >= lo - 1.0e-6 && r <= hi + 1.0e-6,
                what + ": " + ours + " vs vanilla " + vanilla + " (ratio " + r + ")");
    }

    // --- tests ---

    private static void tiersMatchVanilla(GameTestHelper helper) {
        // Blocks spanning harvest levels from stone up to ancient debris; each pickaxe is checked
        // against every one of them below.
        List<BlockState> ores = List.of(Blocks.STONE, Blocks.COPPER_ORE, Blocks.IRON_ORE,
                Blocks.GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.DIAMOND_ORE, Blocks.OBSIDIAN,
                Blocks.ANCIENT_DEBRIS).stream().map(Block::defaultBlockState).toList();

        for (Pair pair : pairs()) {
            String n = pair.name() + " ";
            // Each tool with its vanilla counterpart and a block it mines.
            record T(String name, Item ours, Item vanilla, Block block) {}
            // Each tool is paired with a block it mines, which is used only to compare destroy
            // speed.
            List<T> tools = List.of(
                    new T("pickaxe", pair.ours().pickaxe().get(), pair.pickaxe(), Blocks.STONE),
                    new T("axe", pair.ours().axe().get(), pair.axe(), Blocks.OAK_LOG),
                    new T("shovel", pair.ours().shovel().get(), pair.shovel(), Blocks.DIRT),
                    new T("hoe", pair.ours().hoe().get(), pair.hoe(), Blocks.HAY_BLOCK));
            for (T t : tools) {
                ItemStack ours = new ItemStack(t.ours());
                ItemStack vanilla = new ItemStack(t.vanilla());
                BlockState block = t.block().defaultBlockState();
                String what = n + t.name();

                // Attack speed must match exactly; damage may differ by 0.5, durability by ±20%,
                // mining speed by ±15% and enchantability by 3.
                near(helper, speed(ours), speed(vanilla), 0, what + " attack speed");
                near(helper, damage(ours), damage(vanilla), 0.5, what + " attack damage");
                ratio(helper, ours.getMaxDamage(), vanilla.getMaxDamage(), 0.8, 1.2, what + " durability");
                ratio(helper, ours.getDestroySpeed(block), vanilla.getDestroySpeed(block), 0.85, 1.15,
                        what + " mining speed");
                near(helper, ours.get(DataComponents.ENCHANTABLE).value(),
                        vanilla.get(DataComponents.ENCHANTABLE).value(), 3, what + " enchantability");
            }

            // The pickaxe harvests exactly what its vanilla counterpart does.
            ItemStack ourPick = new ItemStack(pair.ours().pickaxe().get());
            ItemStack vanillaPick = new ItemStack(pair.pickaxe());
            // The comparison is an equality, so ours may neither gain nor lose any harvestable
            // block relative to vanilla.
            for (BlockState ore : ores) {
                helper.assertValueEqual(ourPick.isCorrectToolForDrops(ore),
                        vanillaPick.isCorrectToolForDrops(ore),
                        n + "pickaxe drops from " + ore.getBlock());
            }
        }
        // Only reached if no assertion threw; a failing assertion ends the test before this call.
        helper.succeed();
    }

    private static void weaponsMatchVanilla(GameTestHelper helper) {
        for (Pair pair : pairs()) {
            String n = pair.name() + " ";

            // The knife's damage per second sits at or a little above the sword's.
            ItemStack knife = new ItemStack(pair.ours().knife().get());
            ItemStack sword = new ItemStack(pair.sword());
            // Knife damage per second must land between 99% and 110% of the matching sword's.
            ratio(helper, dps(knife), dps(sword), 0.99, 1.10, n + "knife damage per second (glass: +0.5 sharpness)");
            helper.assertTrue(knife.is(ItemTags.SWORDS), n + "knife counts as a sword");

            // Spear mirrors the vanilla spear's charge and hit.
            ItemStack spear = new ItemStack(pair.ours().spear().get());
            ItemStack vanillaSpear = new ItemStack(pair.spear());
            // The whole kinetic weapon component is compared by equality, so every charge field
            // must match the vanilla spear's.
            helper.assertValueEqual(spear.get(DataComponents.KINETIC_WEAPON),
                    vanillaSpear.get(DataComponents.KINETIC_WEAPON), n + "spear charge");
            near(helper, speed(spear), speed(vanillaSpear), 0, n + "spear attack speed");
            near(helper, damage(spear), damage(vanillaSpear), 0.5, n + "spear damage");
            // Durability is checked only for being positive, not against the vanilla spear.
            helper.assertValueEqual(spear.getMaxDamage() > 0, true, n + "spear durability");

            // Club: visibly more damage than a sword, slower, with knockback and
            // a shield-breaking hit.
            ItemStack club = new ItemStack(pair.ours().club().get());
            // Together with the damage-per-second band below, this forces a slower swing. Example:
            // against a sword at 6.0 × 1.6 = 9.6, a club dealing 9.0 needs a speed between about
            // 0.91 and 1.17.
            helper.assertTrue(damage(club) > damage(sword) + 2,
                    n + "club hits much harder than a sword: " + damage(club));
            ratio(helper, dps(club), dps(sword), 0.85, 1.10, n + "club damage per second");
            // The knockback base is 0, so any positive ADD_VALUE modifier passes.
            helper.assertTrue(attribute(club, Attributes.ATTACK_KNOCKBACK, 0.0) > 0,
                    n + "club knocks back");
            // The club must carry the weapon component with exactly 3.0 seconds of shield
            // disabling.
            helper.assertValueEqual(club.get(DataComponents.WEAPON).disableBlockingForSeconds(), 3.0F,
                    n + "club shield break seconds");

            // Clubs wear like knives.
            helper.assertValueEqual(club.getMaxDamage(), knife.getMaxDamage(), n + "club durability");
        }
        helper.succeed();
    }

    /** Uses `tool` on `block` at a fixed clear spot and reports if it turned into `expected`. */
    private static boolean useOn(GameTestHelper helper, Item tool, Block block, Block expected) {
        // Every call reuses this one relative spot; setBlock overwrites whatever an earlier call
        // left there.
        BlockPos rel = new BlockPos(4, 1, 4);
        helper.setBlock(rel, block);
        helper.setBlock(rel.above(), Blocks.AIR); // tilling and path-making need air above
        // The hit result and use context need world coordinates, while setBlock and getBlockState
        // take test-relative ones.
        BlockPos pos = helper.absolutePos(rel);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tool));
        // Simulates a click on the centre of the block's top face, 0.5 above its centre, from the
        // upward direction.
        new ItemStack(tool).useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false)));
        // Returns false if the use left the block unchanged or turned it into something other than
        // expected.
        return helper.getBlockState(rel).is(expected);
    }

    private static void toolActions(GameTestHelper helper) {
        for (Pair pair : pairs()) {
            String n = pair.name() + " ";
            // Each action starts from its own freshly placed block, so the outcome of the previous
            // action cannot affect it.
            helper.assertTrue(useOn(helper, pair.ours().axe().get(), Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG),
                    n + "axe strips logs");
            helper.assertTrue(useOn(helper, pair.ours().shovel().get(), Blocks.GRASS_BLOCK, Blocks.DIRT_PATH),
                    n + "shovel makes paths");
            helper.assertTrue(useOn(helper, pair.ours().hoe().get(), Blocks.DIRT, Blocks.FARMLAND),
                    n + "hoe tills dirt");
            // Vanilla tool tags.
            helper.assertTrue(new ItemStack(pair.ours().axe().get()).is(ItemTags.AXES), n + "axe tag");
            helper.assertTrue(new ItemStack(pair.ours().pickaxe().get()).is(ItemTags.PICKAXES), n + "pickaxe tag");
            helper.assertTrue(new ItemStack(pair.ours().shovel().get()).is(ItemTags.SHOVELS), n + "shovel tag");
            helper.assertTrue(new ItemStack(pair.ours().hoe().get()).is(ItemTags.HOES), n + "hoe tag");
            helper.assertTrue(new ItemStack(pair.ours().spear().get()).is(ItemTags.SPEARS), n + "spear tag");
        }
        helper.succeed();
    }

    private static void enchantmentsAndRepair(GameTestHelper helper) {
        // Enchantments come from the level's data-driven registry; getOrThrow fails the test if a
        // key is absent.
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> efficiency = enchantments.getOrThrow(Enchantments.EFFICIENCY);
        Holder<Enchantment> sharpness = enchantments.getOrThrow(Enchantments.SHARPNESS);
        Holder<Enchantment> sweeping = enchantments.getOrThrow(Enchantments.SWEEPING_EDGE);
        Holder<Enchantment> unbreaking = enchantments.getOrThrow(Enchantments.UNBREAKING);
        Holder<Enchantment> lunge = enchantments.getOrThrow(Enchantments.LUNGE);
        Holder<Enchantment> power = enchantments.getOrThrow(Enchantments.POWER);

        // Repair items by tier, in pair order: planks, flint, bone, shard, ivory.
        List<Item> repairItems = List.of(Items.OAK_PLANKS, Items.FLINT, Items.BONE,
                ModItems.VOLCANIC_GLASS_SHARD.get(), ModItems.MAMMOTH_IVORY.get());

        List<Pair> pairs = pairs();
        // An index loop is used so that repairItems.get(i) picks the material for the same tier as
        // pairs.get(i).
        for (int i = 0; i < pairs.size(); i++) {
            ModItems.ToolSet set = pairs.get(i).ours();
            String n = pairs.get(i).name() + " ";

            // Tools (per tool type): Efficiency.
            for (DeferredItem<? extends Item> tool : List.of(set.pickaxe(), set.axe(), set.shovel(), set.hoe())) {
                helper.assertTrue(new ItemStack(tool.get()).supportsEnchantment(efficiency),
                        n + tool.getId().getPath() + " takes Efficiency");
            }
            // Weapons (per weapon type): Sharpness + Unbreaking.
            for (DeferredItem<? extends Item> weapon : List.of(set.knife(), set.club(), set.axe(), set.spear())) {
                ItemStack stack = new ItemStack(weapon.get());
                helper.assertTrue(stack.supportsEnchantment(sharpness), n + weapon.getId().getPath() + " takes Sharpness");
                helper.assertTrue(stack.supportsEnchantment(unbreaking),
                        n + weapon.getId().getPath() + " takes Unbreaking");
            }
            // Unique extras.
            helper.assertTrue(new ItemStack(set.knife().get()).supportsEnchantment(sweeping), n + "knife takes Sweeping Edge");
            helper.assertTrue(new ItemStack(set.spear().get()).supportsEnchantment(lunge), n + "spear takes Lunge");
            // The club must belong to the vanilla tag that lets it break decorated pots, and to
            // the mod's own clubs tag.
            helper.assertTrue(new ItemStack(set.club().get()).is(ItemTags.BREAKS_DECORATED_POTS),
                    n + "club breaks decorated pots");
            helper.assertTrue(new ItemStack(set.club().get()).is(ModTags.CLUBS), n + "club tag");

            // Every item of the set binds to the right repair material.
            for (Supplier<? extends Item> item : set.all()) {
                // Each item of the set must be enchantable and repair with its tier material; dirt
                // serves as a negative control, so a set that accepts any repair item fails.
                ItemStack stack = new ItemStack(item.get());
                helper.assertTrue(stack.has(DataComponents.ENCHANTABLE), n + stack.getItem() + " is enchantable");
                helper.assertTrue(stack.isValidRepairItem(new ItemStack(repairItems.get(i))),
                        n + stack.getItem() + " repairs with its material");
                helper.assertFalse(stack.isValidRepairItem(new ItemStack(Items.DIRT)),
                        n + stack.getItem() + " does not repair with dirt");
            }
        }

        // Ranged: the sling takes Power and Unbreaking; the atlatl is enchantable.
        ItemStack atlatl = new ItemStack(ModItems.ATLATL.get());
        ItemStack sling = new ItemStack(ModItems.SLING.get());
        // The atlatl is checked only for being enchantable, with no particular enchantment
        // required.
        helper.assertTrue(sling.supportsEnchantment(power) && atlatl.has(DataComponents.ENCHANTABLE),
                "sling takes Power, atlatl is enchantable");
        helper.assertTrue(sling.supportsEnchantment(unbreaking) && sling.has(DataComponents.ENCHANTABLE),
                "sling takes Unbreaking at the table");
        helper.succeed();
    }

    /**
     * Durability must equal the vanilla value exactly, with no tolerance band as used for the
     * tools.
     */
    private static void rangedOnPar(GameTestHelper helper) {
        // The ranged items mirror their vanilla counterpart's durability, and
        // neither plays a bow draw.
        helper.assertValueEqual(new ItemStack(ModItems.SLING.get()).getMaxDamage(),
                new ItemStack(Items.BOW).getMaxDamage(), "sling durability");
        helper.assertValueEqual(new ItemStack(ModItems.ATLATL.get()).getMaxDamage(),
                new ItemStack(Items.CROSSBOW).getMaxDamage(), "atlatl durability");
        // Only the bow draw animation is ruled out; any other use animation passes.
        helper.assertTrue(
                new ItemStack(ModItems.ATLATL.get()).getUseAnimation() != ItemUseAnimation.BOW
                        && new ItemStack(ModItems.SLING.get()).getUseAnimation() != ItemUseAnimation.BOW,
                "no bow draw on the sling or atlatl");
        helper.succeed();
    }

    private static void bolaWhirlThrows(GameTestHelper helper) {
        // A stack of three, so a single throw should leave exactly two.
        ItemStack bola = new ItemStack(ModItems.BOLA.get(), 3);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Puts the thrower inside the test area in world coordinates, so the thrown entity spawns
        // where getEntities searches.
        player.setPos(helper.absoluteVec(new Vec3(4.5, 1.0, 1.5)));
        player.setItemInHand(InteractionHand.MAIN_HAND, bola);
        // Release the bola after whirling it for 12 ticks.
        int charged = bola.getUseDuration(player) - 12;
        // Called directly on the item with the held stack, which lets the test check the stack's
        // own count afterwards.
        boolean thrown = bola.getItem().releaseUsing(bola, helper.getLevel(), player, charged);
        helper.assertTrue(thrown, "a whirled bola should be thrown");
        helper.assertValueEqual(bola.getCount(), 2, "bolas left");
        helper.assertTrue(!helper.getEntities(ModEntities.BOLA.get()).isEmpty(), "a bola should be in flight");
        // The cooldown is looked up through the same stack that was thrown.
        helper.assertTrue(player.getCooldowns().isOnCooldown(bola), "the bola goes on cooldown");
        helper.succeed();
    }

    /**
     * Never instantiated; everything is reached through static event handlers.
     */
    private ArsenalGameTests() {
    }
}
