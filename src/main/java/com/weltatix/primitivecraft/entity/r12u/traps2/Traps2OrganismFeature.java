/*
 * Places at most one organism per call during world generation, on a floor or ceiling spot inside
 * den_warrens biomes. place picks up to `tries` random columns within 4 blocks of the origin in X
 * and Z. find scans each column from the top down, and spawn places the organism at the first spot
 * that passes. find applies the mode's shape check first, then the biome tag, then the optional
 * wall gate and the optional nearby-block gate. Every call, successful or not, logs its elapsed
 * nanoseconds and a 0 or 1 placement count to Traps2Stats under the entity type's registry path.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import org.jspecify.annotations.Nullable;

/** Places one organism of the configured type in den_warrens biomes, on a floor or ceiling spot that passes
 *  the configured gates (optional wall edge, optional nearby block tag). */
public class Traps2OrganismFeature extends Feature<Traps2OrganismFeature.Config> {

  /**
   * Chooses the shape test that find runs. The serialized names "floor" and "ceiling" are the
   * values the config's "mode" field accepts.
   */
  public enum Mode implements StringRepresentable {
    FLOOR("floor"), CEILING("ceiling");
    public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);
    private final String name;

    Mode(final String name) {
      this.name = name;
    }

    @Override
    public String getSerializedName() {
      return this.name;
    }
  }

  /** How far the column scan reaches above and below the attempt position. */
  public static final int SCAN = 12;

  /**
   * headroom is read only in FLOOR mode and max_reach only in CEILING mode. When optional fields
   * are omitted they take the codec defaults: near_radius 3, edge true, headroom 2, max_reach 5.
   */
  public record Config(
      EntityType<?> entity,
      Mode mode,
      int tries,
      Optional<TagKey<Block>> near,
      int nearRadius,
      boolean edge,
      int headroom,
      int maxReach
  ) implements FeatureConfiguration {
    public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
        BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("entity").forGetter(Config::entity),
        Mode.CODEC.fieldOf("mode").forGetter(Config::mode),
        Codec.intRange(1, 32).fieldOf("tries").forGetter(Config::tries),
        TagKey.codec(Registries.BLOCK).optionalFieldOf("near").forGetter(Config::near),
        Codec.intRange(1, 6).optionalFieldOf("near_radius", 3).forGetter(Config::nearRadius),
        Codec.BOOL.optionalFieldOf("edge", true).forGetter(Config::edge),
        Codec.intRange(1, 6).optionalFieldOf("headroom", 2).forGetter(Config::headroom),
        Codec.intRange(2, 12).optionalFieldOf("max_reach", 5).forGetter(Config::maxReach)
    ).apply(i, Config::new));
  }

  public Traps2OrganismFeature(Codec<Config> codec) {
    super(codec);
  }

  @Override
  public boolean place(FeaturePlaceContext<Config> context) {
    long t0 = System.nanoTime();
    Config config = context.config();
    WorldGenLevel level = context.level();
    RandomSource random = context.random();
    BlockPos origin = context.origin();
    boolean placed = false;
    // The `!placed` condition ends the loop after the first successful spawn. Each try keeps the
    // origin's Y and jitters only X and Z, each in [-4, 4].
    for (int t = 0; t < config.tries() && !placed; t++) {
      BlockPos at = origin.offset(random.nextIntBetweenInclusive(-4, 4), 0, random.nextIntBetweenInclusive(-4, 4));
      BlockPos spot = find(level, config, at);
      if (spot != null && spawn(level, config.entity(), spot, random)) placed = true;
    }
    Traps2Stats.worldgen(BuiltInRegistries.ENTITY_TYPE.getKey(config.entity()).getPath(),
        System.nanoTime() - t0, placed ? 1 : 0);
    return placed;
  }

  private @Nullable BlockPos find(WorldGenLevel level, Config config, BlockPos at) {
    BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
    // The column is clamped to SCAN blocks either way and to the world height. For an origin at Y
    // 64 it runs from 76 down to 52. The +1 and -2 keep the p.below() and p.above() lookups in
    // floor and ceiling inside the build height.
    int minY = Math.max(level.getMinY() + 1, at.getY() - SCAN);
    int maxY = Math.min(level.getMaxY() - 2, at.getY() + SCAN);
    // Because the scan runs downward, the highest qualifying Y in the column wins.
    for (int y = maxY; y >= minY; y--) {
      p.set(at.getX(), y, at.getZ());
      boolean ok = config.mode() == Mode.FLOOR
          ? floor(level, p, config.headroom())
          : ceiling(level, p, config.maxReach());
      if (!ok) continue;
      // The biome is read at the candidate position itself, so only Y levels inside den_warrens
      // qualify.
      if (!level.getBiome(p).is(Traps2Tags.DEN_WARRENS)) continue;
      if (config.edge() && !nearWall(level, p)) continue;
      if (config.near().isPresent() && !near(level, p, config.near().get(), config.nearRadius())) continue;
      // p is one mutable position reused on every iteration, so an immutable copy must be
      // returned.
      return p.immutable();
    }
    return null;
  }

  private static boolean open(WorldGenLevel level, BlockPos p) {
    BlockState s = level.getBlockState(p);
    // `&&` binds tighter than `||`, so air passes the first clause on its own, while a replaceable
    // block passes only if its state has no fluid. The outer level fluid check then rejects any
    // position holding fluid.
    return (s.isAir() || s.canBeReplaced() && s.getFluidState().isEmpty()) && level.getFluidState(p).isEmpty();
  }

  /** Floor: sturdy-top floor, gated headroom, not a water column. */
  private boolean floor(WorldGenLevel level, BlockPos p, int headroom) {
    // up starts at 0, so the spot itself is counted. With headroom 2, p and p.above(1) must both
    // be open above a floor whose top face is sturdy.
    if (!level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) return false;
    for (int up = 0; up < headroom; up++) if (!open(level, p.above(up))) return false;
    return true;
  }

  /** Ceiling: sturdy-bottom ceiling with a ≥3 drop beneath it. */
  private boolean ceiling(WorldGenLevel level, BlockPos p, int maxReach) {
    if (!level.getBlockState(p.above()).isFaceSturdy(level, p.above(), Direction.DOWN)) return false;
    if (!open(level, p)) return false;
    // Walks down until the first non-open block. It passes only if that block lies at least 3
    // below and has a sturdy top. With maxReach 5, a solid block at p.below(2) fails as too short
    // a drop, and five open blocks fail because no floor is found.
    for (int down = 1; down <= maxReach; down++) {
      BlockPos c = p.below(down);
      if (!open(level, c))
        return down >= 3 && level.getBlockState(c).isFaceSturdy(level, c, Direction.UP);
    }
    return false;
  }

  /** A wall 1-2 blocks out at body height. */
  private static boolean nearWall(WorldGenLevel level, BlockPos p) {
    BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
    // Checks the four horizontal directions at distances 1 and 2 and heights 0 and 1, which is 16
    // positions and no diagonals. Any block with a non-empty collision shape counts as a wall.
    for (Direction d : Direction.Plane.HORIZONTAL)
      for (int r = 1; r <= 2; r++)
        for (int dy = 0; dy <= 1; dy++) {
          c.setWithOffset(p, d.getStepX() * r, dy, d.getStepZ() * r);
          if (!level.getBlockState(c).getCollisionShape(level, c).isEmpty()) return true;
        }
    return false;
  }

  private static boolean near(WorldGenLevel level, BlockPos p, TagKey<Block> tag, int radius) {
    BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
    // Searches a (2r+1) by (2r+1) square over the heights -2 to +1. For radius 3 that is 7 × 7 × 4
    // = 196 lookups before returning false.
    for (int dx = -radius; dx <= radius; dx++)
      for (int dz = -radius; dz <= radius; dz++)
        for (int dy = -2; dy <= 1; dy++)
          if (level.getBlockState(c.setWithOffset(p, dx, dy, dz)).is(tag)) return true;
    return false;
  }

  /** Spawns one organism at the spot: collision-checked, persistent, then added to the level. */
  public static boolean spawn(WorldGenLevel level, EntityType<?> type, BlockPos spot, RandomSource random) {
    Entity entity = type.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
    // The instanceof test rejects both a null result and an entity of another class.
    if (!(entity instanceof Traps2Organism organism)) return false;
    // The organism is centred on the block with a random yaw in [0, 360) and zero pitch. Its
    // anchor is set to the same block before the fit test.
    organism.snapTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
    organism.setAnchor(spot);
    // The test uses the bounding box at the snapped position, so a box that does not fit aborts
    // the spawn before anything is added to the level.
    if (!level.noCollision(organism)) return false;
    // Persistence keeps the organism from despawning.
    organism.setPersistenceRequired();
    organism.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
        EntitySpawnReason.CHUNK_GENERATION, null);
    // The organism's own worldgen hook runs after finalizeSpawn and before the organism joins the
    // level.
    organism.onWorldgen(level, spot, random);
    level.addFreshEntityWithPassengers(organism);
    return true;
  }
}
