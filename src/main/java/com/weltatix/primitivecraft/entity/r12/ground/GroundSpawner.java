package com.weltatix.primitivecraft.entity.r12.ground;

import com.weltatix.primitivecraft.world.r12.life.LifeConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the ground critter population topped up around players in the overworld.
 *
 * <p>Each player is checked once per configured interval; a run counts nearby critters and,
 * below the target, tries a few spots behind the player for one group spawn.
 */
public final class GroundSpawner {

  /** Horizontal counting radius, and the spawn ring distances around the player. */
  public static final int RADIUS = 48;
  public static final int MIN_DIST = 16;
  public static final int MAX_DIST = 40;
  /** Candidate positions to try per run before giving up. */
  public static final int TRIES = 4;

  /** Runs, total nanos, and the worst single run. */
  public static long runs;
  public static long nanos;
  public static long maxNanos;
  /** Critters this spawner added, for the stats readout. */
  public static long spawned;

  /** Radius that must be loaded around a candidate column. */
  public static final int AREA = 10;

  public static void onLevelTick(LevelTickEvent.Post event) {
    if (!(event.getLevel() instanceof ServerLevel level)) return;
    if (level.dimension() != Level.OVERWORLD) return;
    if (!GroundConfig.on(GroundConfig.TOP_UP)) return;
    if (GroundConfig.on(GroundConfig.STAND_DOWN) && LifeConfig.director()) return;
    int target = GroundConfig.get(GroundConfig.TOP_UP_TARGET);
    int interval = GroundConfig.get(GroundConfig.TOP_UP_INTERVAL);
    if (target <= 0 || !level.getGameRules().get(GameRules.SPAWN_MOBS)) return;

    // The check below uses game time, so a paused or slowed server delays runs with it; interval
    // must be positive or the modulo throws.
    long t = level.getGameTime();
    for (ServerPlayer player : level.players()) {
      // Stagger players across ticks so a crowd does not all scan in one frame.
      if ((t + player.getId()) % interval != 0) continue;
      if (player.isSpectator()) continue;
      // Only runs that reach topUp are timed, so runs and nanos measure scan cost, not tick skips.
      long start = System.nanoTime();
      topUp(level, player.position(), player.getYRot(), target, level.getRandom());
      long took = System.nanoTime() - start;
      runs++;
      nanos += took;
      maxNanos = Math.max(maxNanos, took);
    }
  }

  /** Count nearby ground critters, then spawn up to {@code target} into the rear sector. */
  public static int topUp(
      ServerLevel level, Vec3 at, float yaw, int target, RandomSource random) {
    // Block the player stands in, used for the surface test and as the Y for the loaded-area
    // probe.
    BlockPos body = BlockPos.containing(at);
    // Only top up players at or near the surface.
    if (!level.isLoaded(body)
        || body.getY()
            < level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, body.getX(), body.getZ()) - 8) {
      return 0;
    }
    // Counting happens before any candidate is tried, so a full area costs one entity query and no
    // terrain reads.
    int already = count(level, at);
    if (already >= target) return 0;

    for (int i = 0; i < TRIES; i++) {
      // Rear sector, drifting off to a side: fauna appears where the player is not looking.
      double ang = Math.toRadians(yaw + 180.0) + (random.nextDouble() - 0.5) * Math.PI * 1.4;
      // Distance is uniform in [16, 40), e.g. a roll of 0.5 gives 28 blocks.
      double dist = MIN_DIST + random.nextDouble() * (MAX_DIST - MIN_DIST);
      // Minus sine for x and plus cosine for z turn yaw into a horizontal direction; yaw 0 with no
      // drift points to negative z.
      int x = Mth.floor(at.x - Math.sin(ang) * dist);
      int z = Mth.floor(at.z + Math.cos(ang) * dist);
      // Skip columns whose surroundings are not loaded.
      BlockPos col = new BlockPos(x, body.getY(), z);
      if (!areaLoaded(level, col, AREA)) continue;
      // Height is read only after the area check, so no unloaded column is queried.
      BlockPos pos = new BlockPos(x, level.getHeight(
          Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
      var e = pick(level, pos, random);
      if (e == null) continue;
      // A group that places nobody falls through to the next try instead of ending the run.
      int n = spawnGroup(level, e, pos, random);
      if (n > 0) {
        spawned += n;
        return n;
      }
    }
    return 0;
  }

  /** True when the four corners of the square and its center are loaded. */
  public static boolean areaLoaded(ServerLevel level, BlockPos pos, int radius) {
    // Only five points are probed, so a square with an unloaded patch between corners can still
    // pass.
    return level.isLoaded(pos.offset(-radius, 0, -radius))
        && level.isLoaded(pos.offset(radius, 0, -radius))
        && level.isLoaded(pos.offset(-radius, 0, radius))
        && level.isLoaded(pos.offset(radius, 0, radius))
        && level.isLoaded(pos);
  }

  public static int count(ServerLevel level, Vec3 at) {
    // The box reaches 48 blocks out horizontally and 32 up and down from the player, a cuboid not
    // a circle.
    return level.getEntitiesOfClass(
        Mob.class,
        new AABB(at, at).inflate(RADIUS, 32, RADIUS),
        m -> m.isAlive() && m.is(GroundCritter.GROUND_LIFE)).size();
  }

  /** One eligible entry by weight, or null when none matches this place and hour. */
  public static GroundLifeData.@Nullable Entry pick(
      ServerLevel level, BlockPos pos, RandomSource random) {
    Holder<Biome> biome = level.getBiome(pos);
    List<GroundLifeData.Entry> fits = new ArrayList<>();
    int total = 0;
    for (GroundLifeData.Entry e : GroundLifeData.entries()) {
      GroundKind kind = kindOf(e);
      // Only this mod's ground critters.
      if (kind == null) continue;
      if (!"ground".equals(e.tier()) || e.weight() <= 0) continue;
      if (!GroundConfig.spawns(kind)) continue;
      if (!e.inBiome(biome)) continue;
      if (!timeFits(level, e.time())) continue;
      if (!weatherFits(level, e.weather())) continue;
      fits.add(e);
      total += e.weight();
    }
    if (total <= 0) return null;
    // Roll in [0, total); subtracting weights until negative lands on each entry in proportion to
    // its weight, e.g. weights 3 and 1 give the first entry rolls 0 to 2.
    int roll = random.nextInt(total);
    for (GroundLifeData.Entry e : fits) {
      roll -= e.weight();
      // The near rule is tested only on the chosen entry; if it fails the whole pick returns null
      // rather than rolling again.
      if (roll < 0) return nearFits(level, pos, e.near()) ? e : null;
    }
    return null;
  }

  /** The critter a data entry names, or null for another namespace or an unknown id. */
  public static @Nullable GroundKind kindOf(GroundLifeData.Entry e) {
    if (!e.entity().getNamespace().equals("primitivecraft")) return null;
    return GroundKind.byId(e.entity().getPath());
  }

  public static boolean timeFits(Level level, String time) {
    return switch (time) {
      case "day" -> level.isBrightOutside();
      case "night" -> !level.isBrightOutside();
      case "dusk" -> GroundCritter.dusk(level);
      default -> true;
    };
  }

  public static boolean weatherFits(Level level, String weather) {
    return switch (weather) {
      case "clear" -> !level.isRaining();
      case "rain" -> level.isRaining();
      default -> true;
    };
  }

  /** Whether the surroundings match an entry's {@code near} requirement. */
  public static boolean nearFits(LevelReader level, BlockPos pos, String near) {
    return switch (near) {
      case "water" -> GroundCritter.waterNear(level, pos, 8);
      case "trees" -> treesNear(level, pos, 6);
      // Open sky without a tree close enough to give cover.
      case "open" -> level.canSeeSky(pos) && !treesNear(level, pos, 4);
      default -> true;
    };
  }

  /** Any log or leaf block within a few blocks of the spot. */
  public static boolean treesNear(LevelReader level, BlockPos pos, int r) {
    // Something blocking overhead, such as a canopy, counts as trees.
    if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > pos.getY() + 1) {
      return true;
    }
    var m = new BlockPos.MutableBlockPos();
    // Stepping by 2 samples every other block in each axis, so a single isolated log can be
    // missed; r of 6 covers 7 by 7 columns at 4 heights.
    for (int dx = -r; dx <= r; dx += 2) {
      for (int dz = -r; dz <= r; dz += 2) {
        for (int dy = 0; dy <= 6; dy += 2) {
          m.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
          BlockState s = level.getBlockState(m);
          if (s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS)) return true;
        }
      }
    }
    return false;
  }

  /** Place a small cluster around {@code pos}; each member must pass the natural spawn checks. */
  public static int spawnGroup(
      ServerLevel level, GroundLifeData.Entry e, BlockPos pos, RandomSource random) {
    GroundKind kind = kindOf(e);
    if (kind == null) return 0;
    EntityType<GroundCritter> type = ModR12Ground.type(kind);
    // Group size is inclusive of both bounds; max below min makes nextInt throw.
    int n = e.min() + random.nextInt(e.max() - e.min() + 1);
    int done = 0;
    // At most twice the group size in attempts, so crowded or uneven ground yields a smaller
    // group.
    for (int i = 0; i < n * 2 && done < n; i++) {
      int x = pos.getX() + random.nextInt(5) - 2;
      int z = pos.getZ() + random.nextInt(5) - 2;
      BlockPos p = new BlockPos(x, level.getHeight(
          Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
      // Members more than three blocks above or below the anchor are skipped, keeping the group on
      // one level.
      if (Math.abs(p.getY() - pos.getY()) > 3) continue;
      if (!SpawnPlacements.isSpawnPositionOk(type, level, p)) continue;
      if (!GroundCritter.naturalSpot(kind, level, p)) continue;
      if (!level.noCollision(type.getSpawnAABB(x + 0.5, p.getY(), z + 0.5))) continue;
      GroundCritter c = type.create(level, EntitySpawnReason.EVENT);
      if (c == null) continue;
      c.snapTo(x + 0.5, p.getY(), z + 0.5, random.nextFloat() * 360.0F, 0.0F);
      // Run the spawn routine so the critter is set up as on any other spawn.
      c.finalizeSpawn(level, level.getCurrentDifficultyAt(p), EntitySpawnReason.EVENT, null);
      // The critter is marked before it enters the world.
      c.markManaged();
      level.addFreshEntity(c);
      done++;
    }
    return done;
  }

  private GroundSpawner() {}
}
