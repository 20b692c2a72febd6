package com.weltatix.primitivecraft.world.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.Bloodvine;
import com.weltatix.primitivecraft.entity.plant.BogGulper;
import com.weltatix.primitivecraft.entity.plant.Dewlash;
import com.weltatix.primitivecraft.entity.plant.Gluewort;
import com.weltatix.primitivecraft.entity.plant.Lashbriar;
import com.weltatix.primitivecraft.entity.plant.NooseRoot;
import com.weltatix.primitivecraft.entity.plant.PitMaw;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.entity.plant.Snapjaw;
import com.weltatix.primitivecraft.mixin.r14.PathNavigationRegionAccessor;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.jspecify.annotations.Nullable;

/**
 * Keeps mobs off the forest's traps: tagged hazard blocks and the zones marked
 * around anchored plants and orb-weaver webs are reported to the pathfinder as
 * damaging path types.
 *
 * <p>Zones are kept per dimension as counts per cell, so overlapping zones do not
 * clear each other, and every touched cell is invalidated in the level's path
 * type cache.
 */
public final class HazardAvoidance {
    /** Blocks that mobs treat as damaging when pathing. */
    public static final TagKey<Block> HAZARDS =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("mob_hazards"));

    /** Weight of a core cell; any count at or above it means the cell is core. */
    static final int MARK = 1 << 16;

    public static @Nullable PathType pathType(BlockGetter getter, BlockPos pos) {
        if (!R14ForestConfig.on(R14ForestConfig.HAZARD_AVOIDANCE)) return null;
        BlockState state = getter.getBlockState(pos);
        if (state.is(HAZARDS)) return PathType.DAMAGING;
        // With no zones in any dimension, only the block tag applies.
        if (ZONES.isEmpty()) return null;
        // The dimension key comes from the level behind the getter.
        Level level = getter instanceof Level l ? l
                : getter instanceof PathNavigationRegion r
                        ? ((PathNavigationRegionAccessor) r).primitivecraft$level() : null;
        // Getters that are neither a level nor a navigation region give no dimension, so only the
        // block tag applies.
        if (level == null) return null;
        var zone = ZONES.get(level.dimension());
        if (zone == null) return null;
        int v = zone.get(pos.asLong());
        // Any count at or above MARK means at least one zone has this cell as core, however many
        // ring cells overlap it.
        if (v >= MARK) return PathType.DAMAGING;
        // Outer ring cells only count where the cell itself is open.
        return v > 0 && state.getCollisionShape(getter, pos).isEmpty() ? PathType.DAMAGING_IN_NEIGHBOR : null;
    }

    /** Zone state at a cell: 0 none, 1 outer ring, 2 core. */
    public static int zoneAt(Level level, BlockPos pos) {
        var zone = ZONES.get(level.dimension());
        int v = zone == null ? 0 : zone.get(pos.asLong());
        // For example, a count of 65537 (one core and one ring) reports 2, and a count of 3
        // reports 1.
        return v >= MARK ? 2 : v > 0 ? 1 : 0;
    }

    /** Ground-zone radius per plant kind. */
    public static double reach(RootedPlant plant) {
        return plant instanceof Lashbriar ? 4.5
                : plant instanceof Dewlash ? 3.5
                : plant instanceof Bloodvine ? 3.0
                : plant instanceof Gluewort ? 2.5
                : plant instanceof BogGulper ? 2.0
                : plant instanceof Snapjaw || plant instanceof PitMaw ? 1.5
                : plant instanceof NooseRoot ? 2.2
                : 2.0;
    }

    // ── Plumbing ────────────────────────────────────────────────────────────────

    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity e = event.getEntity();
        // Only anchored plants and spiders in a web with a hub get a zone when they join.
        if (e instanceof RootedPlant plant && plant.isAnchored()) markPlant(level, plant);
        else if (e instanceof OrbWeaver w && w.hub() != null && w.inWeb()) markWeb(level, w);
    }

    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Any plant or spider that leaves is unmarked, even one that never got a zone; unmark does
        // nothing if no zone is stored for the id.
        if (event.getEntity() instanceof RootedPlant || event.getEntity() instanceof OrbWeaver)
            unmark(level, event.getEntity().getUUID());
    }

    /** Re-marking replaces the plant's previous zone. */
    public static void markPlant(ServerLevel level, RootedPlant plant) {
        BlockPos anchor = plant.getAnchor();
        // A plant whose ground direction is UP hangs from above, so its zone is the floor below
        // it, searched up to 12 cells down.
        if (plant.groundDirection() == Direction.UP) mark(level, plant.getUUID(), floorZone(level, anchor, reach(plant), 12));
        else mark(level, plant.getUUID(), groundZone(level, anchor, reach(plant)));
    }

    public static void markWeb(ServerLevel level, OrbWeaver spider) {
        BlockPos hub = spider.hub();
        if (hub != null) mark(level, spider.getUUID(), floorZone(level, hub, 2.0, 10));
    }

    public static void unmarkWeb(ServerLevel level, OrbWeaver spider) {
        unmark(level, spider.getUUID());
    }

    // ── Zone shapes ─────────────────────────────────────────────────────────────

    /** Standable cells within {@code reach} of the anchor, ±2 in height. Code 2
     *  marks the core (within one block), code 1 the outer ring. */
    private static long[] groundZone(Level level, BlockPos anchor, double reach) {
        // Rounding the radius up lets the square loop cover every cell of the circle; for reach
        // 4.5 it scans 9 by 9 columns.
        int r = (int) Math.ceil(reach);
        Long2IntOpenHashMap out = new Long2IntOpenHashMap();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > reach) continue;
            // Columns within one block of the anchor, for example dx=1 and dz=0, become core; the
            // diagonal (1,1) at 1.41 is ring.
            int code = d <= 1 ? 2 : 1;
            for (int dy = -2; dy <= 2; dy++) {
                p.set(anchor.getX() + dx, anchor.getY() + dy, anchor.getZ() + dz);
                // A cell reached twice keeps the higher code, so core wins over ring.
                if (feet(level, p)) out.put(p.asLong(), Math.max(out.get(p.asLong()), code));
            }
        }
        return pack(out);
    }

    /** For each column within {@code radius} of the top, the first standable cell
     *  below it, searching at most {@code depth} cells down. */
    private static long[] floorZone(Level level, BlockPos top, double radius, int depth) {
        int r = (int) Math.ceil(radius);
        Long2IntOpenHashMap out = new Long2IntOpenHashMap();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // Comparing squared distances gives the same circle as groundZone without a square
            // root.
            if (dx * dx + dz * dz > radius * radius) continue;
            for (int dy = 1; dy <= depth; dy++) {
                p.set(top.getX() + dx, top.getY() - dy, top.getZ() + dz);
                // Only the first standable cell in each column is marked, and always as ring, so
                // floor zones never have a core.
                if (feet(level, p)) { out.put(p.asLong(), 1); break; }
            }
        }
        return pack(out);
    }

    private static boolean feet(Level level, BlockPos.MutableBlockPos p) {
        // Unloaded cells are skipped so the scan never reads or loads chunks it does not need.
        if (!level.isLoaded(p)) return false;               // skip unloaded cells
        BlockState here = level.getBlockState(p);
        if (!here.getCollisionShape(level, p).isEmpty()) return false;
        BlockPos below = p.below();                         // standable: solid block or fluid below
        return !level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                || !level.getFluidState(below).isEmpty();
    }

    private static long[] pack(Long2IntOpenHashMap m) {
        // Cells are stored as pairs: position as a long, then its code, so the array length is
        // always twice the cell count.
        long[] out = new long[m.size() * 2];
        int i = 0;
        for (var e : m.long2IntEntrySet()) { out[i++] = e.getLongKey(); out[i++] = e.getIntValue(); }
        return out;
    }

    // ── Registrations: per-id cell ownership ────────────────────────────────────

    private static final Map<ResourceKey<Level>, Long2IntOpenHashMap> ZONES = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<UUID, long[]>> MARKS = new HashMap<>();

    /** Core cells outweigh any realistic count of overlapping ring cells. */
    private static int weight(int code) {
        return code >= 2 ? MARK : 1;
    }

    private static void mark(ServerLevel level, UUID id, long[] cells) {
        // Removing first keeps one id from being counted twice when it is marked again.
        unmark(level, id);          // drop any previous zone of this id
        // An empty zone leaves no entry in MARKS, so a later unmark for this id finds nothing to
        // remove.
        if (cells.length == 0) return;
        var zone = ZONES.computeIfAbsent(level.dimension(), k -> new Long2IntOpenHashMap());
        MARKS.computeIfAbsent(level.dimension(), k -> new java.util.HashMap<>()).put(id, cells);
        for (int i = 0; i < cells.length; i += 2) {
            // Counts add up, so two overlapping zones keep a shared cell marked until both are
            // gone. A core cell adds MARK (65536), a ring cell adds 1.
            zone.addTo(cells[i], weight((int) cells[i + 1]));
            // The level caches path types per cell, so every changed cell must be invalidated or
            // mobs keep pathing on the old type.
            level.getPathTypeCache().invalidate(BlockPos.of(cells[i]));
        }
    }

    private static void unmark(ServerLevel level, UUID id) {
        var marks = MARKS.get(level.dimension());
        long[] cells = marks == null ? null : marks.remove(id);
        var zone = ZONES.get(level.dimension());
        if (cells == null || zone == null) return;
        for (int i = 0; i < cells.length; i += 2) {
            // addTo returns the count before the change, so subtracting the weight gives the new
            // count; a cell whose count drops to zero or below is removed, so zero never stays
            // stored and an empty dimension map can be dropped.
            if (zone.addTo(cells[i], -weight((int) cells[i + 1])) - weight((int) cells[i + 1]) <= 0) zone.remove(cells[i]);
            level.getPathTypeCache().invalidate(BlockPos.of(cells[i]));
        }
        // Removing an empty map lets pathType return early for this dimension.
        if (zone.isEmpty()) ZONES.remove(level.dimension());
    }

    /** Wipes all zones; called when the server stops. */
    public static void clearAll() {
        // Zones are kept in static maps that outlive a server, so they have to be cleared when it
        // stops.
        ZONES.clear();
        MARKS.clear();
    }

    private HazardAvoidance() {}
}
