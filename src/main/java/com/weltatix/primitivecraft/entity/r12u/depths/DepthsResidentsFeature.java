package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.GiantVampireBat;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * Settles the Depths' residents around a habitat: each member is resolved by id, so a
 * member whose mob is absent from the running stack is simply skipped. Habitats:
 *  - <b>roost</b>: open air below the origin; props and carpet go on the floor beneath.
 *  - <b>lair</b>: open floor around the origin, marked with kill_remains; members are tagged.
 *  - <b>pool</b>: enough water cells around the origin.
 *  - <b>ledge</b>: a sheer drop beside the origin.
 *  - <b>mat</b>: near a block of the {@code near} tag, when one is given.
 * Members spawn where their {@link Where} allows and are marked persistent.
 */
public class DepthsResidentsFeature extends Feature<DepthsResidentsFeature.Config> {

    /** Running count of members placed. */
    public static final AtomicInteger PLACED = new AtomicInteger();

    public static final int POOL_CELLS = 8;

    public enum Habitat implements StringRepresentable {
        ROOST("roost"), LAIR("lair"), POOL("pool"), MAT("mat"), LEDGE("ledge");

        public static final Codec<Habitat> CODEC = StringRepresentable.fromEnum(Habitat::values);
        private final String name;

        Habitat(String name) { this.name = name; }

        @Override
        public String getSerializedName() { return name; }
    }

    public enum Where implements StringRepresentable {
        FLOOR("floor"), CEILING("ceiling"), AIR("air"), WATER("water"),
        /** A water cell with a sturdy floor beneath it. */
        BED("bed"),
        /**
         * A floor cell beside a drop; an oilbird nest is set there and the mob is seated
         * on it.
         */
        NEST("nest"),
        /** A floor cell within a taller band around the origin, falling back to {@link #AIR}. */
        PERCH("perch");

        public static final Codec<Where> CODEC = StringRepresentable.fromEnum(Where::values);
        private final String name;

        Where(String name) { this.name = name; }

        @Override
        public String getSerializedName() { return name; }
    }

    public record Member(Identifier entity, IntProvider count, Where where) {
        public static final Codec<Member> CODEC = RecordCodecBuilder.create(i -> i
                .group(Identifier.CODEC.fieldOf("entity").forGetter(Member::entity),
                        IntProviders.codec(0, 16).fieldOf("count").forGetter(Member::count),
                        Where.CODEC.optionalFieldOf("where", Where.FLOOR).forGetter(Member::where))
                .apply(i, Member::new));
    }

    /**
     * Optional {@code prop} blocks set on the floor around the settlement and a
     * {@code carpet} strewn over it; either is skipped when the named block is not
     * registered.
     */
    public record Config(Habitat habitat, List<Member> members, int radius,
            Optional<Identifier> prop, IntProvider props,
            Optional<TagKey<Block>> near, Optional<TagKey<Biome>> biomes,
            Optional<Identifier> carpet, IntProvider carpets) implements FeatureConfiguration {

        /** A config without a carpet. */
        public Config(Habitat habitat, List<Member> members, int radius,
                Optional<Identifier> prop, IntProvider props,
                Optional<TagKey<Block>> near, Optional<TagKey<Biome>> biomes) {
            this(habitat, members, radius, prop, props, near, biomes,
                    Optional.empty(), ConstantInt.of(0));
        }

        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Habitat.CODEC.fieldOf("habitat").forGetter(Config::habitat),
                Member.CODEC.listOf().fieldOf("members").forGetter(Config::members),
                Codec.intRange(2, 12).optionalFieldOf("radius", 6).forGetter(Config::radius),
                Identifier.CODEC.optionalFieldOf("prop").forGetter(Config::prop),
                IntProviders.codec(0, 32).optionalFieldOf("props", ConstantInt.of(0)).forGetter(Config::props),
                TagKey.hashedCodec(Registries.BLOCK).optionalFieldOf("near").forGetter(Config::near),
                TagKey.hashedCodec(Registries.BIOME).optionalFieldOf("biomes").forGetter(Config::biomes),
                Identifier.CODEC.optionalFieldOf("carpet").forGetter(Config::carpet),
                IntProviders.codec(0, 32).optionalFieldOf("carpets", ConstantInt.of(0)).forGetter(Config::carpets)
        ).apply(i, Config::new));

        boolean allows(WorldGenLevel level, BlockPos p) {
            // Any one of three conditions admits a position: no biome filter is configured, a
            // depths override is active, or the biome at the position matches the tag.
            return biomes.isEmpty()
                    || DepthsLife.depthsOverride != null
                    || level.getBiome(p).is(biomes.get());
        }
    }

    public DepthsResidentsFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        // A disabled residents switch places nothing and reports the feature as not placed.
        if (!R12uDepthsConfig.enabled("residents")) return false;
        // The feature counts as placed only when at least one member actually spawned; props,
        // carpet and remains alone do not count.
        return place(ctx.level(), ctx.origin(), ctx.random(), ctx.config()) > 0;
    }

    /**
     * Settle the members against {@code origin}'s habitat, returning how many were
     * placed.
     */
    public static int place(WorldGenLevel level, BlockPos origin, RandomSource random, Config config) {
        int r = config.radius();
        // Nothing is set, not even props or carpet, unless the habitat shape holds first.
        if (!habitatHolds(level, origin, config, r)) return 0;

        config.prop().flatMap(BuiltInRegistries.BLOCK::getOptional).ifPresent(block -> {
            int n = config.props().sample(random);
            // A roost's animals hang from the stone above — their props go on the
            // floor below instead.
            BlockPos spot = config.habitat() == Habitat.ROOST
                    ? floorBelow(level, origin, 32) : origin;
            // A roost with no reachable floor within 32 blocks gets no props at all.
            if (spot == null) return;
            for (int i = 0; i < n; i++) prop(level, spot, random, block, r, config);
        });

        config.carpet().flatMap(BuiltInRegistries.BLOCK::getOptional).ifPresent(block -> {
            BlockPos spot = config.habitat() == Habitat.ROOST
                    ? floorBelow(level, origin, 32) : origin;
            if (spot == null) return;
            int n = config.carpets().sample(random);
            // Up to three tries per wanted carpet: with n of 4 the loop runs at most 12 times, and
            // it stops early once every carpet is set because n counts down on each success.
            for (int i = 0; i < n * 3 && n > 0; i++) {
                BlockPos q = spot.offset(random.nextInt(2 * r + 1) - r,
                        random.nextInt(3) - 1, random.nextInt(2 * r + 1) - r);
                BlockState c = block.defaultBlockState();
                if (floorCell(level, q) && config.allows(level, q) && c.canSurvive(level, q)) {
                    level.setBlock(q, c, Block.UPDATE_CLIENTS);
                    // Decrements the remaining count only on a successful placement, so failed
                    // tries do not use up carpets.
                    if (--n <= 0) break;
                }
            }
        });

        if (config.habitat() == Habitat.LAIR) {
            // Eight tries to put a single kill_remains within two blocks of the origin; the first
            // usable floor cell takes it, even when the block is not registered.
            for (int t = 0; t < 8; t++) {
                BlockPos k = origin.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
                if (floorCell(level, k) && config.allows(level, k)) {
                    BuiltInRegistries.BLOCK.getOptional(PrimitiveCraft.id("kill_remains"))
                            .ifPresent(b -> level.setBlock(k, b.defaultBlockState(), Block.UPDATE_CLIENTS));
                    break;
                }
            }
        }

        int placed = 0;
        for (Member member : config.members()) {
            Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(member.entity());
            // An unregistered entity id skips the whole member rather than failing the feature.
            if (type.isEmpty()) continue; // another stack's animal, absent here
            int n = member.count().sample(random);
            for (int i = 0; i < n; i++) {
                BlockPos at = spot(level, origin, random, member.where(), r);
                // Skip spots with no fit or outside the configured biomes.
                if (at == null || !config.allows(level, at)) continue;
                // A nesting member gets an oilbird nest set at its spot.
                if (member.where() == Where.NEST) {
                    level.setBlock(at, ModR12uDepths.OILBIRD_NEST.get().defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                }
                // Lair residents carry the lair tag; other habitats spawn untagged.
                if (spawn(level, type.get(), at, random, member.where(),
                        config.habitat() == Habitat.LAIR ? "primitivecraft.depths_lair" : null) != null) {
                    placed++;
                }
            }
        }
        PLACED.addAndGet(placed);
        return placed;
    }

    /** Whether the habitat's shape holds around {@code origin}. */
    private static boolean habitatHolds(WorldGenLevel level, BlockPos origin, Config config, int r) {
        return switch (config.habitat()) {
            case ROOST -> {
                int air = 0;
                for (int dy = 1; dy <= 6; dy++)
                    if (level.getBlockState(origin.below(dy)).isAir()) air++;
                // At least five of the six cells below the origin must be air, so one block can
                // jut into the hanging space.
                yield air >= 5;
            }
            case LAIR -> {
                int open = 0;
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++)
                        if (floorCell(level, origin.offset(dx, 0, dz))) open++;
                // At least 12 of the 25 cells in the 5 by 5 square at the origin's level must be
                // open floor.
                yield open >= 12;
            }
            case POOL -> {
                int water = 0;
                // Counts water in a 9 by 4 by 9 box reaching three blocks below the origin, 324
                // cells in all.
                for (BlockPos p : BlockPos.betweenClosed(origin.offset(-4, -3, -4), origin.offset(4, 0, 4)))
                    if (level.getFluidState(p).is(FluidTags.WATER)) water++;
                yield water >= POOL_CELLS;
            }
            // Without a near tag the mat habitat always holds.
            case MAT -> config.near()
                    .map(tag -> {
                        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-r, -2, -r), origin.offset(r, 2, r)))
                            if (level.getBlockState(p).is(tag)) return true;
                        return false;
                    })
                    .orElse(true);
            case LEDGE -> {
                boolean hasLedge = false;
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos edge = origin.relative(d);
                    // A ledge needs a neighbour that is air for four blocks straight down, its own
                    // cell included.
                    if (level.getBlockState(edge).isAir()
                            && level.getBlockState(edge.below()).isAir()
                            && level.getBlockState(edge.below(2)).isAir()
                            && level.getBlockState(edge.below(3)).isAir()) {
                        hasLedge = true;
                        break;
                    }
                }
                yield hasLedge;
            }
        };
    }

    /**
     * A cell with two blocks of headroom and a face beneath that is sturdy on top.
     */
    static boolean floorCell(WorldGenLevel level, BlockPos p) {
        return level.getBlockState(p).isAir()
                && level.getBlockState(p.above()).isAir()
                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP);
    }

    /**
     * The mirror of floorCell: two air cells with a face above that is sturdy underneath.
     */
    private static boolean ceilingCell(WorldGenLevel level, BlockPos p) {
        return level.getBlockState(p).isAir()
                && level.getBlockState(p.below()).isAir()
                && level.getBlockState(p.above()).isFaceSturdy(level, p.above(), Direction.DOWN);
    }

    /** The first floor cell in the open air column under {@code from}, or null. */
    private static @Nullable BlockPos floorBelow(WorldGenLevel level, BlockPos from, int reach) {
        for (int dy = 1; dy <= reach; dy++) {
            BlockPos p = from.below(dy);
            if (floorCell(level, p)) return p;
            // Stops at the first solid block that is not a floor cell, so a floor is only found
            // through an unbroken air column.
            if (!level.getBlockState(p).isAir()) return null; // blocked — no open column
        }
        return null;
    }

    /** Try up to six times to set one prop on the floor around {@code centre}. */
    private static void prop(WorldGenLevel level, BlockPos centre, RandomSource random,
            Block block, int r, Config config) {
        for (int t = 0; t < 6; t++) {
            BlockPos p = centre.offset(random.nextInt(2 * r + 1) - r,
                    random.nextInt(3) - 1, random.nextInt(2 * r + 1) - r);
            if (!floorCell(level, p) || !config.allows(level, p)) continue;
            BlockState base = block.defaultBlockState();
            // A full-block prop cannot stand in the air cell, so it replaces the floor block below
            // instead.
            if (base.isCollisionShapeFullBlock(level, p)) {
                // Full blocks replace natural stone or dirt floor beneath the spot.
                BlockState floor = level.getBlockState(p.below());
                // Only natural stone, the depths rock or dirt may be replaced; any other floor
                // costs one try.
                if (floor.is(BlockTags.BASE_STONE_OVERWORLD)
                        || floor.is(DepthsLife.OUR_ROCK)
                        || floor.is(BlockTags.DIRT)) {
                    level.setBlock(p.below(), base, Block.UPDATE_CLIENTS);
                    return;
                }
                continue;
            }
            if (base.canSurvive(level, p)) {
                level.setBlock(p, base, Block.UPDATE_CLIENTS);
                return;
            }
        }
    }

    /** A spot for one member where its medium allows; null if none fits. */
    private static @Nullable BlockPos spot(WorldGenLevel level, BlockPos origin, RandomSource random,
            Where where, int r) {
        if (where == Where.NEST) {
            // Nest spots are sought only at or below the origin, up to six blocks down, with a
            // drop of five air cells beside them.
            for (int t = 0; t < 40; t++) {
                BlockPos p = origin.offset(random.nextInt(2 * r + 1) - r,
                        -random.nextInt(7), random.nextInt(2 * r + 1) - r);
                if (floorCell(level, p) && dropBeside(level, p, 4)) return p;
            }
            return null;
        }
        if (where == Where.PERCH) {
            for (int t = 0; t < 24; t++) {
                // Perch heights range from one above the origin to six below it.
                BlockPos p = origin.offset(random.nextInt(2 * r + 1) - r,
                        1 - random.nextInt(8), random.nextInt(2 * r + 1) - r);
                if (floorCell(level, p)) return p;
            }
            // With no perch found, falls back to an open-air spot.
            return spot(level, origin, random, Where.AIR, r);
        }
        for (int t = 0; t < 24; t++) {
            int dy = random.nextInt(5) - 2; // member spots roam vertically too
            // The first try is always the origin itself; later tries scatter within the radius and
            // two blocks up or down.
            BlockPos p = t == 0 ? origin : origin.offset(
                    random.nextInt(2 * r + 1) - r, dy, random.nextInt(2 * r + 1) - r);
            boolean ok = switch (where) {
                case FLOOR -> floorCell(level, p);
                case CEILING -> ceilingCell(level, p);
                case AIR -> level.getBlockState(p).isAir()
                        && level.getBlockState(p.below()).isAir()
                        && level.getBlockState(p.above()).isAir();
                // Water counts when the cell above is either more water or air, so a surface cell
                // also fits.
                case WATER -> (level.getFluidState(p).is(FluidTags.WATER)
                        && level.getFluidState(p.above()).is(FluidTags.WATER))
                        || (level.getFluidState(p).is(FluidTags.WATER)
                        && level.getBlockState(p.above()).isAir());
                case BED -> level.getFluidState(p).is(FluidTags.WATER)
                        && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP);
                // Never reached, since NEST and PERCH return before this loop.
                case NEST, PERCH -> false; // handled above
            };
            if (ok) return p;
        }
        return null;
    }

    /** Whether any horizontal neighbour of {@code p} is open air for {@code depth} + 1 blocks down. */
    static boolean dropBeside(WorldGenLevel level, BlockPos p, int depth) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos edge = p.relative(d);
            boolean open = true;
            // Checks depth + 1 cells, from the neighbour itself downward.
            for (int i = 0; i <= depth && open; i++) {
                open = level.getBlockState(edge.below(i)).isAir();
            }
            if (open) return true;
        }
        return false;
    }

    /** Spawns a persistent, untagged resident at the spot. */
    public static @Nullable Mob spawn(WorldGenLevel level, EntityType<?> type, BlockPos at, RandomSource random, Where where) {
        return spawn(level, type, at, random, where, null);
    }

    /** As above, optionally tagged — the lair residents carry {@code primitivecraft.depths_lair}. */
    public static @Nullable Mob spawn(WorldGenLevel level, EntityType<?> type, BlockPos at,
            RandomSource random, Where where, @Nullable String tag) {
        // Types that create no Mob, or nothing at all, give null and are not counted.
        Entity entity = type.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (!(entity instanceof Mob mob)) return null;

        // A ceiling dweller is lowered so its top touches the ceiling above the spot.
        double y = where == Where.CEILING ? at.getY() + 1.0 - mob.getBbHeight() : at.getY();
        mob.snapTo(at.getX() + 0.5, y, at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        // The collision check is skipped for a nest spot because the nest block was just set there
        // and would otherwise always collide; the mob is re-seated on the nest after finalizing.
        if (where != Where.NEST && !level.noCollision(mob)) return null;

        try {
            // Finalizing runs the usual spawn hooks with chunk-generation as the reason and no
            // spawn group data.
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(at),
                    EntitySpawnReason.CHUNK_GENERATION, null);
        } catch (RuntimeException e) {
            // A mob that throws in its setup is skipped rather than allowed to take
            // placement down.
            PrimitiveCraft.LOGGER.warn("r12u-depths resident {} failed to finalize at {}: {}",
                    BuiltInRegistries.ENTITY_TYPE.getKey(type), at, e.toString());
            return null;
        }
        mob.setPersistenceRequired();
        if (tag != null) mob.addTag(tag);
        if (where == Where.NEST) {
            // Raises the nesting mob 0.375 above the block floor so it sits on top of the oilbird
            // nest rather than inside it; done after finalizing so spawn setup cannot move it
            // again.
            mob.snapTo(at.getX() + 0.5, at.getY() + 0.375, at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        }
        // Bats roost only on a ceiling; an oilbird perches in every medium except open air.
        if (mob instanceof GiantVampireBat bat && where == Where.CEILING) bat.setRoosting(true);
        else if (mob instanceof Oilbird bird && where != Where.AIR) bird.setPerched(true);
        level.addFreshEntityWithPassengers(mob);
        return mob;
    }
}
