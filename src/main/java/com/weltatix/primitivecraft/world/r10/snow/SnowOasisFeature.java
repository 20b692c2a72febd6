/*
 * Builds a warm meadow inside snow country, leaving the world untouched until the site passes
 * every check: no structure within reach, both reach corners loaded, a dry and roughly level
 * centre, and pool candidates that fit. It then maps pool water and rim columns into two maps
 * keyed by packed x and z. A terrain pass re-dresses the ground inside a wobbly radius, banks snow
 * just outside it, and records each dressed column in a lawn list. Later passes carve rims and
 * pools, then read that lawn list to place vents, plants and animals, so the passes must run in
 * this order.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.tundra.TundraGen;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A warm oasis in the snow: a blob of living meadow holding one or more
 * travertine-rimmed pools over sinter, steam vents in some pools and on the
 * lawn, plants chosen by ground and wetness, and a few resident animals.
 * Around the blob the snow is banked deeper the further out it lies.
 */
public class SnowOasisFeature extends Feature<SnowGen.Config> {
    public SnowOasisFeature(Codec<SnowGen.Config> c) {
        super(c);
    }

    /**
     * One entry of the animal table. The id is parsed as a registry identifier, a group has
     * between min and max animals inclusive, and weight is the entry's share of the draw.
     */
    record Resident(String id, int min, int max, int weight) {}

    /**
     * The weights sum to 14, so a draw of 0 to 2 picks the first entry, 3 to 6 the second, and 12
     * to 13 the last.
     */
    static final List<Resident> RESIDENTS = List.of(
            new Resident("primitivecraft:musk_ox", 2, 4, 3),
            new Resident("primitivecraft:snow_grouse", 3, 5, 4),
            new Resident("minecraft:rabbit", 2, 3, 3),
            new Resident("minecraft:fox", 1, 2, 2),
            new Resident("primitivecraft:lemming", 2, 4, 2));

    /**
     * One pool: its centre column, its water radius in blocks, the soil height at its centre,
     * which becomes the water surface, and whether it gets a bubble-column vent.
     */
    private record Pool(int x, int z, double r, int level, boolean vent) {}

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> ctx) {
        // When the oases toggle is off this returns false before anything is timed or placed.
        if (!ModR10Snow.on(ModR10Snow.OASES)) return false;
        long t = System.nanoTime();
        boolean jewel = ctx.config().kind().equals("valley");
        // chunkCentre is given 1 for the valley kind and 3 for every other kind.
        BlockPos c = SnowGen.chunkCentre(ctx.origin(),
                ctx.random(), jewel ? 1 : 3);
        boolean placed = oasis(ctx.level(), ctx.random(), c, ctx.config());
        // The time is recorded under a key built from the config kind, whether or not an oasis was
        // placed.
        SnowGen.time("snow_oasis_" + ctx.config().kind(), System.nanoTime() - t);
        return placed;
    }

    public static boolean oasis(WorldGenLevel level, RandomSource random,
                                BlockPos c, SnowGen.Config cfg) {
        boolean jewel = cfg.kind().equals("valley");
        // The sampled radius is capped at 19, so the reach square extends at most 22 blocks from
        // the centre.
        int radius = Math.min(cfg.sample(random), 19);
        int reach = radius + 3;
        if (SnowGen.nearStructure(level, c.getX(), c.getZ(), reach)
                || !SnowGen.inReach(level, c.getX() - reach, c.getZ() - reach)
                || !SnowGen.inReach(level, c.getX() + reach, c.getZ() + reach)) {
            return false;
        }
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int base = SnowGen.soil(level, c.getX(), c.getZ());
        // The centre column must lie more than 12 blocks above the world floor, have no fluid just
        // above it, and pass SnowGen.ground.
        if (base <= level.getMinY() + 12 || !level.getFluidState(p.set(c.getX(),
                base + 1, c.getZ())).isEmpty() || !SnowGen.ground(level.getBlockState(p.set(
                c.getX(), base, c.getZ())))) {
            return false;
        }
        // Twelve probes, one every 30 degrees at 0.8 of the radius, reject the site if any soil
        // height differs from base by more than 6 or has fluid at or above it. With radius 10 the
        // probes sit 8 blocks out, for example at (+8, 0) and (+7, +4).
        for (int k = 0; k < 12; k++) {
            double ang = k * Math.PI / 6;
            int x = c.getX() + (int) Math.round(Math.cos(ang) * radius * 0.8);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * radius * 0.8);
            int s = SnowGen.soil(level, x, z);
            if (Math.abs(s - base) > 6 || !level.getFluidState(p.set(x, s + 1, z)).isEmpty()
                    || !level.getFluidState(p.set(x, s, z)).isEmpty()) return false;
        }
        // These are random phases for the three-lobe and five-lobe wobble of the meadow's edge.
        double a1 = random.nextDouble() * Math.PI * 2,
                a2 = random.nextDouble() * Math.PI * 2;
        long seed = level.getSeed();

        // The pools: five to eight in a valley, two or three elsewhere.
        List<Pool> pools = new ArrayList<>();
        int want = jewel ? 5 + random.nextInt(4) : 2 + random.nextInt(2);
        // At most 60 tries are made to reach the wanted count. A try is dropped if it crowds an
        // earlier pool or if its centre soil differs from base by more than 4, so ending with
        // fewer pools than wanted is normal.
        for (int k = 0; k < 60 && pools.size() < want; k++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // Valley pools reach out to 0.62 of the radius with a water radius of 1.3 to 3.2.
            // Other pools stay within half the radius with a water radius of 1.3 to 2.6.
            double dist = random.nextDouble() * radius * (jewel ? 0.62 : 0.5);
            int x = c.getX() + (int) Math.round(Math.cos(ang) * dist);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * dist);
            double r = 1.3 + random.nextDouble() * (jewel ? 1.9 : 1.3);
            boolean apart = true;
            for (Pool q : pools) {
                // The gap between pool edges must exceed 2.2 blocks, so two pools of radius 2 need
                // centres more than 6.2 apart.
                apart &= Math.hypot(q.x - x, q.z - z) > q.r + r + 2.2;
            }
            if (!apart) continue;
            int s = SnowGen.soil(level, x, z);
            if (Math.abs(s - base) <= 4) {
                // the first pool always vents; in a valley others do one time in three
                boolean vent = pools.isEmpty() || jewel && random.nextInt(3) == 0;
                pools.add(new Pool(x, z, r, s, vent));
            }
        }
        // Nothing has been written to the world yet, so giving up here leaves the site untouched.
        if (pools.isEmpty()) return false;

        // The water and its rim, decided once before the terrain pass.
        Map<Long, Integer> water = new HashMap<>(), rim = new HashMap<>();
        // Water takes priority over rim. A column inside any pool's radius is mapped to that pool
        // and removed from the rim, while a rim column keeps the first pool that claimed it. Keys
        // pack x and z with y fixed at 0.
        for (int i = 0; i < pools.size(); i++) {
            Pool q = pools.get(i);
            // The scan square must cover the rim band out to r + 1.25. For example, r = 2.0 gives
            // rr = 4, a 9 by 9 square.
            int rr = (int) Math.ceil(q.r + 1.3);
            for (int dx = -rr; dx <= rr; dx++) for (int dz = -rr; dz <= rr; dz++) {
                double d = Math.hypot(dx, dz);
                long key = BlockPos.asLong(q.x + dx, 0, q.z + dz);
                if (d <= q.r) {
                    water.put(key, i);
                    rim.remove(key);
                } else if (d <= q.r + 1.25 && !water.containsKey(key)) {
                    rim.putIfAbsent(key, i);
                }
            }
        }

        BlockState travertine = ModWorld.TRAVERTINE.get().defaultBlockState();

        // The meadow: living cover inside the wobbly blob, banked snow just
        // outside it, and the odd travertine patch near the middle.
        List<long[]> lawn = new ArrayList<>();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double ang = Math.atan2(dz, dx);
                // The two sine terms swing the edge radius between 0.81 and 1.19 times the radius.
                double rr = radius * (1 + 0.12 * Math.sin(3 * ang + a1)
                        + 0.07 * Math.sin(5 * ang + a2));
                double d = Math.hypot(dx, dz) / rr;
                int x = c.getX() + dx, z = c.getZ() + dz;
                // Columns more than 3 blocks past the wobbled edge are skipped. With radius 12 the
                // snow band ends at d = 1.25.
                if (d > 1.0 + 3.0 / radius) continue;
                int s = SnowGen.soil(level, x, z);
                // Columns whose soil lies more than 7 blocks from base are left alone, whether
                // inside or outside the blob.
                if (Math.abs(s - base) > 7) continue;
                BlockState top = level.getBlockState(p.set(x, s, z));
                if (d > 1.0) {
                    // outside the blob: snow grows deeper the further out
                    if (SnowGen.ground(top) && SnowGen.depth(level, x, s, z) > 2) {
                        // The snow depth gains one layer for every three blocks past the edge.
                        // With radius 12 and d = 1.25 that is 1 + round(1.0) = 2.
                        SnowGen.setSnow(level, x, s, z,
                                1 + (int) Math.round((d - 1.0) * radius / 3.0), false);
                    }
                    continue;
                }
                // inside the blob: clear above and re-dress the top block
                long key = BlockPos.asLong(x, 0, z);
                boolean rock = top.is(BlockTags.BASE_STONE_OVERWORLD)
                        || top.is(Blocks.SNOW_BLOCK) || top.is(Blocks.POWDER_SNOW);
                // Only ground, ice or rock tops are cleared and re-dressed. Any other top is
                // skipped before clearAbove runs.
                if (!(SnowGen.ground(top) || top.is(Blocks.ICE) || rock)) continue;
                SnowGen.clearAbove(level, x, s, z, true);
                // Water and rim columns are cleared here but dressed by the later rim and pool
                // passes, and they never join the lawn.
                if (water.containsKey(key) || rim.containsKey(key)) continue;
                // wet ends up as the distance from this column to the nearest pool edge. It later
                // picks both the cover and the plant table.
                double wet = 99;
                for (Pool q : pools) {
                    wet = Math.min(wet, Math.hypot(q.x - x, q.z - z) - q.r);
                }
                // The scree value, sampled at tripled coordinates, chooses the cover through
                // thresholds. Wet ground within 2.5 blocks of water leans toward mud and moss.
                double n = SnowGen.scree(seed, x * 3, z * 3);
                BlockState cover;
                if (top.is(Blocks.ICE)) {
                    cover = Blocks.MUD.defaultBlockState();
                } else if (rock) {
                    cover = n < 0.45 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : n < 0.6 ? Blocks.COARSE_DIRT.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                } else if (wet < 2.5) {
                    cover = n < 0.38 ? Blocks.MUD.defaultBlockState()
                            : n < 0.7 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                } else {
                    cover = n < 0.24 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : n < 0.32 ? Blocks.PODZOL.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                }
                // SNOWY is turned off so that the new grass or podzol does not keep its snowy
                // look.
                if (cover.hasProperty(BlockStateProperties.SNOWY)) {
                    cover = cover.setValue(BlockStateProperties.SNOWY, false);
                }
                level.setBlock(p.set(x, s, z), cover, 2);
                // The hash of x, z and the seed offset by 47 turns about one column in nine within
                // 0.85 of the edge to travertine, the same for a given world seed, but only when
                // the block below renders solid. The column still joins the lawn.
                if (d < 0.85 && Math.floorMod(TundraGen.hash(x, z, seed + 47), 9) == 0
                        && level.getBlockState(p.set(x, s - 1, z)).isSolidRender()) {
                    level.setBlock(p, travertine, 2);
                }
                // Each lawn entry holds x, z, the soil height and wet times ten, truncated. For
                // example, a wet of 2.57 is stored as 25.
                lawn.add(new long[]{x, z, s, (long) (wet * 10)});
            }
        }

        // Travertine rims, then the pools over sinter, with a vent under a
        // bubble column at the centre of a venting pool.
        BlockState sinter = ModR10Snow.SINTER.get().defaultBlockState();
        BlockState vent = ModDepths.STEAM_VENT.get().defaultBlockState();
        BlockState bubbles = Blocks.BUBBLE_COLUMN.defaultBlockState()
                .setValue(BubbleColumnBlock.DRAG_DOWN, false);
        for (var e : rim.entrySet()) {
            int x = BlockPos.getX(e.getKey()), z = BlockPos.getZ(e.getKey());
            int lvl = pools.get(e.getValue()).level;
            int s = SnowGen.soil(level, x, z);
            SnowGen.clearAbove(level, x, s, z, true);
            // The loop runs from two below the lower of soil and pool level up to the pool level.
            // Solid blocks below the soil are kept except at the pool level, and every other block
            // becomes travertine. For s = 64 and lvl = 62, y 60 and 61 stay if solid and y 62 is
            // set.
            for (int y = Math.min(s, lvl) - 2; y <= lvl; y++) {
                BlockState at = level.getBlockState(p.set(x, y, z));
                if (y < s && at.isSolidRender() && y != lvl) continue;
                level.setBlock(p, travertine, 2);
            }
            // Soil above the pool level is removed so the rim stands level with the water surface.
            for (int y = lvl + 1; y <= s; y++) {
                level.setBlock(p.set(x, y, z), Blocks.AIR.defaultBlockState(), 2);
            }
        }
        for (var e : water.entrySet()) {
            int x = BlockPos.getX(e.getKey()), z = BlockPos.getZ(e.getKey());
            Pool q = pools.get(e.getValue());
            double d = Math.hypot(x - q.x, z - q.z) / q.r;
            // Water within 0.55 of the pool radius is two blocks deep and the rest is one.
            int depth = d < 0.55 ? 2 : 1;
            // Eight blocks above the surface are cleared so banked snow or terrain cannot roof the
            // pool.
            for (int y = q.level + 8; y > q.level; y--) {
                if (!level.getBlockState(p.set(x, y, z)).isAir()) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }
            // Only the exact centre of a venting pool gets bubbles and a vent. Being at distance
            // 0, that column is always two deep.
            boolean ventHere = q.vent && x == q.x && z == q.z;
            for (int k = 0; k < depth; k++) {
                level.setBlock(p.set(x, q.level - k, z),
                        ventHere ? bubbles : Blocks.WATER.defaultBlockState(), 2);
            }
            // Sinter, or the vent, floors the water, with one travertine layer beneath it.
            level.setBlock(p.set(x, q.level - depth, z), ventHere ? vent : sinter, 2);
            level.setBlock(p.set(x, q.level - depth - 1, z), travertine, 2);
        }

        // Vents on drier lawn near the middle, ringed by coarse dirt or gravel.
        int vents = jewel ? 3 + random.nextInt(3) : 1 + random.nextInt(2);
        // At most 40 random lawn draws are made. A draw is skipped if its stored wet is under 15
        // (wet under 1.5), if it lies beyond 0.65 of the radius, or if the block above it isn't
        // air.
        for (int k = 0; k < 40 && vents > 0 && !lawn.isEmpty(); k++) {
            long[] l = lawn.get(random.nextInt(lawn.size()));
            if (l[3] < 15 || Math.hypot(l[0] - c.getX(), l[1] - c.getZ()) > radius * 0.65) continue;
            int x = (int) l[0], z = (int) l[1], s = (int) l[2];
            if (!level.getBlockState(p.set(x, s + 1, z)).isAir()) continue;
            level.setBlock(p.set(x, s, z), vent, 2);
            // Grass, moss or podzol in the four side neighbours becomes coarse dirt or gravel,
            // chosen by a coin flip each.
            for (var dir : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                BlockState at = level.getBlockState(p.set(x + dir.getStepX(),
                        s, z + dir.getStepZ()));
                if (at.is(Blocks.GRASS_BLOCK) || at.is(Blocks.MOSS_BLOCK)
                        || at.is(Blocks.PODZOL)) {
                    level.setBlock(p, random.nextBoolean()
                            ? Blocks.COARSE_DIRT.defaultBlockState()
                            : Blocks.GRAVEL.defaultBlockState(), 2);
                }
            }
            vents--;
        }

        // The plants: a few shrubs on drier lawn, else a plant picked by the
        // ground block and how near the water it is.
        int shrubs = jewel ? 4 + random.nextInt(5) : 1 + random.nextInt(3);
        for (long[] l : lawn) {
            int x = (int) l[0], z = (int) l[1], s = (int) l[2];
            double wet = l[3] / 10.0;
            BlockState top = level.getBlockState(p.set(x, s, z));
            // Columns with anything above them, or topped by a vent from the previous pass, get no
            // plant.
            if (!level.getBlockState(p.set(x, s + 1, z)).isAir()
                    || top.is(vent.getBlock())) continue;
            // A shrub is tried only on lawn more than 2.5 blocks from water, at odds of 1 in 10 in
            // a valley or 1 in 14 elsewhere. The budget drops only when SnowScrubFeature.shrub
            // reports success, and a failed shrub falls through to the plant tables.
            if (shrubs > 0 && wet > 2.5 && random.nextInt(jewel ? 10 : 14) == 0
                    && SnowScrubFeature.shrub(level, random, x, s, z,
                    random.nextInt(3) > 0)) {
                shrubs--;
                continue;
            }
            // f picks a plant by cumulative thresholds, and any leftover share places nothing. On
            // moss, for example, that is 30% carpet, 12% sedge and 58% bare.
            float f = random.nextFloat();
            BlockState plant = null;
            if (top.is(Blocks.MOSS_BLOCK)) {
                plant = f < 0.3 ? Blocks.MOSS_CARPET.defaultBlockState()
                        : f < 0.42 ? ModWorld.SEDGE.get().defaultBlockState() : null;
            } else if (top.is(Blocks.MUD)) {
                plant = f < 0.35 ? ModWorld.SEDGE.get().defaultBlockState()
                        : f < 0.5 ? ModWorld.COTTONGRASS.get().defaultBlockState() : null;
            } else if (wet < 3.0) {
                plant = f < 0.3 ? ModWorld.SEDGE.get().defaultBlockState()
                        : f < 0.42 ? ModWorld.COTTONGRASS.get().defaultBlockState()
                        : f < 0.52 ? Blocks.FERN.defaultBlockState() : null;
            } else {
                // Dry lawn gets 16% short grass, 9% fern, 5% fireweed, 6% dwarf willow, 5%
                // cloudberry, 3% sweet berry, and 56% nothing. Both bushes start at age 2 or 3.
                plant = f < 0.16 ? Blocks.SHORT_GRASS.defaultBlockState()
                        : f < 0.25 ? Blocks.FERN.defaultBlockState()
                        : f < 0.3 ? ModWorld.FIREWEED.get().defaultBlockState()
                        : f < 0.36 ? ModWorld.DWARF_WILLOW.get().defaultBlockState()
                        : f < 0.41 ? ModWorld.CLOUDBERRY_BUSH.get().defaultBlockState()
                            .setValue(SweetBerryBushBlock.AGE, 2 + random.nextInt(2))
                        : f < 0.44 ? Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                            .setValue(SweetBerryBushBlock.AGE, 2 + random.nextInt(2)) : null;
            }
            // canSurvive is checked at the block above, so a plant that can't stand on its ground
            // block is dropped.
            if (plant != null
                    && plant.canSurvive(level, p.set(x, s + 1, z))) {
                level.setBlock(p, plant, 2);
            }
        }

        // The animals: two or three groups in a valley, one elsewhere, all
        // spawned on the lawn.
        if (ModR10Snow.on(ModR10Snow.RESIDENTS)) {
            // A valley gets two or three groups and any other kind gets one, each drawn
            // independently from the table.
            int groups = jewel ? 2 + random.nextInt(2) : 1;
            for (int g = 0; g < groups; g++) residents(level, random, lawn);
        }
        return true;
    }

    static void residents(WorldGenLevel level, RandomSource random, List<long[]> lawn) {
        // Without lawn there is nowhere to stand, so no draw is made.
        if (lawn.isEmpty()) return;
        int total = RESIDENTS.stream().mapToInt(Resident::weight).sum();
        int pick = random.nextInt(total);
        // The first entry is only a default. Since pick is below the total weight, the loop always
        // settles on an entry.
        Resident kind = RESIDENTS.get(0);
        for (Resident r : RESIDENTS) {
            if ((pick -= r.weight()) < 0) {
                kind = r;
                break;
            }
        }
        // An id missing from the entity registry makes the whole group spawn nothing.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(
                Identifier.parse(kind.id())).orElse(null);
        if (type == null) return;
        // The count is uniform over min to max inclusive. For the grouse entry, 3 + nextInt(3)
        // gives 3 to 5.
        int count = kind.min() + random.nextInt(kind.max() - kind.min() + 1);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The draw limit is six times the animals still to place, so it shrinks each time one
        // lands. Failed spots and non-mob types use up draws without lowering count.
        for (int k = 0; k < count * 6 && count > 0; k++) {
            long[] l = lawn.get(random.nextInt(lawn.size()));
            int x = (int) l[0], z = (int) l[1], s = (int) l[2];
            // The spot needs a sturdy top face to stand on, no collision at the feet and air at
            // head height.
            if (!level.getBlockState(p.set(x, s, z)).isFaceSturdy(level, p,
                    net.minecraft.core.Direction.UP)
                    || !level.getBlockState(p.set(x, s + 1, z)).getCollisionShape(level, p).isEmpty()
                    || !level.getBlockState(p.set(x, s + 2, z)).isAir()) continue;
            Entity e = type.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            if (e instanceof Mob mob) {
                // The mob is centred on the block, standing on its top, with a random yaw.
                mob.snapTo(x + 0.5, s + 1, z + 0.5, random.nextFloat() * 360, 0);
                // If finalizeSpawn throws, the failure is logged and the mob is still added to the
                // level.
                try {
                    mob.finalizeSpawn(level,
                            level.getCurrentDifficultyAt(p.set(x, s + 1, z)),
                            EntitySpawnReason.CHUNK_GENERATION, null);
                } catch (RuntimeException ex) {
                    PrimitiveCraft.LOGGER.warn("snow oasis: {} could not finish spawning: {}",
                            kind.id(), ex.toString());
                }
                level.addFreshEntityWithPassengers(mob);
                count--;
            }
        }
    }

}
