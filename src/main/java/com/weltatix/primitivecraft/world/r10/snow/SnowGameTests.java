/*
 * Registers four gametests in one shared test list and runs them. Three of them build a cleared
 * slab around the structure's local point (4, 0, 4) and call a snow feature's static placement
 * method directly with a fixed seed. They then count block states in boxes around that centre and
 * assert thresholds, and restore the area with clear before succeeding. The fourth test builds
 * nothing and checks data wiring instead: placed features on four vanilla snowy biomes, a biome
 * tag, the biome source of the normal world preset, and the snow fauna JSON. bootstrap must run
 * before the mod bus fires its registration event.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;

/**
 * Snow gametests: the lakes (an oasis and a frozen one), the wood shelf
 * (shrub birches, the ghost larch, a carcass, the ice arch), biome wiring
 * down to the preset rule, and the snow fauna file.
 */
public final class SnowGameTests {

    /**
     * Shared list of this class's tests, created with the name r12_snow; bootstrap fills it and
     * hands its register method to the mod bus.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r12_snow");

    /**
     * Adds all four tests first and only then subscribes TESTS::register, so the list is complete
     * when the bus calls it.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("snow_oasis_opens_and_is_lived_in", 60, 24, SnowGameTests::oasis);
        TESTS.add("snow_frozen_lake_holds_with_holes", 60, 24, SnowGameTests::lake);
        TESTS.add("snow_wood_and_food_stand_near", 60, 24, SnowGameTests::woodAndFood);
        TESTS.add("snow_country_wears_its_features_and_life", 40, 0, SnowGameTests::lists);
        modBus.addListener(TESTS::register);
    }

    /**
     * A flat grass floor over three blocks of dirt, snowed over with
     * {@code layers} snow layers when above zero, cleared to air above.
     */
    private static BlockPos slab(GameTestHelper ctx, int half, int layers) {
        // Fills a box from -half to +half on x and z and from -3 to +14 on y around the centre;
        // half 16 gives a 33 by 33 column 18 blocks tall.
        ServerLevel level = ctx.getLevel();
        BlockPos c = ctx.absolutePos(new BlockPos(4, 0, 4));
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-half, -3, -half), c.offset(half, 14, half))) {
            int dy = p.getY() - c.getY();
            // Layer by dy: dirt below the centre, grass at dy 0 (snowy only when layers is
            // positive), a snow layer at dy 1, and air everywhere else. When positive, layers must
            // stay within 1 to 8, the range of the LAYERS property.
            BlockState s = dy < 0
                    ? Blocks.DIRT.defaultBlockState()
                    : (dy == 0
                    ? Blocks.GRASS_BLOCK.defaultBlockState().setValue(BlockStateProperties.SNOWY, layers > 0)
                    : (dy == 1 && layers > 0
                    ? Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers)
                    : Blocks.AIR.defaultBlockState()));
            // Flag 18 combines client sync (2) with known shape (16), so building the slab
            // triggers no neighbour or shape updates.
            level.setBlock(p, s, 18);
        }
        return c;
    }

    /**
     * Counts matching states in the box with both corners included, so a to a checks exactly one
     * block.
     */
    private static int count(ServerLevel level, BlockPos a, BlockPos b, Predicate<BlockState> test) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(a, b)) if (test.test(level.getBlockState(p))) n++;
        return n;
    }

    /**
     * Covers two blocks more than slab on x and z and one more on each end of y, so feature parts
     * that stick out past the slab are removed as well.
     */
    private static void clear(GameTestHelper ctx, int half) {
        ServerLevel level = ctx.getLevel();
        BlockPos c = ctx.absolutePos(new BlockPos(4, 0, 4));
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-half - 2, -4, -half - 2),
                c.offset(half + 2, 16, half + 2))) {
            BlockPos rel = ctx.relativePos(p);
            // Only the 9 by 9 floor of the test structure at relative y 0 is refilled with stone;
            // every other non-air block in the box becomes air.
            boolean arena = rel.getX() >= 0 && rel.getX() <= 8 && rel.getZ() >= 0 && rel.getZ() <= 8
                    && rel.getY() == 0;
            if (arena) {
                level.setBlock(p, Blocks.STONE.defaultBlockState(), 18);
            } else if (!level.getBlockState(p).isAir()) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
            }
        }
        WildsTestKit.clear(ctx);
    }

    /**
     * The signature feature: the warm oasis planted on a snowy slab opens
     * water through the snow, floors it with sinter and rims it with
     * travertine, melts the cover dry, leaves a green pocket around it,
     * and lands animals on it.
     */
    private static void oasis(GameTestHelper ctx) {
        ServerLevel level = ctx.getLevel();
        // Three snow layers give the oasis snow to melt, so the later snow count of zero means the
        // feature actually removed cover.
        BlockPos c = slab(ctx, 16, 3);

        // The fixed seed makes placement repeatable from run to run, so the thresholds below are
        // stable.
        boolean placed = SnowOasisFeature.oasis(level, RandomSource.create(20261102L), c,
                new SnowGen.Config("spring", 9, 9, Optional.empty()));
        ctx.assertTrue(placed, "the oasis places on a snowy slab");

        // The search box reaches 12 blocks to each side and from 4 below to 6 above the centre;
        // bubble columns count as water because they stand in water.
        BlockPos lo = c.offset(-12, -4, -12);
        BlockPos hi = c.offset(12, 6, 12);
        int water = count(level, lo, hi, s -> s.is(Blocks.WATER) || s.is(Blocks.BUBBLE_COLUMN));
        int ice = count(level, lo, hi, s -> s.is(Blocks.ICE));
        int sinter = count(level, lo, hi, s -> s.is(ModR10Snow.SINTER.get()));
        int travertine = count(level, lo, hi, s -> s.is(ModWorld.TRAVERTINE.get()));
        int snow = 0;
        // Snow only counts inside a disc of radius 5 and up to four blocks above the floor. For
        // example, offset (3, 4) gives 25 and is checked, while (4, 4) gives 32 and is skipped.
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-5, 1, -5), c.offset(5, 4, 5))) {
            int dx = q.getX() - c.getX();
            int dz = q.getZ() - c.getZ();
            BlockState s = level.getBlockState(q);
            snow += (dx * dx + dz * dz <= 25 && (s.is(Blocks.SNOW) || s.is(Blocks.SNOW_BLOCK))) ? 1 : 0;
        }
        // A green top is grass without the snowy flag, moss or mud, anywhere within 9 blocks
        // across and from one below to two above the floor.
        int green = count(level, c.offset(-9, -1, -9), c.offset(9, 2, 9), s -> (s.is(Blocks.GRASS_BLOCK)
                && !s.getValue(BlockStateProperties.SNOWY)) || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.MUD));

        ctx.assertTrue(water >= 4 && ice == 0,
                "open water in the pools: " + water + " water, " + ice + " ice");
        ctx.assertTrue(sinter >= 2 && travertine >= 6,
                "sinter floors and travertine rims: " + sinter + " / " + travertine);
        ctx.assertValueEqual(snow, 0, "snow left in the warm pocket");
        ctx.assertTrue(green >= 40, "a green pocket: " + green + " grass, moss and mud tops");

        // Looks for mobs in the centre block's box grown by 16 horizontally and 8 vertically, wide
        // enough to take in animals that wandered off the pools.
        int residents = level.getEntitiesOfClass(Mob.class, new AABB(c).inflate(16.0, 8.0, 16.0)).size();
        ctx.assertTrue(residents >= 1, "the oasis's animals landed on it: " + residents);
        // Uses the same half as slab so the whole built area is reset.
        clear(ctx, 16);
        ctx.succeed();
    }

    /**
     * The frozen lake: an ice surface with a pressure ridge, water under it,
     * and fishing holes open over the sinter floor.
     */
    private static void lake(GameTestHelper ctx) {
        ServerLevel level = ctx.getLevel();
        // A single snow layer keeps the slab level for the lake.
        BlockPos c = slab(ctx, 16, 1);

        boolean placed = SnowLakeFeature.lake(level, RandomSource.create(7L), c, 13);
        ctx.assertTrue(placed, "the lake places on a level snowy slab");

        // The box runs 14 to each side and from 6 below to 3 above, one block past the radius
        // argument on each horizontal side.
        BlockPos lo = c.offset(-14, -6, -14);
        BlockPos hi = c.offset(14, 3, 14);
        int ice = count(level, lo, hi, s -> s.is(Blocks.ICE));
        int water = count(level, lo, hi, s -> s.is(Blocks.WATER));
        int ridge = 0;
        int holes = 0;
        // Both checks share one pass over the box. A ridge block is packed ice or a snow block
        // resting directly on ice.
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState s = level.getBlockState(p);
            if ((s.is(Blocks.PACKED_ICE) || s.is(Blocks.SNOW_BLOCK))
                    && level.getBlockState(p.below()).is(Blocks.ICE)) ridge++;
            // A hole is found by climbing from a sinter floor block through any water. If the
            // first non-water block is air, the column is open. For example, sinter, water, water,
            // air counts, but sinter, water, ice does not.
            if (s.is(ModR10Snow.SINTER.get())) {
                BlockPos up = p.above();
                while (level.getBlockState(up).is(Blocks.WATER)) up = up.above();
                holes += level.getBlockState(up).isAir() ? 1 : 0;
            }
        }
        ctx.assertTrue(ice >= 30, "ice to the brim: " + ice);
        ctx.assertTrue(water >= 20, "water under the ice: " + water);
        ctx.assertTrue(ridge >= 2, "a pressure ridge on the ice: " + ridge);
        ctx.assertTrue(holes >= 1, "fishing holes open over sinter: " + holes);
        clear(ctx, 16);
        ctx.succeed();
    }

    /**
     * The wood shelf: shrub birches stand without leaves left to decay,
     * a ghost larch rises, a carcass buries itself, and the ice arch stands.
     */
    private static void woodAndFood(GameTestHelper ctx) {
        ServerLevel level = ctx.getLevel();
        // A wider slab with two snow layers. All features below draw from one RandomSource seeded
        // 42, so each outcome depends on the draws made before it, and reordering the calls
        // changes what gets placed.
        BlockPos c = slab(ctx, 20, 2);
        RandomSource random = RandomSource.create(42L);

        int shrubs = 0;
        // The four trunk spots all fall at x 11 to 16 and z -14 to -7, inside the log box counted
        // next.
        for (int[] o : new int[][]{{12, -12}, {15, -9}, {11, -7}, {16, -14}}) {
            shrubs += SnowScrubFeature.shrub(level, random, c.getX() + o[0], c.getY(), c.getZ() + o[1], true) ? 1 : 0;
        }
        ctx.assertTrue(shrubs >= 3, "shrub birches stand: " + shrubs);

        int birch = count(level, c.offset(8, 1, -17), c.offset(19, 6, -4), s -> s.is(Blocks.BIRCH_LOG));
        // A leaf at distance 7 that is not persistent is one the game will let decay. The box is
        // one block taller than the log box so it also takes in the leaf tops.
        int decaying = count(level, c.offset(8, 1, -17), c.offset(19, 7, -4),
                s -> s.is(BlockTags.LEAVES) && s.getValue(BlockStateProperties.DISTANCE) >= 7
                        && !s.getValue(BlockStateProperties.PERSISTENT));
        ctx.assertTrue(birch >= 4, "shrub birch logs: " + birch);
        ctx.assertValueEqual(decaying, 0, "shrub leaves left to decay");

        // Try a few spots in a row until a ghost larch stands.
        boolean larch = false;
        // Stops at the first success, stepping z from 12 to 17 past the centre. The count box
        // spans x -17 to -7 and z 7 to 22, which covers every spot tried.
        for (int i = 0; i < 6 && !larch; i++) {
            larch = SnowGhostLarchFeature.tree(level, random, c.getX() - 12, c.getY(), c.getZ() + 12 + i);
        }
        int larchLogs = count(level, c.offset(-17, 1, 7), c.offset(-7, 12, 22),
                s -> s.is(ModR10Core.LARCH.log.get()) || s.is(ModR10Core.LARCH.strippedLog.get()));
        ctx.assertTrue(larch && larchLogs >= 4, "a ghost larch: " + larchLogs + " larch logs");

        // The carcass goes at (-12, 0, -12). Its flesh is searched from 3 below to 6 above, since
        // the feature buries part of it under the floor.
        boolean carcass = SnowCarcassFeature.carcass(level, random, c.offset(-12, 0, -12),
                FrozenCarcassFeature.Kind.MAMMOTH);
        int flesh = count(level, c.offset(-19, -3, -19), c.offset(-1, 6, -3),
                s -> s.is(ModCaveWorld.FROZEN_FLESH.get()));
        ctx.assertTrue(carcass && flesh >= 1, "a buried carcass with frozen flesh: " + flesh);

        // The arch is planted at (11, 0, 11), and packed or blue ice is counted in the quadrant
        // from 1 to 20 around it, up to 16 high.
        boolean arch = SnowIceArchFeature.arch(level, random, c.offset(11, 0, 11), 10);
        int arched = count(level, c.offset(1, 1, 1), c.offset(20, 16, 20),
                s -> s.is(Blocks.PACKED_ICE) || s.is(Blocks.BLUE_ICE));
        ctx.assertTrue(arch && arched >= 40, "the ice arch stands: " + arched + " ice");

        clear(ctx, 20);
        ctx.succeed();
    }

    /**
     * The fitting: the snow features on the snowy biomes, the country tag
     * on them, the valley rule in the Ice Age preset, and the fauna file —
     * parsing clean, every creature a real type, every tier and biome known,
     * every group sane.
     */
    private static void lists(GameTestHelper ctx) {
        Registry<Biome> biomes = ctx.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // Each row pairs a biome key with placed feature ids that must appear in that biome. Both
        // unchecked casts below rely on this two-cell layout.
        Object[][] wants = {
                {Biomes.SNOWY_PLAINS, List.of("snow_field", "snow_lake", "snow_oasis", "snow_scrub",
                        "snow_ghost_larch", "snow_driftwood", "snow_carcass", "snow_graveyard",
                        "snow_hot_valley", "snow_erratic")},
                {Biomes.ICE_SPIKES, List.of("snow_field", "snow_pingo_cluster", "snow_ice_arch", "snow_oasis")},
                {Biomes.SNOWY_SLOPES, List.of("snow_oasis_slopes", "snow_ice_arch", "snow_scrub_slopes")},
                {Biomes.FROZEN_RIVER, List.of("snow_river_holes", "snow_driftwood")},
        };
        for (Object[] want : wants) {
            ResourceKey<Biome> key = (ResourceKey<Biome>) want[0];
            List<HolderSet<PlacedFeature>> steps = biomes.getValueOrThrow(key)
                    .getGenerationSettings().features();
            for (Object id : (List<String>) want[1]) {
                // An id is found in any generation step, so the test does not check which step
                // holds it or in what order.
                ctx.assertTrue(steps.stream().anyMatch(set -> set.stream()
                                .anyMatch(h -> h.is(PrimitiveCraft.id((String) id)))),
                        key.identifier() + " has primitivecraft:" + id);
            }
        }

        TagKey<Biome> country = TagKey.create(Registries.BIOME, PrimitiveCraft.id("snow_country"));
        // Only two of the four biomes above are checked against the tag.
        ctx.assertTrue(biomes.getOrThrow(Biomes.SNOWY_PLAINS).is(country)
                && biomes.getOrThrow(Biomes.FROZEN_RIVER).is(country),
                "#primitivecraft:snow_country holds the snow biomes");

        // The preset is looked up under the normal key, so the test only passes when that preset's
        // overworld uses IceAgeBiomeSource.
        Holder.Reference<WorldPreset> preset = ctx.getLevel().registryAccess()
                .lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.NORMAL);
        WorldPreset value = preset.value();
        Optional<LevelStem> stem = value.overworld();
        // assertTrue throws when false, so stem.get() below only runs when an overworld is
        // present.
        ctx.assertTrue(stem.isPresent(), "the Ice Age preset has an overworld");
        if (!(stem.get().generator().getBiomeSource() instanceof IceAgeBiomeSource ice)) {
            throw ctx.assertionException("the normal preset is not the Ice Age");
        }
        // Passes when at least one rule of the biome source satisfies SnowCaptureCommand.mine.
        ctx.assertTrue(ice.rules().stream().anyMatch(SnowCaptureCommand::mine),
                "the snowy plains -> snowy taiga valley rule is in the preset");

        Identifier file = PrimitiveCraft.id("surface_life/snow.json");
        Optional<Resource> resource = ctx.getLevel().getServer().getResourceManager().getResource(file);
        ctx.assertTrue(resource.isPresent(), "data/primitivecraft/surface_life/snow.json is in the data pack");
        JsonObject root;
        // Any read or parse error, or a root that is not an object, turns into a single assertion
        // failure that names the exception.
        try (Reader reader = resource.get().openAsReader()) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw ctx.assertionException("snow.json does not parse: " + e);
        }
        int entries = 0;
        Set<String> tiers = Set.of("sky", "ground", "big");
        // Each entry must name a registered entity type, one of the three tiers, and a biome or
        // biome tag that exists in the registry.
        for (JsonElement el : root.getAsJsonArray("entries")) {
            JsonObject e = el.getAsJsonObject();
            String entity = e.get("entity").getAsString();
            ctx.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.parse(entity)),
                    "snow.json: unknown creature " + entity);
            ctx.assertTrue(tiers.contains(e.get("tier").getAsString()), "snow.json: tier of " + entity);
            String where = e.get("biomes").getAsString();
            // A leading # marks a tag. The registry only returns a named set for a tag that is
            // defined, so an unknown tag fails.
            if (where.startsWith("#")) {
                ctx.assertTrue(biomes.get(TagKey.create(Registries.BIOME,
                        Identifier.parse(where.substring(1)))).isPresent(),
                        "snow.json: unknown biome tag " + where);
            } else {
                ctx.assertTrue(biomes.get(ResourceKey.create(Registries.BIOME,
                        Identifier.parse(where))).isPresent(), "snow.json: unknown biome " + where);
            }
            JsonArray group = e.getAsJsonArray("group");
            // The group must hold exactly two numbers, with a minimum of at least 1 and no larger
            // than the maximum. For example, [2, 4] passes, while [0, 3] and [5, 2] fail.
            ctx.assertTrue(group.size() == 2 && group.get(0).getAsInt() >= 1
                    && group.get(0).getAsInt() <= group.get(1).getAsInt(), "snow.json: group of " + entity);
            ctx.assertTrue(e.get("weight").getAsInt() > 0, "snow.json: weight of " + entity);
            entries++;
        }
        // Fewer than ten entries fails even when every entry is valid.
        ctx.assertTrue(entries >= 10, "snow.json lists the snow fauna: " + entries);
        ctx.succeed();
    }

    /**
     * Private so the class, which only holds static test code, is never instantiated.
     */
    private SnowGameTests() {
    }
}
