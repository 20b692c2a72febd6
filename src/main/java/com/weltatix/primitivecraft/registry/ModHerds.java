/*
 * Declares every herd animal along with its thrown egg, food, spawn eggs and dog armor, and
 * connects them to the game's startup events. Entity types and items sit in two deferred registers
 * that stay unbound until register attaches them to the mod event bus; after that the holders'
 * get() calls resolve. The same method subscribes the attribute, spawn placement, creative tab and
 * common setup listeners, and each of these reads the holders only once the registries are filled.
 * Natural spawns for seven types go through checkHerdSpawnRules, while dire wolves and glyptodons
 * use a variant that also accepts a vanilla ground tag. The tag keys declared here only name tags;
 * their members come from data.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.command.HerdShowcaseCommand;
import com.weltatix.primitivecraft.entity.herd.Aurochs;
import com.weltatix.primitivecraft.entity.herd.CampDog;
import com.weltatix.primitivecraft.entity.herd.DireWolf;
import com.weltatix.primitivecraft.entity.herd.GiantElk;
import com.weltatix.primitivecraft.entity.herd.Glyptodon;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.entity.herd.MuskOx;
import com.weltatix.primitivecraft.entity.herd.SnowGrouse;
import com.weltatix.primitivecraft.entity.herd.ThrownGrouseEgg;
import com.weltatix.primitivecraft.entity.herd.WildBoar;
import com.weltatix.primitivecraft.gametest.HerdGameTests;
import com.weltatix.primitivecraft.item.GrouseEggItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Herd entities and their items.
 */
public final class ModHerds {

    /**
     * Registers entity types under the primitivecraft namespace; nothing reaches the game until
     * register hands this to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    /**
     * Item register for the same namespace, bound to the mod bus alongside ENTITIES in register.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * sized takes width then height in blocks, giving a 0.95 by 1.7 box with eyes at 1.45; clients
     * track it within 10 chunks. Its attributes come from Aurochs itself in registerAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Aurochs>> AUROCHS =
            ENTITIES.registerEntityType(
                    "aurochs", Aurochs::new, MobCategory.CREATURE,
                    b -> b.sized(0.95F, 1.7F)
                            .eyeHeight(1.45F)
                            .clientTrackingRange(10));

    /** Raw aurochs beef — eats like vanilla raw beef. */
    public static final DeferredItem<Item> RAW_AUROCHS_BEEF = ITEMS.registerSimpleItem(
            "raw_aurochs_beef", p -> p.food(Foods.BEEF));

    /**
     * Cooked counterpart of RAW_AUROCHS_BEEF, with vanilla cooked beef's nutrition and saturation.
     */
    public static final DeferredItem<Item> AUROCHS_STEAK = ITEMS.registerSimpleItem(
            "aurochs_steak", p -> p.food(Foods.COOKED_BEEF));

    /**
     * AUROCHS.get() sits inside the properties lambda, so it runs when the item is built during
     * registration and not at class load, while the holder is still unbound. Every spawn egg below
     * follows the same pattern.
     */
    public static final DeferredItem<SpawnEggItem> AUROCHS_SPAWN_EGG = ITEMS.registerItem(
            "aurochs_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(AUROCHS.get()));

    /**
     * Same footprint width as the aurochs but 0.3 blocks lower, with the eye height lowered to
     * match; registerAttributes gives it vanilla sheep attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MuskOx>> MUSK_OX =
            ENTITIES.registerEntityType(
                    "musk_ox", MuskOx::new, MobCategory.CREATURE,
                    b -> b.sized(0.95F, 1.4F)
                            .eyeHeight(1.15F)
                            .clientTrackingRange(10));

    /**
     * Musk ox meat reuses vanilla mutton food values, raw here and cooked in the next item.
     */
    public static final DeferredItem<Item> RAW_MUSK_OX_MUTTON = ITEMS.registerSimpleItem(
            "raw_musk_ox_mutton", p -> p.food(Foods.MUTTON));

    public static final DeferredItem<Item> COOKED_MUSK_OX_MUTTON = ITEMS.registerSimpleItem(
            "cooked_musk_ox_mutton", p -> p.food(Foods.COOKED_MUTTON));

    public static final DeferredItem<SpawnEggItem> MUSK_OX_SPAWN_EGG = ITEMS.registerItem(
            "musk_ox_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(MUSK_OX.get()));

    /**
     * A low, wide body whose rider seat sits at 1.2 blocks, above its 1.0 height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WildBoar>> WILD_BOAR =
            ENTITIES.registerEntityType(
                    "wild_boar", WildBoar::new, MobCategory.CREATURE,
                    b -> b.sized(0.95F, 1.0F)
                            .eyeHeight(0.8F)
                            .passengerAttachments(1.2F)
                            .clientTrackingRange(10));

    /**
     * Boar meat reuses vanilla porkchop food values, raw here and cooked below.
     */
    public static final DeferredItem<Item> RAW_BOAR_PORK = ITEMS.registerSimpleItem(
            "raw_boar_pork", p -> p.food(Foods.PORKCHOP));

    public static final DeferredItem<Item> COOKED_BOAR_PORK = ITEMS.registerSimpleItem(
            "cooked_boar_pork", p -> p.food(Foods.COOKED_PORKCHOP));

    public static final DeferredItem<SpawnEggItem> WILD_BOAR_SPAWN_EGG = ITEMS.registerItem(
            "wild_boar_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(WILD_BOAR.get()));

    /**
     * The passenger offset is a full vector, placing a rider 0.7 up and 0.1 toward the back.
     * Attributes are those of a vanilla chicken.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SnowGrouse>> SNOW_GROUSE =
            ENTITIES.registerEntityType(
                    "snow_grouse", SnowGrouse::new, MobCategory.CREATURE,
                    b -> b.sized(0.4F, 0.7F)
                            .eyeHeight(0.644F)
                            .passengerAttachments(new Vec3(0.0, 0.7, -0.1))
                            .clientTrackingRange(10));

    /** In-flight grouse egg. */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownGrouseEgg>> THROWN_GROUSE_EGG =
            ENTITIES.registerEntityType(
                    "grouse_egg", ThrownGrouseEgg::new, MobCategory.MISC,
                    b -> b.noLootTable()
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(4)
                            .updateInterval(10));

    /**
     * The throwable item: GrouseEggItem decides what a throw does, and commonSetup lets dispensers
     * fire it. Stacks stop at 16.
     */
    public static final DeferredItem<GrouseEggItem> GROUSE_EGG = ITEMS.registerItem(
            "grouse_egg", GrouseEggItem::new, p -> p.stacksTo(16));

    // Raw grouse eats like raw chicken, including its consume effect.
    public static final DeferredItem<Item> RAW_GROUSE = ITEMS.registerSimpleItem(
            "raw_grouse", p -> p.food(Foods.CHICKEN, Consumables.CHICKEN));

    /**
     * Cooked grouse uses cooked chicken food values and, unlike RAW_GROUSE, adds no consume
     * effect.
     */
    public static final DeferredItem<Item> COOKED_GROUSE = ITEMS.registerSimpleItem(
            "cooked_grouse", p -> p.food(Foods.COOKED_CHICKEN));

    public static final DeferredItem<SpawnEggItem> SNOW_GROUSE_SPAWN_EGG = ITEMS.registerItem(
            "snow_grouse_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(SNOW_GROUSE.get()));

    /**
     * The tallest herd hitbox here, 1.9 blocks high, with eyes at 1.8 and a rider seat at 1.84.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantElk>> GIANT_ELK =
            ENTITIES.registerEntityType(
                    "giant_elk", GiantElk::new, MobCategory.CREATURE,
                    b -> b.sized(1.3964844F, 1.9F)
                            .eyeHeight(1.8F)
                            .passengerAttachments(1.84F)
                            .clientTrackingRange(10));

    public static final DeferredItem<SpawnEggItem> GIANT_ELK_SPAWN_EGG = ITEMS.registerItem(
            "giant_elk_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(GIANT_ELK.get()));

    /**
     * Slightly larger than the two dog types below. It gets vanilla wolf attributes and is the
     * only canine that may also spawn on the vanilla wolf ground tag.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DireWolf>> DIRE_WOLF =
            ENTITIES.registerEntityType(
                    "dire_wolf", DireWolf::new, MobCategory.CREATURE,
                    b -> b.sized(0.69F, 0.98F)
                            .eyeHeight(0.78F)
                            .passengerAttachments(new Vec3(0.0, 0.94, -0.07))
                            .clientTrackingRange(10));

    /**
     * Its size, eye height and rider offset are repeated verbatim in CAMP_DOG, so changing one
     * without the other splits the two hitboxes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IceAgeDog>> ICE_AGE_DOG =
            ENTITIES.registerEntityType(
                    "ice_age_dog", IceAgeDog::new, MobCategory.CREATURE,
                    b -> b.sized(0.6F, 0.85F)
                            .eyeHeight(0.68F)
                            .passengerAttachments(new Vec3(0.0, 0.81875, -0.0625))
                            .clientTrackingRange(10));

    public static final DeferredItem<SpawnEggItem> DIRE_WOLF_SPAWN_EGG = ITEMS.registerItem(
            "dire_wolf_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(DIRE_WOLF.get()));
    public static final DeferredItem<SpawnEggItem> ICE_AGE_DOG_SPAWN_EGG = ITEMS.registerItem(
            "ice_age_dog_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(ICE_AGE_DOG.get()));

    /**
     * The camp dog — a separate type from {@link #ICE_AGE_DOG} that shares
     * its hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CampDog>> CAMP_DOG =
            ENTITIES.registerEntityType(
                    "camp_dog", CampDog::new, MobCategory.CREATURE,
                    b -> b.sized(0.6F, 0.85F)
                            .eyeHeight(0.68F)
                            .passengerAttachments(new Vec3(0.0, 0.81875, -0.0625))
                            .clientTrackingRange(10));

    public static final DeferredItem<SpawnEggItem> CAMP_DOG_SPAWN_EGG = ITEMS.registerItem(
            "camp_dog_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(CAMP_DOG.get()));

    /** What dire wolves hunt. Data-extensible. */
    public static final TagKey<EntityType<?>> DIRE_WOLF_PREY = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("dire_wolf_prey"));

    /**
     * Wide and low at 1.2 by 1.1, with eyes at half its height; its attributes come from the
     * vanilla armadillo.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Glyptodon>> GLYPTODON =
            ENTITIES.registerEntityType(
                    "glyptodon", Glyptodon::new, MobCategory.CREATURE,
                    b -> b.sized(1.2F, 1.1F)
                            .eyeHeight(0.55F)
                            .clientTrackingRange(10));

    /**
     * A plain item with default properties. Repairs of dog armor go through the separate
     * REPAIRS_DOG_ARMOR data tag, not through this item directly.
     */
    public static final DeferredItem<Item> GLYPTODON_SCUTE = ITEMS.registerSimpleItem(
            "glyptodon_scute");

    public static final DeferredItem<SpawnEggItem> GLYPTODON_SPAWN_EGG = ITEMS.registerItem(
            "glyptodon_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(GLYPTODON.get()));

    /**
     * Item tag of repair materials, shared by GLYPTODON_SCUTE_MATERIAL and SCUTE_DOG_ARMOR; its
     * contents come from data.
     */
    public static final TagKey<Item> REPAIRS_DOG_ARMOR = TagKey.create(
            Registries.ITEM, PrimitiveCraft.id("repairs_dog_armor"));

    /** Dog armor material: the armadillo scute's stats, repaired by
     *  {@link #REPAIRS_DOG_ARMOR}, with its own equipment asset. */
    public static final ArmorMaterial GLYPTODON_SCUTE_MATERIAL = new ArmorMaterial(
            ArmorMaterials.ARMADILLO_SCUTE.durability(),
            ArmorMaterials.ARMADILLO_SCUTE.defense(),
            ArmorMaterials.ARMADILLO_SCUTE.enchantmentValue(),
            ArmorMaterials.ARMADILLO_SCUTE.equipSound(),
            ArmorMaterials.ARMADILLO_SCUTE.toughness(),
            ArmorMaterials.ARMADILLO_SCUTE.knockbackResistance(),
            REPAIRS_DOG_ARMOR,
            ResourceKey.create(
                    EquipmentAssets.ROOT_ID, PrimitiveCraft.id("glyptodon_scute")));

    /**
     * Durability is the material's base value scaled by the body armor type's multiplier, and the
     * attribute modifiers are built for the body slot from the same material. Only ICE_AGE_DOG may
     * wear it, so CAMP_DOG and DIRE_WOLF are not in the allowed list. Shears can remove it,
     * playing the vanilla wolf armor removal sound. ICE_AGE_DOG.get() runs inside the lambda, so
     * that entity type must be bound when this item is built.
     */
    public static final DeferredItem<Item> SCUTE_DOG_ARMOR = ITEMS.registerSimpleItem(
            "scute_dog_armor", p -> p
                    .durability(ArmorType.BODY.getDurability(
                            GLYPTODON_SCUTE_MATERIAL.durability()))
                    .attributes(GLYPTODON_SCUTE_MATERIAL.createAttributes(ArmorType.BODY))
                    .repairable(REPAIRS_DOG_ARMOR)
                    .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.BODY)
                            .setEquipSound(GLYPTODON_SCUTE_MATERIAL.equipSound())
                            .setAllowedEntities(ICE_AGE_DOG.get())
                            .setCanBeSheared(true)
                            .setShearingSound(BuiltInRegistries.SOUND_EVENT
                                    .wrapAsHolder(SoundEvents.ARMOR_UNEQUIP_WOLF))
                            .build()));

    /**
     * Entity type tag named herd_predators; its members come from data.
     */
    public static final TagKey<EntityType<?>> HERD_PREDATORS = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("herd_predators"));

    /** Ground blocks herds may spawn on. */
    public static final TagKey<Block> HERDS_SPAWNABLE_ON = TagKey.create(
            Registries.BLOCK, PrimitiveCraft.id("herds_spawnable_on"));

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModHerds() {}

    /**
     * Must be given the mod event bus during mod construction, before the registry events fire.
     * The deferred registers have to be attached here, or their holders never bind and every get()
     * in the listeners below fails.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // bootstrap runs eagerly at this point, while test registration waits for the mod bus
        // event subscribed on the next line.
        HerdGameTests.bootstrap();
        modEventBus.addListener(HerdGameTests::registerTests);
        modEventBus.addListener(ModHerds::registerAttributes);
        modEventBus.addListener(ModHerds::registerSpawnPlacements);
        modEventBus.addListener(ModHerds::fillCreativeTab);
        modEventBus.addListener(ModHerds::commonSetup);
        // Command registration goes on the game event bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(HerdShowcaseCommand::register);
    }

    /**
     * Lets dispensers shoot grouse eggs as projectiles.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the call to the main thread after the parallel setup phase, since
        // common setup listeners may run off it. GROUSE_EGG is already bound by this point.
        event.enqueueWork(() -> DispenserBlock.registerProjectileBehavior(GROUSE_EGG.get()));
    }

    /**
     * Every living entity type registered above needs an attribute set here, or it cannot be
     * created. THROWN_GROUSE_EGG is not a living entity and is left out.
     */
    private static void registerAttributes(
            EntityAttributeCreationEvent event) {
        // Aurochs, boar and elk build their own attribute sets. Musk ox, grouse, the three canines
        // and the glyptodon take vanilla sheep, chicken, wolf and armadillo sets.
        event.put(AUROCHS.get(), Aurochs.createAttributes().build());
        event.put(MUSK_OX.get(), Sheep.createAttributes().build());
        event.put(WILD_BOAR.get(), WildBoar.createAttributes().build());
        event.put(SNOW_GROUSE.get(), Chicken.createAttributes().build());
        event.put(GIANT_ELK.get(), GiantElk.createAttributes().build());
        event.put(DIRE_WOLF.get(), Wolf.createAttributes().build());
        event.put(ICE_AGE_DOG.get(), Wolf.createAttributes().build());
        event.put(CAMP_DOG.get(), Wolf.createAttributes().build());
        event.put(GLYPTODON.get(), Armadillo.createAttributes().build());
    }

    /** Natural spawns on the ground with brightness > 8, unless the spawn reason ignores light. */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // The seven types whose placement uses only the herd-spawnable ground tag. A new type
        // added to ENTITIES gets no placement rule unless it is added here or to one of the two
        // calls below.
        for (EntityType<? extends Animal> type : List.of(AUROCHS.get(), MUSK_OX.get(),
                WILD_BOAR.get(), SNOW_GROUSE.get(), GIANT_ELK.get(), ICE_AGE_DOG.get(),
                CAMP_DOG.get())) {
            // The two-argument overload, which delegates to checkHerdSpawnRules.
            register(event, type);
        }
        // Dire wolves and glyptodons also accept the ground of their vanilla counterparts.
        register(event, DIRE_WOLF.get(), BlockTags.WOLVES_SPAWNABLE_ON);
        // Glyptodons may also spawn on armadillo ground, in addition to herd ground.
        register(event, GLYPTODON.get(), BlockTags.ARMADILLO_SPAWNABLE_ON);
    }

    /**
     * Variant for types that may also spawn on a vanilla ground tag: the block below must be in
     * ground or in HERDS_SPAWNABLE_ON, under the same light rule as checkHerdSpawnRules.
     */
    private static <T extends Animal> void register(
            RegisterSpawnPlacementsEvent event, EntityType<T> type, TagKey<Block> ground) {
        // REPLACE discards any placement already registered for the type instead of combining with
        // it. For example, a natural spawn over a wolf-tag block passes at raw brightness 9 but
        // fails at 8, unless the spawn reason ignores light.
        event.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (t, level, reason, pos, random) ->
                        (EntitySpawnReason.ignoresLightRequirements(reason)
                                || level.getRawBrightness(pos, 0) > 8)
                                && (level.getBlockState(pos.below()).is(ground)
                                || level.getBlockState(pos.below()).is(HERDS_SPAWNABLE_ON)),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Bright enough and on a herd-spawnable surface. */
    private static <T extends Animal> void register(RegisterSpawnPlacementsEvent event, EntityType<T> type) {
        // Spawns on solid ground at the top of the heightmap that skips leaves, so herds land
        // under a canopy rather than on it. Like the variant above, it replaces any earlier rule.
        event.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModHerds::checkHerdSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Public and shaped like a spawn predicate so it can be passed as a method reference. The type
     * and random arguments are not consulted.
     */
    public static <T extends Animal> boolean checkHerdSpawnRules(
            EntityType<T> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // getRawBrightness with 0 applies no sky darkening, so open ground counts as fully sky-lit
        // at any time of day. The test is strict, so 9 passes and 8 fails. The block checked is
        // the one under pos, not pos itself.
        return (EntitySpawnReason.ignoresLightRequirements(reason) || level.getRawBrightness(pos, 0) > 8)
                && level.getBlockState(pos.below()).is(HERDS_SPAWNABLE_ON);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // This listener runs for every tab being built, so the check keeps these items out of
        // every tab but ModItems.TAB.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            // List order is the order the items appear in the tab: each animal's spawn egg first,
            // then its drops, with the dog armor last.
            for (DeferredItem<?> item : List.of(AUROCHS_SPAWN_EGG,
                    RAW_AUROCHS_BEEF, AUROCHS_STEAK,
                    MUSK_OX_SPAWN_EGG, RAW_MUSK_OX_MUTTON, COOKED_MUSK_OX_MUTTON,
                    WILD_BOAR_SPAWN_EGG, RAW_BOAR_PORK, COOKED_BOAR_PORK,
                    SNOW_GROUSE_SPAWN_EGG, GROUSE_EGG, RAW_GROUSE, COOKED_GROUSE,
                    GIANT_ELK_SPAWN_EGG, DIRE_WOLF_SPAWN_EGG, ICE_AGE_DOG_SPAWN_EGG,
                    CAMP_DOG_SPAWN_EGG,
                    GLYPTODON_SPAWN_EGG, GLYPTODON_SCUTE, SCUTE_DOG_ARMOR)) {
                // Items are bound by the time tabs are built, so get() resolves here.
                event.accept(item.get());
            }
        }
    }
}
