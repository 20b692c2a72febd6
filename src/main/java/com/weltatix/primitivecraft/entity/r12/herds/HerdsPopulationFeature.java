package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Per-chunk world-generation feature that populates a chunk with either a carcass scene
 * (a carcass with scavengers around it) or a herd column drawn from {@link HerdsTable},
 * only on ground whose biome is in {@link HerdsTags#POPULATION}. Chances come from
 * {@link HerdsConfig}.
 */
public class HerdsPopulationFeature extends Feature<NoneFeatureConfiguration> {

    /** Forces the feature on or off; null reads the config flag ({@link HerdsConfig#POPULATION}). */
    public static volatile @Nullable Boolean override;

    public HerdsPopulationFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        Boolean forced = override;
        // A non-null override wins over the config flag in both directions: true enables the
        // feature even when the config has it off.
        if (forced != null ? !forced : !HerdsConfig.on(HerdsConfig.POPULATION)) return false;

        WorldGenLevel level = ctx.level();
        if (!level.getLevel().getGameRules().get(GameRules.SPAWN_MOBS)) return false;
        RandomSource random = ctx.random();
        // Masking with ~0xF rounds down to the chunk's minimum corner, also for negative
        // coordinates: -5 becomes -16, 21 becomes 16.
        int x0 = ctx.origin().getX() & ~0xF;
        int z0 = ctx.origin().getZ() & ~0xF;

        BlockPos centre = ground(level, x0 + 8, z0 + 8);
        if (centre == null || !level.getBiome(centre).is(HerdsTags.POPULATION)) return false;

        // One roll serves both outcomes: below the carcass chance gives a carcass scene, the next
        // HERD_CHANCE-wide band gives a herd, anything above gives nothing. With 0.1 and 0.3,
        // rolls under 0.1 are carcasses and 0.1 to 0.4 are herds.
        double roll = random.nextDouble();
        double carcass = HerdsConfig.num(HerdsConfig.CARCASS_CHANCE);
        if (roll < carcass) {
            return placeCarcassScene(level, centre, random) != null;
        }
        if (roll < carcass + HerdsConfig.num(HerdsConfig.HERD_CHANCE)) {
            return placeHerd(level, centre, random, null) > 0;
        }
        return false;
    }

    /** The dry surface spot at (x, z) with a sturdy floor and free space, or null. */
    static @Nullable BlockPos ground(WorldGenLevel level, int x, int z) {
        // The heightmap gives the first free block above the surface, so the floor checked is the
        // block below it.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos p = new BlockPos(x, y, z);
        if (!level.getFluidState(p.below()).isEmpty() || !level.getFluidState(p).isEmpty()) return null;
        if (!level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) return null;
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty() ? p : null;
    }

    /**
     * Spawns a column of one table entry at {@code centre} (same-chunk slots), plus
     * possibly a small predator column at a chunk corner. Passing {@code only} skips the
     * weighted draw and the predators.
     */
    public static int placeHerd(WorldGenLevel level, BlockPos centre, RandomSource random,
            HerdsTable.@Nullable Entry only) {
        Holder<Biome> biome = level.getBiome(centre);
        List<HerdsTable.Entry> table = HerdsTable.snapshot();
        // A caller-supplied entry bypasses the biome-weighted draw and the big-prey filter
        // entirely.
        HerdsTable.Entry entry = only != null ? only
                : HerdsTable.pick(table, biome,
                        e -> "big".equals(e.tier()) && HerdsTags.is(e.type(), HerdsTags.PREY), random);
        if (entry == null) return 0;

        double heading = random.nextDouble() * Math.PI * 2.0;
        int placed = column(level, centre, heading, entry.type(), entry.count(random), random);
        // Predators are only considered when the column placed at least one mob and the call was
        // not forced to one entry.
        if (placed > 0 && only == null && random.nextDouble() < HerdsConfig.num(HerdsConfig.PREDATOR_CHANCE)) {
            HerdsTable.Entry hunters = HerdsTable.pick(table, biome,
                    e -> "big".equals(e.tier()) && HerdsTags.is(e.type(), HerdsTags.SHADOWERS), random);
            if (hunters != null) {
                // The predators gather at the chunk corner opposite the column's heading.
                int x0 = centre.getX() & ~0xF;
                int z0 = centre.getZ() & ~0xF;
                // Positive cosine means the column faces +x, so predators sit on the low-x side;
                // offsets 1 and 14 keep them one block inside the chunk.
                int cx = Math.cos(heading) > 0 ? x0 + 1 : x0 + 14;
                int cz = Math.sin(heading) > 0 ? z0 + 1 : z0 + 14;
                BlockPos corner = ground(level, cx, cz);
                // The predator group is capped at four whatever the entry's count.
                if (corner != null) column(level, corner, heading, hunters.type(), Math.min(4, hunters.count(random)), random);
            }
        }
        return placed;
    }

    /** One column's mobs, fanned two-abreast along the heading, each finalizeSpawn'd. */
    static int column(WorldGenLevel level, BlockPos head, double heading, EntityType<?> type,
            int count, RandomSource random) {
        // Clamping is to the head's own chunk so generation never writes into neighbouring chunks.
        int x0 = head.getX() & ~0xF;
        int z0 = head.getZ() & ~0xF;
        double dx = Math.cos(heading), dz = Math.sin(heading);
        double spacing = Math.max(2.5, type.getWidth() * 1.8);
        // Fan the column around its head, two-abreast at a mob-sized spacing; positions
        // are clamped into the chunk.
        double startBack = -spacing * (count / 4.0);
        SpawnGroupData group = null;
        int placed = 0;
        for (int i = 0; i < count; i++) {
            // Integer division pairs the mobs: i = 0 and 1 share a row, 2 and 3 the next.
            double back = startBack + spacing * (i / 2);
            double side = (i % 2 == 0 ? 0.7 : -0.7) * spacing;
            int x = Mth.clamp(Mth.floor(head.getX() + 0.5 - dx * back - dz * side), x0 + 1, x0 + 14);
            int z = Mth.clamp(Mth.floor(head.getZ() + 0.5 - dz * back + dx * side), z0 + 1, z0 + 14);
            BlockPos at = ground(level, x, z);
            // A spot without dry, sturdy ground is skipped, so fewer than count mobs may be
            // placed.
            if (at == null) continue;
            Entity entity = type.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            // A type that does not create a Mob ends the whole column, since every later create
            // would fail the same way.
            if (!(entity instanceof Mob mob)) { if (entity != null) entity.discard(); return placed; }
            mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, (float) Math.toDegrees(heading) - 90f, 0f);
            // The group data from each finalizeSpawn is passed to the next, so the column shares
            // one spawn group.
            group = mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
                    EntitySpawnReason.CHUNK_GENERATION, group);
            level.addFreshEntityWithPassengers(mob);
            placed++;
        }
        return placed;
    }

    /**
     * Places a {@link HerdsCarcass} at {@code centre} with two to four scavengers spread
     * in a ring around it; returns the carcass, or null if it could not be created.
     */
    public static @Nullable HerdsCarcass placeCarcassScene(WorldGenLevel level, BlockPos centre, RandomSource random) {
        HerdsCarcass carcass = ModR12Herds.CARCASS.get().create(
                level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (carcass == null) return null;
        // Occasionally a mammoth carcass; otherwise a size near normal.
        boolean mammoth = random.nextFloat() < 0.18f;
        float scale = mammoth ? 2.2f : 0.8f + random.nextFloat() * 0.4f;
        carcass.setup(scale, mammoth, HerdsCarcass.defaultLoot(scale, mammoth, random));
        carcass.snapTo(centre.getX() + 0.5, centre.getY(), centre.getZ() + 0.5, random.nextFloat() * 360f, 0f);
        level.addFreshEntity(carcass);

        // Cave hyenas on the mammoth steppe, dire wolves elsewhere.
        boolean steppe = level.getBiome(centre).is(ModWorld.IS_MAMMOTH_STEPPE);
        EntityType<?> scavenger = steppe ? ModBeasts.CAVE_HYENA.get() : ModHerds.DIRE_WOLF.get();
        int n = 2 + random.nextInt(3);
        double a0 = random.nextDouble() * Math.PI * 2.0;
        int x0 = centre.getX() & ~0xF;
        int z0 = centre.getZ() & ~0xF;
        for (int i = 0; i < n; i++) {
            double a = a0 + i * (Math.PI * 2.0 / n);
            // The ring radius grows with the carcass scale so scavengers stand clear of larger
            // bodies; a mammoth puts them 4.7 to 6.7 blocks out before clamping.
            double r = 2.5 + scale + random.nextDouble() * 2.0;
            int x = Mth.clamp(Mth.floor(centre.getX() + 0.5 + Math.cos(a) * r), x0 + 1, x0 + 14);
            int z = Mth.clamp(Mth.floor(centre.getZ() + 0.5 + Math.sin(a) * r), z0 + 1, z0 + 14);
            BlockPos at = ground(level, x, z);
            if (at == null) continue;
            Entity e = scavenger.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            if (!(e instanceof Mob mob)) continue;
            mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, (float) Math.toDegrees(a) + 90f, 0f);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.CHUNK_GENERATION, null);
            // Scavengers are always spawned as adults, with age set to zero after finalizeSpawn.
            if (mob instanceof AgeableMob young) young.setAge(0);
            level.addFreshEntityWithPassengers(mob);
        }
        return carcass;
    }
}
