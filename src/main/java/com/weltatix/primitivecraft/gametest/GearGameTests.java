/*
 * Registers the mod's gear game tests with NeoForge and runs each one against the "arena"
 * structure. Every test either compares a primitive item with a vanilla item through its data
 * components, attribute modifiers, enchantment support and item abilities, or drives the item in
 * the world and then checks the result. The static TESTS list is the single source for both event
 * handlers. registerFunctions stores each test body under a TEST_FUNCTION id. registerTests then
 * builds a resource key from the same id, so a test finds its body only because both handlers
 * derive the id from the same entry name.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.SlingStone;
import com.weltatix.primitivecraft.entity.ThrownHarpoon;
import com.weltatix.primitivecraft.item.AtlatlItem;
import com.weltatix.primitivecraft.item.SlingShotItem;
import com.weltatix.primitivecraft.loot.GearSwapModifier;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * In-game checks for the primitive gear: that each piece mirrors its vanilla counterpart, its
 * special behaviours (trims, freeze immunity, the hook rod, fire drill, feather brush, sling
 * quirks), and the wiring (recipes open and closed, chest loot swapped).
 *
 * <p>Mirroring tests compare against vanilla items rather than hardcoded numbers.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class GearGameTests {

    /**
     * name becomes the id of both the test function and the test; maxTicks is the timeout, 100 for
     * tests that wait on a projectile to land and 20 for ones that finish in the same tick.
     */
    private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function) {}

    /**
     * Filled once by the static initializer below and only read afterwards by the two event
     * handlers, in insertion order.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Names must stay distinct because each one becomes a registry id in two registries at
        // once.
        TESTS.add(new Entry("gear_armor_matches_vanilla", 20, GearGameTests::armorMatchesVanilla));
        TESTS.add(new Entry("gear_shield_matches_vanilla", 20, GearGameTests::shieldMatchesVanilla));
        TESTS.add(new Entry("gear_harpoon_matches_trident", 20, GearGameTests::harpoonMatchesTrident));
        // 100 ticks gives the harpoon time to fall onto the pig before succeedWhen gives up.
        TESTS.add(new Entry("gear_harpoon_throw_hurts", 100, GearGameTests::harpoonThrowHurts));
        TESTS.add(new Entry("gear_sling_matches_bow", 20, GearGameTests::slingMatchesBow));
        TESTS.add(new Entry("gear_sling_ammo_quirks", 100, GearGameTests::slingAmmoQuirks));
        TESTS.add(new Entry("gear_atlatl_matches_crossbow", 20, GearGameTests::atlatlMatchesCrossbow));
        TESTS.add(new Entry("gear_utilities_match_vanilla", 20, GearGameTests::utilitiesMatchVanilla));
        TESTS.add(new Entry("gear_vanilla_recipes_closed", 20, GearGameTests::vanillaRecipesClosed));
        TESTS.add(new Entry("gear_chest_loot_swapped", 20, GearGameTests::chestLootSwapped));
    }

    /**
     * Runs on the registry event, so each test body exists in the TEST_FUNCTION registry before
     * registerTests refers to it by key.
     */
    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            // entry::function is a supplier that returns the stored consumer, which is the form
            // the registry takes.
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // One environment, "gear", is shared by every test registered below.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("gear"));
        for (Entry entry : TESTS) {
            // Rebuilds the same id used in registerFunctions; if the two ever diverged, the test
            // would point at a function that was never registered.
            ResourceKey<Consumer<GameTestHelper>> function =
                    ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            // TestData gets the shared environment, the "arena" structure, the entry's timeout,
            // zero setup ticks and a true flag marking the test as required.
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(
                    function, new TestData<>(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true)));
        }
    }

    /** Sum of {@code ADD_VALUE} modifiers on an attribute, in whatever slot they sit on. */
    private static double modifiers(ItemStack stack, Holder<Attribute> attribute) {
        // Operations other than ADD_VALUE are skipped and slots are ignored. A stack with no
        // ATTRIBUTE_MODIFIERS component falls back to EMPTY and yields 0; two ADD_VALUE armor
        // entries of 2 and 1 yield 3.
        double total = 0;
        for (ItemAttributeModifiers.Entry entry : stack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
            if (entry.attribute().equals(attribute)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                total += entry.modifier().amount();
            }
        }
        return total;
    }

    private static Holder<Enchantment> enchantment(GameTestHelper helper, ResourceKey<Enchantment> key) {
        // lookupOrThrow and getOrThrow make a missing enchantment fail the test with an exception
        // instead of returning null.
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    /** Durability and enchantability must match the vanilla item's. */
    private static void same(GameTestHelper helper, ItemStack ours, ItemStack vanilla, String what) {
        helper.assertValueEqual(ours.getMaxDamage(), vanilla.getMaxDamage(), what + " durability");
        // Objects.equals treats two stacks that both lack the ENCHANTABLE component as matching.
        helper.assertTrue(Objects.equals(ours.get(DataComponents.ENCHANTABLE), vanilla.get(DataComponents.ENCHANTABLE)),
                what + " enchantability");
    }

    private static Item vanilla(String id) {
        // Builds a vanilla-namespace id, so callers pass bare paths such as "leather_helmet".
        return BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.withDefaultNamespace(id));
    }

    /** A pig without AI at (4, 1, 4) in the arena: the dummy for mob-interaction tests. */
    private static Pig tetheredPig(GameTestHelper helper) {
        // The spot sits directly under the drop point (4.5, 4.5, 4.5) used by the projectile
        // tests; without AI the pig stays in place for the shot.
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(4, 1, 4));
        pig.setNoAi(true);
        return pig;
    }

    /** A survival mock player standing in the arena holding the given weapon. */
    private static Player holding(GameTestHelper helper, ItemStack weapon) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // absoluteVec turns arena-relative coordinates into world coordinates, so the player
        // stands inside this test's copy of the arena.
        player.setPos(helper.absoluteVec(new Vec3(4.5, 1.0, 1.5)));
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        return player;
    }

    private static void armorMatchesVanilla(GameTestHelper helper) {
        // Each primitive armor set is paired with the prefix of the vanilla material it must
        // match.
        Map<ModGear.ArmorSet, String> pairs = new HashMap<>();
        pairs.put(ModGear.FUR, "leather");
        pairs.put(ModGear.BONE_ARMOR, "copper");
        pairs.put(ModGear.TOOTH_MAIL, "chainmail");
        pairs.put(ModGear.VOLCANIC_GLASS_ARMOR, "iron");
        pairs.put(ModGear.SHAMAN, "golden");
        pairs.put(ModGear.IVORY_HIDE, "diamond");
        // This order must match ArmorSet.all(), because index i picks both pieces; for example FUR
        // at i = 1 is checked against "leather_chestplate".
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        // HashMap iteration order is unspecified, which does not matter since each pair is checked
        // independently.
        pairs.forEach((set, rung) -> {
            for (int i = 0; i < 4; i++) {
                ItemStack ours = new ItemStack(set.all().get(i).get());
                ItemStack theirs = new ItemStack(vanilla(rung + "_" + pieces[i]));
                String what = set.all().get(i).getId().getPath() + " vs " + rung + "_" + pieces[i];
                same(helper, ours, theirs, what);
                // ADD_VALUE totals are compared per attribute, so a piece passes even if its
                // modifier sits in a different slot group than the vanilla one.
                helper.assertValueEqual(modifiers(ours, Attributes.ARMOR),
                        modifiers(theirs, Attributes.ARMOR), what + " armor");
                helper.assertValueEqual(modifiers(ours, Attributes.ARMOR_TOUGHNESS),
                        modifiers(theirs, Attributes.ARMOR_TOUGHNESS), what + " toughness");
                helper.assertValueEqual(modifiers(ours, Attributes.KNOCKBACK_RESISTANCE),
                        modifiers(theirs, Attributes.KNOCKBACK_RESISTANCE), what + " knockback resistance");
                helper.assertValueEqual(ours.get(DataComponents.EQUIPPABLE).slot(),
                        theirs.get(DataComponents.EQUIPPABLE).slot(), what + " slot");
                helper.assertValueEqual(ours.get(DataComponents.EQUIPPABLE).equipSound(),
                        theirs.get(DataComponents.EQUIPPABLE).equipSound(), what + " equip sound");
                helper.assertTrue(ours.is(ItemTags.TRIMMABLE_ARMOR), what + " takes armor trims");
            }
        });
        // The set-specific hooks: fur's freeze immunity and boots, the shaman's piglins, and repairs.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Every fur piece, not only the boots, must be in the freeze-immune tag.
        for (var piece : ModGear.FUR.all()) {
            helper.assertTrue(new ItemStack(piece.get()).is(ItemTags.FREEZE_IMMUNE_WEARABLES),
                    "fur keeps out the freeze");
        }
        helper.assertTrue(new ItemStack(ModGear.FUR.boots().get()).canWalkOnPowderedSnow(player),
                "fur boots walk on powder snow");
        helper.assertTrue(new ItemStack(ModGear.SHAMAN.helmet().get()).makesPiglinsNeutral(player),
                "piglins leave the shaman alone");
        helper.assertTrue(new ItemStack(ModGear.FUR.helmet().get()).isValidRepairItem(new ItemStack(Items.LEATHER)),
                "fur repairs with hide");
        helper.assertTrue(new ItemStack(ModGear.IVORY_HIDE.chestplate().get())
                        .isValidRepairItem(new ItemStack(ModItems.MAMMOTH_IVORY.get())),
                "ivory armor repairs with ivory");
        helper.succeed();
    }

    private static void shieldMatchesVanilla(GameTestHelper helper) {
        ItemStack ours = new ItemStack(ModGear.HIDE_SHIELD.get());
        ItemStack shield = new ItemStack(Items.SHIELD);
        // Durability and blocking are compared directly rather than through same(), so
        // enchantability is not checked for the shield.
        helper.assertValueEqual(ours.getMaxDamage(), shield.getMaxDamage(), "shield durability");
        helper.assertValueEqual(ours.get(DataComponents.BLOCKS_ATTACKS), shield.get(DataComponents.BLOCKS_ATTACKS),
                "shield blocking");
        helper.assertValueEqual(ours.get(DataComponents.EQUIPPABLE).slot(),
                shield.get(DataComponents.EQUIPPABLE).slot(), "shield slot");
        helper.assertTrue(ours.has(DataComponents.BANNER_PATTERNS), "takes banner patterns");
        // Banner decoration needs its own recipe, so this checks that the recipe is loaded by key.
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("hide_shield_decoration")))
                .isPresent(), "banners go on it");
        // Clubs disable blocking, like an axe does on a shield.
        helper.assertTrue(new ItemStack(ModItems.FLINT.club().get()).get(DataComponents.WEAPON)
                        .disableBlockingForSeconds() > 0, "clubs break shields");
        helper.succeed();
    }

    private static void harpoonMatchesTrident(GameTestHelper helper) {
        ItemStack ours = new ItemStack(ModGear.BONE_HARPOON.get());
        ItemStack trident = new ItemStack(Items.TRIDENT);
        same(helper, ours, trident, "harpoon");
        // The whole component is compared, so slots and operations must match too, which is
        // stricter than modifiers().
        helper.assertValueEqual(ours.get(DataComponents.ATTRIBUTE_MODIFIERS),
                trident.get(DataComponents.ATTRIBUTE_MODIFIERS), "harpoon stab");
        helper.assertValueEqual(ours.get(DataComponents.TOOL), trident.get(DataComponents.TOOL),
                "harpoon tool rules");
        // Loyalty, Riptide, Impaling, Channeling, Unbreaking: the trident's enchantments.
        for (var key : List.of(Enchantments.LOYALTY, Enchantments.RIPTIDE, Enchantments.IMPALING,
                Enchantments.CHANNELING, Enchantments.UNBREAKING)) {
            helper.assertTrue(ours.supportsEnchantment(enchantment(helper, key)),
                    "harpoon takes " + key.identifier());
        }
        // The NeoForge item ability is what other code queries to treat an item as throwable like
        // a trident.
        helper.assertTrue(ours.canPerformAction(net.neoforged.neoforge.common.ItemAbilities.TRIDENT_THROW),
                "harpoon throws like a trident");

        // And it actually throws: releasing after a 10-tick draw spends the stack.
        Player player = holding(helper, ours);
        // releaseUsing takes the remaining use time, so duration minus 10 simulates 10 ticks of
        // drawing; with a 72000-tick duration it passes 71990.
        boolean thrown = ours.getItem().releaseUsing(ours, helper.getLevel(), player,
                ours.getUseDuration(player) - 10);
        // The survival player's stack must be emptied by the throw, and releaseUsing must report
        // success.
        helper.assertTrue(thrown && ours.isEmpty(), "half a second's draw throws the harpoon");
        // getEntities searches this test's area, so the new harpoon shows up here.
        helper.assertTrue(!helper.getEntities(ModGear.THROWN_HARPOON.get()).isEmpty(),
                "a harpoon should be in flight");
        helper.succeed();
    }

    /** Straight down at the pig: a thrown harpoon deals at least 8 damage. */
    private static void harpoonThrowHurts(GameTestHelper helper) {
        Pig pig = tetheredPig(helper);
        // The position given to the constructor is replaced on the next line by a point inside the
        // arena.
        ThrownHarpoon harpoon = new ThrownHarpoon(helper.getLevel(), 0, 0, 0,
                new ItemStack(ModGear.BONE_HARPOON.get()));
        harpoon.setPos(helper.absoluteVec(new Vec3(4.5, 4.5, 4.5)));
        // Moving down at 2.5 blocks per tick from y 4.5, the harpoon reaches the pig at y 1 within
        // a couple of ticks.
        harpoon.setDeltaMovement(0, -2.5, 0);
        helper.getLevel().addFreshEntity(harpoon);
        // succeedWhen re-runs the check each tick until it passes or 100 ticks run out. A pig has
        // 10 max health, so the check passes once health is 2 or lower, or if the pig died.
        helper.succeedWhen(() -> helper.assertTrue(!pig.isAlive() || pig.getHealth() <= pig.getMaxHealth() - 8.0f,
                "a thrown harpoon deals 8"));
    }

    private static void slingMatchesBow(GameTestHelper helper) {
        ItemStack sling = new ItemStack(ModItems.SLING.get());
        same(helper, sling, new ItemStack(Items.BOW), "sling");
        // Being a BowItem subclass gives the sling the bow's draw and release handling.
        helper.assertTrue(sling.getItem() instanceof BowItem, "the sling draws like a bow");
        for (var key : List.of(Enchantments.POWER, Enchantments.PUNCH, Enchantments.FLAME,
                Enchantments.INFINITY, Enchantments.UNBREAKING, Enchantments.MENDING)) {
            helper.assertTrue(sling.supportsEnchantment(enchantment(helper, key)),
                    "sling takes " + key.identifier());
        }
        // Tag membership is what lets the bow enchantments apply to the sling's projectile.
        helper.assertTrue(ModEntities.SLING_STONE.get().builtInRegistryHolder().is(EntityTypeTags.ARROWS),
                "Power and Punch reach sling shots");

        // Infinity: like the bow, plain stones are not used up.
        ItemStack infinite = sling.copy();
        net.minecraft.world.item.enchantment.ItemEnchantments.Mutable enchants =
                new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(enchantment(helper, Enchantments.INFINITY), 1);
        infinite.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
        Player player = holding(helper, infinite);
        // Five stones give a count to compare after the shot.
        player.getInventory().add(new ItemStack(ModItems.SLING_STONE.get(), 5));
        // Twenty ticks drawn is the bow's full-power charge.
        helper.assertTrue(infinite.getItem().releaseUsing(infinite, helper.getLevel(), player,
                infinite.getUseDuration(player) - 20), "full whirl throws");
        // The count must still be 5, proving that Infinity spared the plain stone.
        helper.assertValueEqual(player.getInventory().countItem(ModItems.SLING_STONE.get()), 5,
                "Infinity keeps plain stones");
        helper.assertTrue(!helper.getEntities(ModEntities.SLING_STONE.get()).isEmpty(),
                "a shot should be in flight");
        helper.succeed();
    }

    /** Kind quirks: fire shots fly burning, ochre shots make the target glow, flint hits harder. */
    private static void slingAmmoQuirks(GameTestHelper helper) {
        Pig pig = tetheredPig(helper);
        // The player holds nothing and only serves as the owner of the shots.
        Player player = holding(helper, ItemStack.EMPTY);
        // The check runs right after construction, before the stone is added to the level, so the
        // fire must be set in the constructor.
        SlingStone fire = new SlingStone(helper.getLevel(), player, new ItemStack(ModGear.FIRE_CLAY_SHOT.get()), null);
        helper.assertTrue(fire.isOnFire(), "fire clay shots fly burning");

        // This stone is never added to the level; only the kind it derives from its stack is
        // checked.
        SlingStone flint = new SlingStone(helper.getLevel(), player, new ItemStack(ModGear.FLINT_SHOT.get()), null);
        helper.assertValueEqual(flint.kind(), SlingShotItem.Kind.FLINT, "flint shot kind");
        // Compares the enum's base damage directly instead of measuring a hit.
        helper.assertTrue(SlingShotItem.Kind.FLINT.baseDamage() > SlingShotItem.Kind.STONE.baseDamage(),
                "flint cuts deeper than a stone");

        // Ochre: straight down into the pig, glow marks it.
        SlingStone ochre = new SlingStone(helper.getLevel(), player, new ItemStack(ModGear.OCHRE_SHOT.get()), null);
        ochre.setPos(helper.absoluteVec(new Vec3(4.5, 4.5, 4.5)));
        // At 1.5 blocks per tick downward the shot drops from y 4.5 onto the pig's position.
        ochre.setDeltaMovement(0, -1.5, 0);
        helper.getLevel().addFreshEntity(ochre);
        // Polled each tick until the pig gains Glowing or the 100-tick limit ends the test.
        helper.succeedWhen(() -> helper.assertTrue(pig.hasEffect(MobEffects.GLOWING), "an ochre shot marks the pig"));
    }

    private static void atlatlMatchesCrossbow(GameTestHelper helper) {
        ItemStack atlatl = new ItemStack(ModItems.ATLATL.get());
        same(helper, atlatl, new ItemStack(Items.CROSSBOW), "atlatl");
        for (var key : List.of(Enchantments.QUICK_CHARGE, Enchantments.MULTISHOT, Enchantments.PIERCING,
                Enchantments.UNBREAKING)) {
            helper.assertTrue(atlatl.supportsEnchantment(enchantment(helper, key)),
                    "atlatl takes " + key.identifier());
        }
        Player player = holding(helper, atlatl);
        // 25 ticks is 1.25 seconds at 20 ticks per second, the vanilla crossbow's load time.
        helper.assertValueEqual(AtlatlItem.getChargeDuration(atlatl, player), 25,
                "1.25 s to load, like a crossbow");

        // Multishot: three darts, like three crossbow projectiles.
        net.minecraft.world.item.enchantment.ItemEnchantments.Mutable enchants =
                new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(enchantment(helper, Enchantments.MULTISHOT), 1);
        atlatl.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
        // Four darts cover the three that Multishot fires, with one to spare.
        player.getInventory().add(new ItemStack(ModItems.ATLATL_DART.get(), 4));
        // Passing duration minus 25 as the remaining time simulates a 25-tick wind-up, exactly the
        // charge duration checked above.
        atlatl.getItem().onUseTick(helper.getLevel(), player, atlatl, atlatl.getUseDuration(player) - 25);
        helper.assertTrue(AtlatlItem.isLoaded(atlatl), "a full wind-up loads the atlatl");
        // Letting go with 0 ticks remaining must report success without firing, because throwing
        // is a separate step.
        helper.assertTrue(atlatl.getItem().releaseUsing(atlatl, helper.getLevel(), player, 0),
                "it stays loaded after letting go");
        ((AtlatlItem) atlatl.getItem()).performThrow(helper.getLevel(), player, InteractionHand.MAIN_HAND, atlatl);
        helper.assertValueEqual(helper.getEntities(ModEntities.ATLATL_DART.get()).size(), 3,
                "Multishot throws three darts");
        helper.assertFalse(AtlatlItem.isLoaded(atlatl), "throwing empties it");
        helper.succeed();
    }

    /** Hook rod, flint shears, fire drill, feather brush: each follows its vanilla counterpart's rules. */
    private static void utilitiesMatchVanilla(GameTestHelper helper) {
        // Durability and enchantability against the vanilla item.
        same(helper, new ItemStack(ModGear.BONE_HOOK_ROD.get()), new ItemStack(Items.FISHING_ROD), "bone hook rod");
        same(helper, new ItemStack(ModGear.FLINT_SHEARS.get()), new ItemStack(Items.SHEARS), "flint shears");
        same(helper, new ItemStack(ModGear.FIRE_DRILL.get()), new ItemStack(Items.FLINT_AND_STEEL), "fire drill");
        same(helper, new ItemStack(ModGear.FEATHER_BRUSH.get()), new ItemStack(Items.BRUSH), "feather brush");

        // The whole TOOL component is compared, so every mining rule and speed must equal the
        // vanilla shears'.
        helper.assertValueEqual(new ItemStack(ModGear.FLINT_SHEARS.get()).get(DataComponents.TOOL),
                new ItemStack(Items.SHEARS).get(DataComponents.TOOL), "shears mining rules");
        helper.assertTrue(new ItemStack(ModGear.BONE_HOOK_ROD.get())
                .canPerformAction(net.neoforged.neoforge.common.ItemAbilities.FISHING_ROD_CAST), "rod casts");
        helper.assertTrue(new ItemStack(ModGear.FLINT_SHEARS.get())
                .canPerformAction(net.neoforged.neoforge.common.ItemAbilities.SHEARS_HARVEST), "shears shear");
        helper.assertTrue(new ItemStack(ModGear.FIRE_DRILL.get())
                .canPerformAction(net.neoforged.neoforge.common.ItemAbilities.FIRESTARTER_LIGHT), "fire drill lights");
        helper.assertTrue(new ItemStack(ModGear.FEATHER_BRUSH.get())
                .canPerformAction(net.neoforged.neoforge.common.ItemAbilities.BRUSH_BRUSH), "feather brush brushes");

        // The fire drill really does light things: an unlit campfire catches.
        BlockPos rel = new BlockPos(4, 1, 4);
        // The campfire is placed unlit so the drill has something to light.
        helper.setBlock(rel, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
        // The hit result needs world coordinates, while helper.getBlockState below takes the
        // relative position.
        BlockPos pos = helper.absolutePos(rel);
        Player player = holding(helper, new ItemStack(ModGear.FIRE_DRILL.get()));
        // Simulates clicking the top face of the campfire's centre with the drill in the main
        // hand.
        player.getItemInHand(InteractionHand.MAIN_HAND).useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(
                        net.minecraft.world.phys.Vec3.atCenterOf(pos), net.minecraft.core.Direction.UP, pos, false)));
        helper.assertTrue(helper.getBlockState(rel).getValue(CampfireBlock.LIT), "the fire drill lights a campfire");
        helper.succeed();
    }

    /**
     * Sampled vanilla gear recipes must be closed in the live recipe manager, and the primitive
     * recipes present.
     */
    private static void vanillaRecipesClosed(GameTestHelper helper) {
        var recipes = helper.getLevel().getServer().getRecipeManager();
        // Open recipes are collected first, so a single failure message lists all of them.
        List<String> open = new ArrayList<>();
        for (String closed : List.of(
                "wooden_sword", "stone_pickaxe", "copper_axe", "iron_sword", "iron_spear", "diamond_pickaxe",
                "leather_helmet", "copper_chestplate", "iron_chestplate", "golden_leggings", "diamond_boots",
                "shield", "bow", "crossbow", "fishing_rod", "shears", "flint_and_steel", "brush")) {
            // A vanilla recipe counts as closed when no recipe is loaded under its id.
            if (recipes.byKey(ResourceKey.create(Registries.RECIPE, net.minecraft.resources.Identifier.withDefaultNamespace(closed)))
                    .isPresent()) {
                open.add(closed);
            }
        }
        helper.assertTrue(open.isEmpty(), "vanilla recipes still open: " + open);
        // Unlike the loop above, this stops at the first missing primitive recipe.
        for (String ours : List.of(
                "fire_hardened_knife", "flint_pickaxe", "bone_axe", "volcanic_glass_knife",
                "fur_helmet", "bone_chestplate", "volcanic_glass_chestplate", "shaman_leggings", "ivory_hide_boots",
                "hide_shield", "sling", "atlatl", "bone_hook_rod", "flint_shears", "fire_drill", "feather_brush",
                "bone_harpoon", "flint_shot", "fire_clay_shot", "ochre_shot")) {
            helper.assertTrue(recipes.byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(ours)))
                    .isPresent(), "missing recipe " + ours);
        }
        // Golden tools stay craftable.
        helper.assertTrue(recipes.byKey(ResourceKey.create(Registries.RECIPE,
                net.minecraft.resources.Identifier.withDefaultNamespace("golden_sword"))).isPresent(),
                "golden tools have no primitive rung yet and stay craftable");
        helper.succeed();
    }

    /**
     * The swap keeps enchantments and relative wear, and rolled weaponsmith chests hold no
     * unswapped vanilla gear but do hold primitive gear.
     */
    private static void chestLootSwapped(GameTestHelper helper) {
        // Function-level: an iron sword with half its durability and an enchantment.
        Map<Item, Item> map = Map.of(Items.IRON_SWORD, ModItems.VOLCANIC_GLASS.knife().get());
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // An iron sword has 250 durability, so 125 damage is exactly half worn.
        sword.setDamageValue(125);
        net.minecraft.world.item.enchantment.ItemEnchantments.Mutable enchants =
                new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(enchantment(helper, Enchantments.SHARPNESS), 2);
        sword.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
        // The swap must return a different item carrying the sword's enchantments and its wear
        // scaled to the new item.
        ItemStack knife = GearSwapModifier.swap(sword, map);
        helper.assertTrue(knife.is(ModItems.VOLCANIC_GLASS.knife().get()), "iron sword -> volcanic glass knife");
        helper.assertValueEqual(knife.getEnchantments().getLevel(enchantment(helper, Enchantments.SHARPNESS)), 2,
                "enchantments carry over");
        // Expected damage is half the knife's own maximum, rounded; a knife with 200 durability
        // should come out at 100.
        helper.assertValueEqual(knife.getDamageValue(), Math.round(0.5f * knife.getMaxDamage()),
                "half worn stays half worn");

        // And the live loot table: weaponsmith chests, rolled 80 times, must be free of
        // unswapped iron gear, bows and shields.
        var table = helper.getLevel().getServer().reloadableRegistries().getLootTable(BuiltInLootTables.VILLAGE_WEAPONSMITH);
        // The chest parameter set with an ORIGIN is what the weaponsmith table is rolled with
        // here.
        LootParams params = new LootParams.Builder(helper.getLevel())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                        helper.absoluteVec(new Vec3(4, 1, 4)))
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST);
        boolean sawOurs = false;
        // Each pass rolls fresh random loot; the eighty rolls together must show at least one
        // primitive item.
        for (int roll = 0; roll < 80; roll++) {
            for (ItemStack stack : table.getRandomItems(params)) {
                Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                // Iron ingots and iron horse armor are allowed to stay.
                boolean ironGear = id.getNamespace().equals("minecraft")
                        && ((id.getPath().startsWith("iron_") && !id.getPath().equals("iron_ingot")
                        && !id.getPath().equals("iron_horse_armor"))
                        || id.getPath().equals("bow") || id.getPath().equals("shield"));
                // Fails on the first leftover item and names it.
                helper.assertFalse(ironGear, "vanilla gear left in a chest: " + id);
                // The flag stays true once any roll has produced a primitivecraft item.
                sawOurs |= id.getNamespace().equals("primitivecraft");
            }
        }
        helper.assertTrue(sawOurs, "weaponsmith chests should hold primitive gear");
        helper.succeed();
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private GearGameTests() {}
}
