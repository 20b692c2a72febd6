package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Makes the cave come alive around players. Every 20 ticks of overworld time, each player inside a directed cave layer whose
 * next pulse is due gets a pulse: a group is picked by weight ({@link #pick}), a spot that fits its placement
 * ({@link #fits}) is searched 16 to 40 blocks away and out of the player's sight, and the group is spawned there.
 * <p>
 * Spawned mobs are tracked; mobs that are named, leashed, riding, ridden or owned leave the tracking and are never
 * despawned by it. A tracked mob farther than 80 blocks from every player is discarded. Hunters have their own cap
 * ({@link CaveLifeData.Role}); monsters only spawn while the level's monster rule is on; nothing spawns at peaceful.
 */
public final class CaveLifeDirector {

  public static final String TAG = "primitivecraft.cave_life";
  public static final int MIN_DIST = 16;
  public static final int MAX_DIST = 40;
  /** Closer band used for small mobs (narrower than 0.6 blocks) on pulses with the normal distances. */
  public static final int SMALL_MIN_DIST = 8;
  public static final int SMALL_MAX_DIST = 24;
  /** Block-probe budget. Limited for the pulses of one player tick, unlimited otherwise. */
  private static int columnBudget = Integer.MAX_VALUE;
  /** Radius within which tracked mobs count against a player's caps. */
  public static final int CAP_RADIUS = 48;
  /** A tracked mob farther than this from every player is discarded. */
  public static final int CULL_DIST = 80;
  public static final int HARD_CAP_PER_PLAYER = 64;
  public static final int NEAR_RADIUS = 6;

  public record Tracked(Mob mob, CaveLifeData.@Nullable Entry entry, CaveLifeData.Role role) {}

  /** Per player: next level-time tick to roll on. */
  private static final Map<UUID, Long> NEXT_PULSE = new HashMap<>();
  private static final List<Tracked> ALIVE = new ArrayList<>();

  /** Counters for observability only. */
  public static int pulses;

  public static int spawned;
  public static final Map<String, Integer> PACKS = new TreeMap<>();
  public static int noSpot;
  /** Probe outcomes, indexed like {@link #SPOT_NAMES}. */
  public static final int[] SPOT = new int[7];

  public static final String[] SPOT_NAMES = {
    "columns", "not_ticking", "no_fit", "other_layer", "too_light", "in_sight", "not_near"
  };

  public static void resetStats() {
    pulses = 0;
    spawned = 0;
    noSpot = 0;
    Arrays.fill(SPOT, 0);
    PACKS.clear();
  }

  public static @Nullable CaveLayer layerOf(ServerLevel level, BlockPos pos) {
    CaveLayer forced = CaveLifeConfig.layerOverride;
    CaveLayer layer = forced != null ? forced : CaveLayer.at(level, pos);
    return layer != null
            && layer.directed
            && CaveLifeConfig.layer(layer)
            && !CaveLifeData.entries(layer).isEmpty()
        ? layer
        : null;
  }

  /** A forced layer override counts as being in that layer everywhere. */
  private static boolean inLayer(ServerLevel level, BlockPos pos, CaveLayer layer) {
    return CaveLifeConfig.layerOverride == layer || layer.contains(level, pos);
  }

  /** The host rules this idea must respect even when the feature is enabled. */
  public static boolean active(ServerLevel level, Player player) {
    return CaveLifeConfig.director()
        && !player.isSpectator()
        && level.getDifficulty() != Difficulty.PEACEFUL
        && level.getGameRules().get(GameRules.SPAWN_MOBS);
  }

  public static int cap() {
    Integer forced = CaveLifeConfig.capOverride;
    int cap =
        forced != null
            ? forced
            : (int)
                Math.round(
                    CaveLifeConfig.intValue(CaveLifeConfig.CAP) * CaveLifeConfig.density());
    // The result is always within 1 to 64, even when an override or the density is zero or very
    // large.
    return Math.clamp(cap, 1, HARD_CAP_PER_PLAYER);
  }

  public static long nextGap(RandomSource random) {
    int lo = CaveLifeConfig.intValue(CaveLifeConfig.GAP_MIN);
    int hi = Math.max(lo, CaveLifeConfig.intValue(CaveLifeConfig.GAP_MAX));
    return Math.max(
        20, Math.round(((lo + random.nextInt(hi - lo + 1)) * 20L) / CaveLifeConfig.density()));
  }

  public static void onServerTick(ServerTickEvent.Post event) {
    MinecraftServer server = event.getServer();
    long now = server.overworld().getGameTime();
    // Runs once a second, offset by 7 within each 20-tick window; the 100-tick cull check shares
    // that offset, so it lands on every fifth pass (now 107, 207, ...).
    if (now % 20 != 7) return;
    long t0 = System.nanoTime();
    prune();
    for (ServerLevel level : server.getAllLevels()) {
      for (ServerPlayer player : level.players()) {
        tickPlayer(level, player, now);
      }
    }
    if (now % 100 == 7) cull(server);
    CaveLifeStats.addDirectorTime(System.nanoTime() - t0);
  }

  private static void tickPlayer(ServerLevel level, ServerPlayer player, long now) {
    UUID id = player.getUUID();
    CaveLayer layer = player.isSpectator() ? null : layerOf(level, player.blockPosition());
    if (layer == null || !active(level, player)) {
      // Pushing the next pulse 60 ticks out on every miss also means a player who enters a layer
      // waits at least 3 seconds before the first pulse.
      NEXT_PULSE.put(id, now + 60); // not in a directed layer (or spawning is off): check again in 3 s
      return;
    }
    long next = NEXT_PULSE.computeIfAbsent(id, k -> now + 60);
    if (now < next) return;
    // With few tracked mobs near the player, pulse twice and come back sooner.
    boolean thin = near(player.position()) < cap() / 2;
    // Limits block probing for this player's pulses to 72 columns; it is restored to unlimited
    // afterwards so other callers of pulse are not limited.
    columnBudget = 72;
    NEXT_PULSE.put(
        id,
        now
            + (thin
                ? Math.max(
                    20,
                    Math.round(
                        (40 + level.getRandom().nextInt(41))
                            / CaveLifeConfig.density()))
                : nextGap(level.getRandom())));
    pulse(
        level, player, layer, level.getRandom(), true, CaveLifeDirector.MIN_DIST, CaveLifeDirector.MAX_DIST);
    if (thin) pulse(level, player, layer, level.getRandom(), true, CaveLifeDirector.MIN_DIST, CaveLifeDirector.MAX_DIST);
    columnBudget = Integer.MAX_VALUE;
  }

  /**
   * One pulse for this player: up to four weighted group picks, each with a spot search and a spawn attempt.
   * {@code hidden} demands a spot the player does not see. Small mobs use the closer band when the pulse uses the normal
   * distances. Returns the number of mobs spawned.
   */
  public static int pulse(
      ServerLevel level, Player player, CaveLayer layer, RandomSource random, boolean hidden, int minDist, int maxDist) {
    Vec3 at = player.position();
    pulsePlayer = player;
    // Room is the smaller of the configured cap and the hard cap, minus tracked mobs within
    // CAP_RADIUS; cap() is already clamped to 64, so the second term only matters if that clamp
    // changes.
    int room = Math.min(cap() - near(at), HARD_CAP_PER_PLAYER - near(at));
    if (room <= 0) return 0;
    // Global ceiling: 64 tracked mobs per player in this level, counting at least one player so an
    // empty player list still allows 64.
    if (ALIVE.size() >= HARD_CAP_PER_PLAYER * Math.max(1, level.players().size())) return 0;
    pulses++;
    // Hunters get a third of the cap, at least one; with cap 10, hunterRoom is 3 minus hunters
    // already near.
    int hunterRoom = Math.max(1, cap() / 3) - nearRole(at, CaveLifeData.Role.HUNTER);
    boolean monsters = level.getGameRules().get(GameRules.SPAWN_MONSTERS);
    for (int pick = 0; pick < 4; pick++) {
      CaveLifeData.Entry entry = pick(level, layer, at, random, hunterRoom > 0, monsters);
      // Null means no entry is open here, so later picks would fail the same way and the pulse
      // ends at once.
      if (entry == null) return 0;
      EntityType<?> type = entry.type();
      if (type == null) continue; // data names an entity that is not present: try another pick
      // The closer band applies only when the caller asked for at least the normal minimum
      // distance, so a pulse with custom close distances keeps them.
      boolean small = type.getWidth() < 0.6f && minDist >= CaveLifeDirector.MIN_DIST;
      BlockPos spot =
          findSpot(level, player, entry, type, layer, random, hidden,
              small ? CaveLifeDirector.SMALL_MIN_DIST : minDist,
              small ? CaveLifeDirector.SMALL_MAX_DIST : maxDist);
      if (spot == null) {
        noSpot++;
        continue;
      }
      int n = spawnPack(level, entry, layer, spot, random, room);
      if (n > 0) {
        spawned += n;
        PACKS.merge(entry.name(), 1, Integer::sum);
        PrimitiveCraft.LOGGER.debug(
            "cave life: {} x{} at {} for {}", entry.name(), n, spot, player.getName().getString());
        // At most one group spawns per pulse; later picks run only after a pick found no spot or
        // spawned nothing.
        return n;
      }
    }
    return 0;
  }

  /** Weighted roll over this layer's entries that are under their cap here and allowed by the hostility/role switches. */
  static CaveLifeData.@Nullable Entry pick(
      ServerLevel level, CaveLayer layer, Vec3 at, RandomSource random, boolean huntersAllowed, boolean monsters) {
    List<CaveLifeData.Entry> open = new ArrayList<>();
    for (CaveLifeData.Entry e : CaveLifeData.entries(layer)) {
      EntityType<?> type = e.type();
      if (type == null) continue; // an absent type should not spend a pulse on an always-failed search
      if (!huntersAllowed && e.role() == CaveLifeData.Role.HUNTER) continue;
      if (!monsters && !type.getCategory().isFriendly()) continue;
      if (nearType(at, type) < e.maxAlive()) open.add(e);
    }
    double[] w = new double[open.size()];
    double sum = 0;
    for (int i = 0; i < open.size(); i++) {
      CaveLifeData.Entry e = open.get(i);
      // An entry's weight is divided by one plus its tracked count nearby: weight 6 with 2 near
      // gives 2, which spreads picks across species.
      w[i] = e.weight() / (1.0 + nearType(at, e.type()));
      sum += w[i];
    }
    if (sum <= 0) return null;
    double r = random.nextDouble() * sum;
    for (int i = 0; i < open.size(); i++) {
      r -= w[i];
      // Strict less-than keeps zero-weight entries from being chosen; the final fallback covers
      // floating-point leftovers when r lands exactly on the sum.
      if (r < 0) return open.get(i);
    }
    return open.getLast();
  }

  /**
   * Searches for a block that fits the entry's placement at distance in {@code [minDist, maxDist]}. The first 16 probes
   * stay within 90 degrees of the player's heading; the rest scan all around.
   */
  public static @Nullable BlockPos findSpot(
      ServerLevel level,
      Player player,
      CaveLifeData.Entry entry,
      EntityType<?> type,
      CaveLayer layer,
      RandomSource random,
      boolean hidden,
      int minDist,
      int maxDist) {
    BlockPos feet = player.blockPosition();
    Vec3 eye = player.getEyePosition();
    BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
    Vec3 heading =
        player.getDeltaMovement().horizontalDistanceSqr() > 0.001
            ? player.getDeltaMovement()
            : Vec3.directionFromRotation(0, player.getYRot());
    float ahead = (float) Mth.atan2(heading.z, heading.x);
    // Vertical scan band: the layer's span. A player well outside it may scan the whole level height, but only 16 blocks
    // up and down from his feet.
    int[] span = span(level, layer);
    // Half the layer's height, kept between 16 and 40; each step tests up to 2 * window + 1
    // heights per column.
    int window = Math.clamp((span[1] - span[0]) / 2, 16, 40);
    // Eight blocks of slack above and below the span count as still inside the layer.
    if (feet.getY() < span[0] - 8 || feet.getY() > span[1] + 8) {
      span = new int[] {level.getMinY(), level.getMaxY()};
      window = 16;
    }
    Vec3 look = player.getViewVector(1.0f);
    // The budget is decremented per column across all searches of one player tick; when it hits
    // zero the loop stops even before 24 columns, and the check runs before t advances.
    for (int t = 0; t < 24 && columnBudget-- > 0; t++) {
      float angle =
          t < 16
              ? ahead + (random.nextFloat() - 0.5f) * (float) Math.PI
              : random.nextFloat() * (float) (Math.PI * 2);
      double dist = minDist + random.nextDouble() * (maxDist - minDist);
      int x = feet.getX() + Mth.floor(Mth.cos(angle) * dist);
      int z = feet.getZ() + Mth.floor(Mth.sin(angle) * dist);
      int y0 = feet.getY();
      SPOT[0]++;
      if (!level.isPositionEntityTicking(p.set(x, y0, z))) {
        SPOT[1]++;
        continue; // columns that do not tick entities are skipped
      }
      boolean fitted = false;
      for (int dy = 0; dy <= window * 2; dy++) {
        // Walks dy = 0,1,2,3,4 to offsets 0,-1,+1,-2,+2, so nearer heights are probed before
        // farther ones and the lower of two equal distances comes first.
        int y = y0 + (dy % 2 == 0 ? dy / 2 : -(dy + 1) / 2); // nearest level first, downward first on ties
        // Keeps y strictly inside the layer span widened by one and at least two below the build
        // top, so a spot never sits on the level floor or against its top.
        if (y <= Math.max(level.getMinY(), span[0] - 1) || y >= Math.min(level.getMaxY() - 2, span[1] + 1)) continue;
        BlockPos at = fits(level, p.set(x, y, z), entry.place(), type);
        if (at == null) continue;
        fitted = true;
        // costlier checks only for a block that fits: layer, darkness, sight, nearby blocks
        int why =
            !inLayer(level, at, layer)
                ? 3
                : entry.dark() && level.getBrightness(LightLayer.BLOCK, at) > 7 ? 4
                : hidden && seen(level, eye, look, at) ? 5
                : entry.near() != null && !near(level, at, entry.near()) ? 6 : 0;
        if (why != 0) {
          SPOT[why]++;
          // Only the nearest fitting height in a column is judged; if it fails, the whole column
          // is dropped rather than trying heights farther away.
          break; // that spot is out; try another angle
        }
        return at;
      }
      if (!fitted) SPOT[2]++;
    }
    return null;
  }

  /** The block a {@code place} group's mob stands in at {@code p}, or null. Ceiling spots drop by the mob's height. */
  public static @Nullable BlockPos fits(
      ServerLevel level, BlockPos p, CaveLifeData.Place place, EntityType<?> type) {
    switch (place) {
      case FLOOR, WALL, LAVA_EDGE -> {
        // The floor must be a sturdy, dry top face and the whole spawn box must be free of blocks
        // and liquid.
        if (!level.getBlockState(p).isAir()
            || !level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
            || !level.getFluidState(p.below()).isEmpty()
            || !boxFits(level, p, type, false)) return null;
        if (place == CaveLifeData.Place.WALL && !besideWall(level, p)) return null;
        if (place == CaveLifeData.Place.LAVA_EDGE && !lavaNear(level, p)) return null;
        return p.immutable();
      }
      case CEILING -> {
        if (!level.getBlockState(p).isAir()
            || !level.getBlockState(p.above()).isFaceSturdy(level, p.above(), Direction.DOWN)
            || !level.getBlockState(p.below()).isAir()
            || !level.getBlockState(p.below(2)).isAir()) return null;
        // A mob taller than one block hangs lower: height 1.8 gives ceil 2, minus 1, so its feet
        // sit one block below the air block under the ceiling.
        int drop = Mth.ceil(type.getHeight()) - 1;
        BlockPos at = p.below(Math.max(0, drop));
        return boxFits(level, at, type, false) ? at : null;
      }
      case WATER -> {
        if (!level.getFluidState(p).is(FluidTags.WATER)
            || !level.getFluidState(p.below()).is(FluidTags.WATER)
            || !level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return null;
        return boxFits(level, p, type, true) ? p.immutable() : null;
      }
      default -> {
        return null;
      }
    }
  }

  private static boolean boxFits(ServerLevel level, BlockPos p, EntityType<?> type, boolean water) {
    AABB box = type.getSpawnAABB(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
    return level.noCollision(box) && (water || !level.containsAnyLiquid(box));
  }

  private static boolean besideWall(ServerLevel level, BlockPos p) {
    for (Direction d : Direction.Plane.HORIZONTAL) {
      BlockPos n = p.relative(d);
      if (level.getBlockState(n).isFaceSturdy(level, n, d.getOpposite())) return true;
    }
    return false;
  }

  private static boolean lavaNear(ServerLevel level, BlockPos p) {
    for (int dx = -3; dx <= 3; dx++)
      for (int dz = -3; dz <= 3; dz++)
        for (int dy = -1; dy <= 0; dy++)
          if (level.getFluidState(p.offset(dx, dy, dz)).is(FluidTags.LAVA)) return true;
    return false;
  }

  /** True when a matching block lies within 6 blocks sideways, 2 below or 3 above. */
  public static boolean near(ServerLevel level, BlockPos p, CaveLifeData.BlockMatch what) {
    BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
    for (int dy = -2; dy <= 3; dy++) // radius 6, floor below, ceiling above
    for (int dx = -NEAR_RADIUS; dx <= NEAR_RADIUS; dx++)
        for (int dz = -NEAR_RADIUS; dz <= NEAR_RADIUS; dz++)
          if (what.test(level.getBlockState(q.setWithOffset(p, dx, dy, dz)))) return true;
    return false;
  }

  /** Within 20 blocks any unobstructed line counts as seen; farther, only inside a 70 degree cone around the view. */
  public static boolean seen(ServerLevel level, Vec3 eye, Vec3 look, BlockPos spot) {
    Vec3 to = Vec3.atCenterOf(spot).subtract(eye);
    double d = to.length();
    // Spots beyond 20 blocks that lie more than 70 degrees off the view direction count as unseen
    // without a ray test.
    if (d > 20 && to.dot(look) < d * Math.cos(Math.toRadians(70))) return false;
    return canSee(level, eye, spot);
  }

  /** The min and max Y of the Strata band for a cave layer; other layers use the root hollows band. */
  public static int[] span(ServerLevel level, CaveLayer layer) {
    Strata strata = Strata.ofLevel(level);
    Strata.Layer band =
        switch (layer) {
          case DEN_WARRENS -> Strata.Layer.DEN_WARRENS;
          case ANCESTRAL_DEPTHS -> Strata.Layer.ANCESTRAL_DEPTHS;
          default -> Strata.Layer.ROOT_HOLLOWS;
        };
    return new int[] {strata.minY(band), strata.maxY(band)};
  }

  /** True when the line from the eye reaches the block's center, or stops just short of it. */
  public static boolean canSee(ServerLevel level, Vec3 eye, BlockPos spot) {
    Vec3 to = Vec3.atCenterOf(spot);
    HitResult hit =
        level.clip(
            new ClipContext(
                eye, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, CollisionContext.empty()));
    // A hit within about 1.22 blocks of the center counts as seen, so the block's own faces do not
    // hide it.
    return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(to) < 1.5;
  }

  /** Spawns one group: the entry's count of its base member around {@code spot}, then each companion's smaller clique. */
  public static int spawnPack(
          ServerLevel level,
          CaveLifeData.Entry entry,
          CaveLayer layer,
          BlockPos spot,
          RandomSource random,
          int budget) {
    int n = 0;
    EntityType<?> type = entry.type();
    if (type != null) {
      int count = entry.min() + random.nextInt(entry.max() - entry.min() + 1);
      for (int i = 0; i < count && n < budget; i++) {
        n += spawnOne(level, type, entry, layer, spot, random, i == 0) != null ? 1 : 0;
      }
    }
    // Companions: smaller cliques of other species around the same spot. A companion whose type is not present is
    // skipped.
    for (CaveLifeData.Companion c : entry.with()) {
      EntityType<?> ct = CaveLifeData.type(c.entity());
      if (ct == null) continue;
      int count = c.min() + random.nextInt(c.max() - c.min() + 1);
      for (int i = 0; i < count && n < budget; i++) {
        n += spawnOne(level, ct, entry, layer, spot, random, false) != null ? 1 : 0;
      }
    }
    return n;
  }

  /** One mob of {@code type}, at the anchor or a nearby offset that fits; tracks it on success. */
  private static @Nullable Mob spawnOne(
          ServerLevel level,
          EntityType<?> type,
          CaveLifeData.Entry entry,
          CaveLayer layer,
          BlockPos spot,
          RandomSource random,
          boolean first) {
    for (int attempt = 0; attempt < 8; attempt++) {
      BlockPos at = spot;
      // The first mob of a pack takes the searched spot on its first try; every other try scatters
      // up to 2 blocks sideways and 1 up or down.
      if (!first || attempt > 0) {
        // Scatter around the spot; wall and lava-edge groups only need a floor here.
        BlockPos q =
            spot.offset(random.nextInt(5) - 2, random.nextInt(3) - 1, random.nextInt(5) - 2);
        at =
            fits(
                level,
                q,
                entry.place() == CaveLifeData.Place.WALL || entry.place() == CaveLifeData.Place.LAVA_EDGE
                    ? CaveLifeData.Place.FLOOR
                    : entry.place(),
                type);
        if (at == null || !inLayer(level, at, layer)) continue;
      }
      Mob mob = spawnAt(level, type, at, random, entry.role(), entry.place() == CaveLifeData.Place.CEILING);
      if (mob != null) {
        ALIVE.add(new Tracked(mob, entry, entry.role()));
        // Most non-prey mobs walk past the player of the pulse.
        if (pulsePlayer != null
            && entry.role() != CaveLifeData.Role.PREY
            && mob instanceof PathfinderMob walker
            && random.nextFloat() < 0.7f) {
          walker.goalSelector.addGoal(5, new PassByGoal(walker, pulsePlayer));
        }
        return mob;
      }
    }
    return null;
  }

  /** Creates, places and tags one persistent mob; null when it does not fit or was not added. */
  public static @Nullable Mob spawnAt(
      ServerLevel level,
      EntityType<?> type,
      BlockPos at,
      RandomSource random,
      CaveLifeData.Role role,
      boolean hanging) {
    Entity entity = type.create(level, EntitySpawnReason.EVENT);
    if (!(entity instanceof Mob mob)) {
      if (entity != null) entity.discard();
      return null;
    }
    // Raises a hanging mob so its top sits 0.01 below the block boundary: height 0.9 gives y +
    // 0.09.
    double y = hanging ? at.getY() + Math.ceil(mob.getBbHeight()) - mob.getBbHeight() - 0.01 : at.getY();
    mob.snapTo(at.getX() + 0.5, y, at.getZ() + 0.5, random.nextFloat() * 360f, 0);
    // A mob refused here was never added to the level, so nothing needs discarding.
    if (!level.noCollision(mob)) return null;
    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
    mob.setPersistenceRequired();
    mob.addTag(CaveLifeDirector.TAG);
    mob.addTag(CaveLifeDirector.TAG + "." + role.id());
    if (hanging && mob instanceof Bat bat) bat.setResting(true);
    level.addFreshEntityWithPassengers(mob);
    return mob.isRemoved() ? null : mob;
  }

  private static void prune() {
    // Mobs leave the list here but are not discarded, so named or leashed mobs stay in the world.
    ALIVE.removeIf(t -> t.mob().isRemoved() || !t.mob().isAlive() || leftBooks(t.mob()));
  }

  /** Mobs that left the books are untracked, never despawned: a leashed mob is a pet, a named mob is someone's. */
  private static boolean leftBooks(Mob mob) {
    return mob.hasCustomName()
        || mob.isLeashed()
        || mob.isPassenger()
        || mob.isVehicle()
        || (mob instanceof OwnableEntity own && own.getOwnerReference() != null);
  }

  /** Tracked mobs within {@link #CAP_RADIUS} of {@code at}. */
  public static int near(Vec3 at) {
    int n = 0;
    for (Tracked t : ALIVE)
      if (t.mob().isAlive()
          && !t.mob().isRemoved()
          && t.mob().position().distanceToSqr(at) < CAP_RADIUS * CAP_RADIUS) n++;
    return n;
  }

  static int nearRole(Vec3 at, CaveLifeData.Role role) {
    int n = 0;
    for (Tracked t : ALIVE)
      if (t.role() == role
          && t.mob().isAlive()
          && t.mob().position().distanceToSqr(at) < CAP_RADIUS * CAP_RADIUS) n++;
    return n;
  }

  static int nearType(Vec3 at, EntityType<?> type) {
    int n = 0;
    for (Tracked t : ALIVE)
      if (t.mob().getType() == type
          && t.mob().isAlive()
          && t.mob().position().distanceToSqr(at) < CAP_RADIUS * CAP_RADIUS) n++;
    return n;
  }

  public static int alive() {
    prune();
    return ALIVE.size();
  }

  public static List<Tracked> tracked() {
    return ALIVE;
  }

  /** Discards tracked mobs far from every player and drops dead or untracked ones from the list. */
  public static void cull(MinecraftServer server) {
    Iterator<Tracked> it = ALIVE.iterator();
    while (it.hasNext()) {
      Mob mob = it.next().mob();
      if (mob.isRemoved() || !mob.isAlive() || leftBooks(mob)) {
        it.remove();
        continue;
      }
      // The search uses the mob's own level, so players in other dimensions never keep it alive.
      if (mob.level().getNearestPlayer(mob, CULL_DIST) == null) {
        mob.discard();
        it.remove();
      }
    }
  }

  /** Tracks tagged cave-life mobs again when they are loaded from disk. */
  public static void onJoin(EntityJoinLevelEvent event) {
    if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) return;
    if (!mob.entityTags().contains(TAG) || !event.loadedFromDisk()) return;
    // Skips a mob already tracked so a reload cannot count it twice against the caps.
    for (Tracked tracked : ALIVE) if (tracked.mob() == mob) return;
    // The entry is unknown after a reload; the role is rebuilt from the mob itself.
    ALIVE.add(new Tracked(mob, null, CaveLifeRoles.roleOf(mob)));
  }

  /** Set by {@link #pulse} to the player it runs for; pass-by goals target him. */
  private static @Nullable Player pulsePlayer;

  /**
   * Pass-by: the mob walks to a point beside the player and stops once close to it. It gives up on a target, after 600
   * ticks, or when the player is gone, in another level or more than 64 blocks away.
   */
  static final class PassByGoal extends Goal {
    private final PathfinderMob mob;
    private final Player player;
    private final double dx;
    private final double dz;
    private final double stop;
    private int ticks;
    private boolean done;

    PassByGoal(PathfinderMob mob, Player player) {
      this.mob = mob;
      this.player = player;
      // Aim point: 4 to 8 blocks from the player in a random direction.
      double side = 4 + mob.getRandom().nextInt(5);
      double a = mob.getRandom().nextDouble() * Math.PI * 2.0;
      this.dx = Math.cos(a) * side;
      this.dz = Math.sin(a) * side;
      // Aim point lies 4 to 8 blocks out and stop radius is 6 to 10, so a mob may count as passed
      // before reaching the point.
      this.stop = 6 + mob.getRandom().nextInt(5); // once this close to the aim point it has passed: stop
      this.setFlags(EnumSet.of(Flag.MOVE));
    }

    private Vec3 aim() {
      return player.position().add(dx, 0, dz); // follows the player's current position
    }

    private Vec3 leg() {
      // One navigation leg toward the aim point, at most 12 blocks long.
      Vec3 d = aim().subtract(mob.position());
      // 144 is 12 squared; longer paths are broken into 12-block legs that are refreshed every 40
      // ticks or when navigation ends.
      return d.lengthSqr() > 144 ? mob.position().add(d.normalize().scale(12)) : aim();
    }

    private boolean going() {
      return !done
          && ticks < 600
          && mob.getTarget() == null
          && player.isAlive()
          && !player.isRemoved()
          && player.level() == mob.level()
          && mob.distanceToSqr(player) < 64 * 64
          && mob.position().distanceToSqr(aim()) > stop * stop;
    }

    @Override
    public boolean canUse() {
      return going();
    }

    @Override
    public void start() {
      Vec3 to = leg();
      mob.getNavigation().moveTo(to.x, to.y, to.z, 1.0);
    }

    @Override
    public boolean canContinueToUse() {
      return going();
    }

    @Override
    public void tick() {
      if (++ticks % 40 == 0 || mob.getNavigation().isDone()) {
        Vec3 to = leg();
        mob.getNavigation().moveTo(to.x, to.y, to.z, 1.0);
      }
    }

    @Override
    public void stop() {
      // A timed-out or fighting mob never resumes the walk.
      if (ticks >= 600 || mob.getTarget() != null) done = true;
      mob.getNavigation().stop();
    }
  }

  /** Clears the per-player pulse timing. */
  public static void resetForTests() {
    NEXT_PULSE.clear();
  }

  /** Registry path of a mob's type. */
  public static String describe(Mob mob) {
    return BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
  }

  private CaveLifeDirector() {}
}
