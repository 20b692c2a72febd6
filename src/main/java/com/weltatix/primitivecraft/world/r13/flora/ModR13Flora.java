/*
 * Declares a set of wild plants: their blocks, the items that place them, the foods and forage
 * made from them, the block tags naming the soils each plant grows on, and a placement filter that
 * ties their world generation to a config flag. Blocks, items and the filter type are held in
 * deferred registers that register(...) attaches to the mod event bus, so the factory lambdas here
 * run only when the game fires its registry events. Item factories look up their blocks through
 * DeferredBlock.get(), which works because blocks are registered before items. Once registration
 * is done, common setup makes each plant flammable and the creative tab event lists the items.
 */
package com.weltatix.primitivecraft.world.r13.flora;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.r13.flora.FloraPlantBlock;
import com.weltatix.primitivecraft.block.r13.flora.LowPlants;
import com.weltatix.primitivecraft.block.r13.flora.TallFloraBlock;
import com.weltatix.primitivecraft.block.r13.flora.TallPlants;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Eighteen plants with their blocks, items and foods, the
 * soil tags they grow on, a worldgen placement gate and the lane's config flags.
 */
public final class ModR13Flora {

    /**
     * A holder of static registrations only, so it is never instantiated.
     */
    private ModR13Flora() {}

    /**
     * Every block below is added to this register under the "primitivecraft" namespace. It stays
     * inert until register(...) attaches it to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    /**
     * Holds the plant, planting and food items. Like BLOCKS, it is attached to the mod bus in
     * register(...).
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    /**
     * Holds the one placement modifier type below, so worldgen data can refer to the filter by its
     * registered id.
     */
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");

    /**
     * The flags below are read through their BooleanSupplier each time they are used, so they are
     * not copied at class load.
     */
    public static final R10Config.Lane CONFIG = R10Config.lane("r13flora");

    /** All placements of the plants registered here. Switch off: nothing new grows. */
    public static final BooleanSupplier WORLDGEN =
            CONFIG.flag("worldgen", "Round 13's 18 new plants grow in the world "
                    + "(steppe, dry country, forests, wetlands, shores, tundra, "
                    + "snow woods, jungles).");
    /** Ripe squirting cucumbers burst on contact (seeds spray, blindness close up). */
    public static final BooleanSupplier SQUIRTING_BURSTS =
            CONFIG.flag("squirtingCucumberBursts", "A ripe squirting cucumber "
                    + "bursts when something living brushes it (seeds spray, a "
                    + "second of blindness up close).");
    /** Ripe burdocks hook burrs onto passers-by. */
    public static final BooleanSupplier BURDOCK_BURRS =
            CONFIG.flag("burdockBurrs", "Ripe burdock hooks burrs onto whoever "
                    + "walks through it.");
    /** A fennel stalk held to a fire smoulders and carries the fire. */
    public static final BooleanSupplier FENNEL_FIRE =
            CONFIG.flag("fennelFire", "A giant fennel stalk held to a fire "
                    + "smoulders and carries the fire.");
    /** Brushed ripe cattails shed a little fluff. */
    public static final BooleanSupplier CATTAIL_FLUFF_DRIFT =
            CONFIG.flag("cattailFluffDrift", "Ripe cattails shed a little "
                    + "fluff when brushed.");
    /** Evening primroses only open from dusk (always open when off). */
    public static final BooleanSupplier PRIMROSE_DUSK =
            CONFIG.flag("primroseOpensAtDusk", "Evening primroses are shut by "
                    + "day and open from dusk. Off: always open.");

    // ---------------- soils ----------------

    public static final TagKey<Block> FLORA_SOIL = tag("r13_flora_soil");
    /**
     * Dry-country soil, used by giant fennel, mullein, teasel, evening primrose, squirting
     * cucumber, rockrose and ephedra. Each tag's membership comes from data files, not from this
     * class.
     */
    public static final TagKey<Block> DRY_SOIL = tag("r13_dry_soil");
    /**
     * Cold soil, used by purple saxifrage and labrador tea.
     */
    public static final TagKey<Block> ARCTIC_SOIL = tag("r13_arctic_soil");
    /**
     * Used only by sea kale.
     */
    public static final TagKey<Block> SHORE_SOIL = tag("r13_shore_soil");
    /**
     * Wet soil, used by common reed and cattail; wild banana, giant taro, burdock and foxglove
     * take FLORA_SOIL instead.
     */
    public static final TagKey<Block> WET_SOIL = tag("r13_wet_soil");
    /** Every flora block registered here. */
    public static final TagKey<Block> ALL = tag("r13_flora");

    /**
     * Builds a block tag key in the mod's namespace. Creating the key does not check that a tag
     * file with that name exists.
     */
    private static TagKey<Block> tag(String name) {
        return TagKey.create(Registries.BLOCK, PrimitiveCraft.id(name));
    }

    // ---------------- the world gate ----------------

    /** Placement filter that lets these plants' placements through only while the worldgen flag is on. */
    public static final class Switch extends PlacementFilter {
        /**
         * The filter holds no state, so one shared instance serves every placement that uses it.
         */
        public static final Switch INSTANCE = new Switch();
        /**
         * A unit codec reads no fields and always decodes to INSTANCE, so the filter appears in
         * worldgen data as its type id alone.
         */
        public static final MapCodec<Switch> CODEC = MapCodec.unit(INSTANCE);

        /**
         * PlacementFilter calls this for each candidate position. A false return drops that
         * position from the placement, so when the flag is off every position is dropped.
         */
        @Override
        protected boolean shouldPlace(PlacementContext context, RandomSource random,
                                      BlockPos origin) {
            // The flag is read on every placement attempt, not cached, so switching it off stops
            // these plants in chunks generated from then on. Chunks already generated keep
            // whatever grew there.
            return WORLDGEN.getAsBoolean();
        }

        /**
         * Ties the filter to the type registered as SWITCH. SWITCH.get() only resolves after the
         * PLACEMENTS register has fired.
         */
        @Override
        public PlacementModifierType<?> type() {
            // If the filter is serialised before placement modifier types are registered, this
            // lookup has nothing to return.
            return SWITCH.get();
        }
    }

    /**
     * The outer lambda is the supplier the register calls. The inner one implements
     * PlacementModifierType, whose only method hands back the codec.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<Switch>> SWITCH =
            PLACEMENTS.register("r13_flora_switch", () -> () -> Switch.CODEC);

    // ---------------- blocks ----------------

    private static BlockBehaviour.Properties plant() {
        // Builds a fresh Properties on each call, so an entry that chains .sound(...) onto it
        // changes only its own block. Plants are walk-through, break instantly, are destroyed
        // rather than pushed by pistons, and catch fire from lava.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT)
                .noCollision()
                .instabreak()
                .sound(SoundType.GRASS)
                .pushReaction(PushReaction.DESTROY)
                .ignitedByLava();
    }

    /**
     * The properties supplier is passed on unevaluated and is called by the register when the
     * block is created, not at class load.
     */
    private static <B extends Block> DeferredBlock<B> block(
            String name, Function<BlockBehaviour.Properties, B> factory,
            Supplier<BlockBehaviour.Properties> props) {
        return BLOCKS.registerBlock(name, factory, props);
    }

    // Tall plants.
    public static final DeferredBlock<TallFloraBlock> GIANT_FENNEL =
            block("giant_fennel", p -> new TallFloraBlock(p, 4, DRY_SOIL, false, 5),
                    () -> plant().sound(SoundType.BAMBOO_SAPLING));
    /**
     * Reed and cattail are the plants that take WET_SOIL.
     */
    public static final DeferredBlock<TallFloraBlock> COMMON_REED =
            block("common_reed", p -> new TallFloraBlock(p, 4, WET_SOIL, true, 4),
                    () -> plant().sound(SoundType.BAMBOO_SAPLING));
    /**
     * Uses its own block class and is given only a soil tag.
     */
    public static final DeferredBlock<TallPlants.WildBanana> WILD_BANANA =
            block("wild_banana", p -> new TallPlants.WildBanana(p, FLORA_SOIL),
                    () -> plant().sound(SoundType.BIG_DRIPLEAF));
    public static final DeferredBlock<TallPlants.Cattail> CATTAIL =
            block("cattail", p -> new TallPlants.Cattail(p, WET_SOIL), ModR13Flora::plant);
    public static final DeferredBlock<TallFloraBlock> MULLEIN =
            block("mullein", p -> new TallFloraBlock(p, 3, DRY_SOIL, false, 5), ModR13Flora::plant);
    public static final DeferredBlock<TallFloraBlock> GIANT_TARO =
            block("giant_taro", p -> new TallFloraBlock(p, 3, FLORA_SOIL, false, 6),
                    () -> plant().sound(SoundType.BIG_DRIPLEAF));
    public static final DeferredBlock<TallPlants.Teasel> TEASEL =
            block("teasel", p -> new TallPlants.Teasel(p, DRY_SOIL), ModR13Flora::plant);
    public static final DeferredBlock<TallPlants.Burdock> BURDOCK =
            block("burdock", p -> new TallPlants.Burdock(p, FLORA_SOIL), ModR13Flora::plant);
    public static final DeferredBlock<TallFloraBlock> FOXGLOVE =
            block("foxglove", p -> new TallFloraBlock(p, 2, FLORA_SOIL, false, 1),
                    ModR13Flora::plant);
    public static final DeferredBlock<TallPlants.EveningPrimrose> EVENING_PRIMROSE =
            block("evening_primrose", p -> new TallPlants.EveningPrimrose(p, DRY_SOIL),
                    ModR13Flora::plant);

    // Low plants.
    public static final DeferredBlock<LowPlants.SquirtingCucumber> SQUIRTING_CUCUMBER_PLANT =
            block("squirting_cucumber", p -> new LowPlants.SquirtingCucumber(p, DRY_SOIL),
                    ModR13Flora::plant);
    public static final DeferredBlock<LowPlants.Rockrose> ROCKROSE =
            block("rockrose", p -> new LowPlants.Rockrose(p, DRY_SOIL),
                    () -> plant().sound(SoundType.AZALEA));
    public static final DeferredBlock<FloraPlantBlock> EPHEDRA =
            block("ephedra", p -> new FloraPlantBlock(p, DRY_SOIL, 13.0),
                    ModR13Flora::plant);
    /**
     * Unlike plant(), this keeps collision, needs a small but nonzero strength (0.1) to break, and
     * is not set to ignite from lava. It is still made flammable in commonSetup through PLANTS,
     * and it takes no soil tag.
     */
    public static final DeferredBlock<LowPlants.CushionMoss> CUSHION_MOSS =
            block("cushion_moss", LowPlants.CushionMoss::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.PLANT)
                            .strength(0.1f)
                            .sound(SoundType.MOSS)
                            .pushReaction(PushReaction.DESTROY));
    public static final DeferredBlock<FloraPlantBlock> PURPLE_SAXIFRAGE =
            block("purple_saxifrage", p -> new FloraPlantBlock(p, ARCTIC_SOIL, 5.0),
                    ModR13Flora::plant);
    /**
     * The only entry here that adds randomTicks() to its properties.
     */
    public static final DeferredBlock<LowPlants.Crowberry> CROWBERRY =
            block("crowberry", LowPlants.Crowberry::new,
                    () -> plant().randomTicks().sound(SoundType.SWEET_BERRY_BUSH));
    public static final DeferredBlock<FloraPlantBlock> LABRADOR_TEA =
            block("labrador_tea", p -> new FloraPlantBlock(p, ARCTIC_SOIL, 10.0),
                    () -> plant().sound(SoundType.AZALEA));
    public static final DeferredBlock<FloraPlantBlock> SEA_KALE =
            block("sea_kale", p -> new FloraPlantBlock(p, SHORE_SOIL, 9.0),
                    ModR13Flora::plant);

    /** Every plant block registered here; all are made flammable at common setup. */
    public static final List<DeferredBlock<? extends Block>> PLANTS = List.of(
            GIANT_FENNEL, COMMON_REED, WILD_BANANA, CATTAIL, MULLEIN, GIANT_TARO,
            TEASEL, BURDOCK, FOXGLOVE, EVENING_PRIMROSE, SQUIRTING_CUCUMBER_PLANT,
            ROCKROSE, EPHEDRA, CUSHION_MOSS, PURPLE_SAXIFRAGE, CROWBERRY,
            LABRADOR_TEA, SEA_KALE);

    // ---------------- items ----------------

    private static DeferredItem<BlockItem> blockItem(String name, DeferredBlock<? extends Block> block) {
        // block.get() runs inside the item factory, so the block is only resolved when the item is
        // created during registration. useBlockDescriptionPrefix gives the item the block's
        // translation key, so it shows the block's name.
        return ITEMS.registerItem(name, p -> new BlockItem(block.get(), p),
                p -> p.useBlockDescriptionPrefix());
    }

    /**
     * Unlike blockItem, this uses the item's own translation key, so a burr, corm, seeds or
     * berries can place a plant while keeping a name of their own. The extra properties are
     * applied afterwards, which lets crowberries add food.
     */
    private static DeferredItem<BlockItem> plantingItem(String name,
            DeferredBlock<? extends Block> block, Function<Item.Properties, Item.Properties> extra) {
        return ITEMS.registerItem(name, p -> new BlockItem(block.get(), p),
                p -> extra.apply(p.useItemDescriptionPrefix()));
    }

    /**
     * Saturation is nutrition × modifier × 2, so food(6, 0.6f, false) gives 7.2 and food(1, 0.1f,
     * true) gives 0.2. A snack is made alwaysEdible, so it can be eaten on a full hunger bar.
     */
    private static FoodProperties food(int nutrition, float saturation, boolean snack) {
        // The builder is shared by both branches, and alwaysEdible only flags it before build().
        var b = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation);
        return (snack ? b.alwaysEdible() : b).build();
    }

    /**
     * Block items share their block's name. Giant taro, burdock, squirting cucumber and crowberry
     * have no such item and are planted through the named items further down.
     */
    public static final DeferredItem<BlockItem> GIANT_FENNEL_ITEM = blockItem("giant_fennel", GIANT_FENNEL);
    public static final DeferredItem<BlockItem> COMMON_REED_ITEM = blockItem("common_reed", COMMON_REED);
    public static final DeferredItem<BlockItem> WILD_BANANA_ITEM = blockItem("wild_banana", WILD_BANANA);
    public static final DeferredItem<BlockItem> CATTAIL_ITEM = blockItem("cattail", CATTAIL);
    public static final DeferredItem<BlockItem> MULLEIN_ITEM = blockItem("mullein", MULLEIN);
    public static final DeferredItem<BlockItem> TEASEL_ITEM = blockItem("teasel", TEASEL);
    public static final DeferredItem<BlockItem> FOXGLOVE_ITEM = blockItem("foxglove", FOXGLOVE);
    public static final DeferredItem<BlockItem> EVENING_PRIMROSE_ITEM = blockItem("evening_primrose", EVENING_PRIMROSE);
    public static final DeferredItem<BlockItem> ROCKROSE_ITEM = blockItem("rockrose", ROCKROSE);
    public static final DeferredItem<BlockItem> EPHEDRA_ITEM = blockItem("ephedra", EPHEDRA);
    public static final DeferredItem<BlockItem> CUSHION_MOSS_ITEM = blockItem("cushion_moss", CUSHION_MOSS);
    public static final DeferredItem<BlockItem> PURPLE_SAXIFRAGE_ITEM = blockItem("purple_saxifrage", PURPLE_SAXIFRAGE);
    public static final DeferredItem<BlockItem> LABRADOR_TEA_ITEM = blockItem("labrador_tea", LABRADOR_TEA);
    public static final DeferredItem<BlockItem> SEA_KALE_ITEM = blockItem("sea_kale", SEA_KALE);

    // Planting stock (crowberries are food as well).
    public static final DeferredItem<BlockItem> BURDOCK_BURR =
            plantingItem("burdock_burr", BURDOCK, p -> p);
    /**
     * Places the crowberry bush and is also a plain food: 2 nutrition and 0.4 saturation.
     */
    public static final DeferredItem<BlockItem> CROWBERRIES =
            plantingItem("crowberries", CROWBERRY,
                    p -> p.food(food(2, 0.1f, false), Consumables.DEFAULT_FOOD));
    public static final DeferredItem<BlockItem> TARO_CORM =
            plantingItem("taro_corm", GIANT_TARO, p -> p);
    public static final DeferredItem<BlockItem> SQUIRTING_CUCUMBER_SEEDS =
            plantingItem("squirting_cucumber_seeds", SQUIRTING_CUCUMBER_PLANT, p -> p);

    // The raw cucumber purges: clears every effect and leaves you hungry.
    // Always edible.
    public static final Consumable PURGE = Consumables.defaultFood()
            .onConsume(ClearAllStatusEffectsConsumeEffect.INSTANCE)
            .onConsume(new ApplyStatusEffectsConsumeEffect(
                    new MobEffectInstance(MobEffects.HUNGER, 600, 1)))
            .build();
    /**
     * Uses PURGE, which clears all effects and then applies Hunger II for 600 ticks (30 seconds).
     * Consume effects run in list order, so putting the clear second would wipe out that hunger.
     */
    public static final DeferredItem<Item> SQUIRTING_CUCUMBER =
            ITEMS.registerSimpleItem("squirting_cucumber",
                    p -> p.food(food(1, 0.1f, true), PURGE));

    // Forages.
    public static final DeferredItem<Item> BURDOCK_ROOT =
            ITEMS.registerSimpleItem("burdock_root",
                    p -> p.food(food(3, 0.6f, false), Consumables.DEFAULT_FOOD));
    /** Raw fennel stalk. */
    public static final DeferredItem<FennelItems.Stalk> FENNEL_STALK =
            ITEMS.registerItem("fennel_stalk", FennelItems.Stalk::new, p -> p);
    /** A fennel stalk smouldering after being held to a fire; it wears out. */
    public static final DeferredItem<FennelItems.Smouldering> SMOULDERING_FENNEL_STALK =
            ITEMS.registerItem("smouldering_fennel_stalk", FennelItems.Smouldering::new,
                    p -> p.durability(6000));
    /**
     * Has no food or other properties of its own.
     */
    public static final DeferredItem<Item> LABDANUM_RESIN =
            ITEMS.registerSimpleItem("labdanum_resin", p -> p);
    /** Fluff shed by ripe cattails. */
    public static final DeferredItem<Item> CATTAIL_FLUFF =
            ITEMS.registerSimpleItem("cattail_fluff", p -> p);
    /**
     * Gives 2 nutrition and 2 × 0.4 × 2 = 1.6 saturation.
     */
    public static final DeferredItem<Item> CATTAIL_ROOT =
            ITEMS.registerSimpleItem("cattail_root",
                    p -> p.food(food(2, 0.4f, false), Consumables.DEFAULT_FOOD));
    /**
     * Gives 4 nutrition and 4 × 0.3 × 2 = 2.4 saturation.
     */
    public static final DeferredItem<Item> BANANA =
            ITEMS.registerSimpleItem("banana",
                    p -> p.food(food(4, 0.3f, false), Consumables.DEFAULT_FOOD));
    // Ephedra twigs: a minute of speed.
    public static final DeferredItem<Item> EPHEDRA_TWIGS =
            ITEMS.registerSimpleItem("ephedra_twigs",
                    p -> p.food(food(1, 0.1f, true),
                            Consumables.defaultFood()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(
                                            new MobEffectInstance(MobEffects.SPEED, 1200, 0)))
                                    .build()));
    // Labrador tea leaves: a few seconds of regeneration.
    public static final DeferredItem<Item> LABRADOR_TEA_LEAVES =
            ITEMS.registerSimpleItem("labrador_tea_leaves",
                    p -> p.food(food(1, 0.2f, true),
                            Consumables.defaultFood()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(
                                            new MobEffectInstance(MobEffects.REGENERATION, 100, 0)))
                                    .build()));
    /**
     * Matches the banana's 2.4 saturation, since 3 × 0.4 × 2 = 2.4, with one less nutrition.
     */
    public static final DeferredItem<Item> SEA_KALE_LEAVES =
            ITEMS.registerSimpleItem("sea_kale_leaves",
                    p -> p.food(food(3, 0.4f, false), Consumables.DEFAULT_FOOD));
    /**
     * The most filling food here: 6 nutrition and 7.2 saturation.
     */
    public static final DeferredItem<Item> ROASTED_TARO =
            ITEMS.registerSimpleItem("roasted_taro",
                    p -> p.food(food(6, 0.6f, false), Consumables.DEFAULT_FOOD));

    /**
     * Lists every item registered above exactly once, in the order they appear in the tab. Giant
     * taro and burdock enter through TARO_CORM and BURDOCK_BURR, since they have no block item.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            GIANT_FENNEL_ITEM, COMMON_REED_ITEM, WILD_BANANA_ITEM, CATTAIL_ITEM,
            MULLEIN_ITEM, TARO_CORM, TEASEL_ITEM, BURDOCK_BURR,
            FOXGLOVE_ITEM, EVENING_PRIMROSE_ITEM, SQUIRTING_CUCUMBER_SEEDS, ROCKROSE_ITEM,
            EPHEDRA_ITEM, CUSHION_MOSS_ITEM, PURPLE_SAXIFRAGE_ITEM, CROWBERRIES,
            LABRADOR_TEA_ITEM, SEA_KALE_ITEM, SQUIRTING_CUCUMBER, BURDOCK_ROOT,
            FENNEL_STALK, SMOULDERING_FENNEL_STALK, LABDANUM_RESIN, CATTAIL_FLUFF,
            CATTAIL_ROOT, BANANA, EPHEDRA_TWIGS, LABRADOR_TEA_LEAVES, SEA_KALE_LEAVES,
            ROASTED_TARO);

    // ---------------- wiring ----------------

    public static void register(IEventBus modBus) {
        // Registers the config lane with the flags declared above.
        CONFIG.register();
        // Attaching the register to the mod bus is what makes the block factories run. Call
        // register(...) once, during mod construction.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        PLACEMENTS.register(modBus);
        // Flammability is set in common setup because it needs the registered blocks to exist.
        modBus.addListener(ModR13Flora::commonSetup);
        modBus.addListener(ModR13Flora::fillCreativeTab);
        FloraGameTests13.bootstrap(modBus);
        // The command listener goes on the game event bus, not the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(FloraCommand13::onCommands);
    }

    /** Makes every plant registered here flammable. */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the loop to the main thread after the parallel setup phase, so the
        // flammability table is not written from several threads.
        event.enqueueWork(() -> {
            // setFlammable is declared on FireBlock, while Blocks.FIRE is typed as a plain Block.
            var fire = (FireBlock) Blocks.FIRE;
            for (var plant : PLANTS) {
                // Encouragement 60 and flammability 100 apply to every entry in PLANTS, cushion
                // moss included.
                fire.setFlammable(plant.get(), 60, 100);
            }
        });
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, and only the mod's own tab gets these items.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            // Adds the items in CREATIVE order, each resolved through get() at the time the tab is
            // built.
            CREATIVE.forEach(item -> event.accept((ItemLike) item.get()));
        }
    }
}
