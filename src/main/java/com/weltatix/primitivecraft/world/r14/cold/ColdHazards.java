package com.weltatix.primitivecraft.world.r14.cold;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.cave.IcicleBlock;
import com.weltatix.primitivecraft.registry.ModCaveWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * ICICLES as a surface hazard.
 *
 * While a player walks beneath a hanging icicle in the zone, the icicle
 * cracks (sound + snow dust), waits a short fuse, then its whole hanging
 * column drops as falling blocks that hurt what they land on. A projectile
 * hitting a hanging icicle cracks its column with a very short fuse.
 */
public final class ColdHazards {

    // Only biomes in this tag drop icicles (unless the test hook opens all biomes).
    public static final net.minecraft.tags.TagKey<Biome> FALLING_ICICLES =
            net.minecraft.tags.TagKey.create(Registries.BIOME,
                    PrimitiveCraft.id("r14_cold/falling_icicles"));
    /**
     * Search height above the feet; a column is scanned from 2 to REACH inclusive, so heights 2 to
     * 12 are checked.
     */
    public static final int REACH = 12;
    /**
     * The fuse is drawn uniformly from FUSE_MIN to FUSE_MAX inclusive, so a crack drops 14 to 24
     * ticks later.
     */
    public static final int FUSE_MIN = 14;     // ticks between crack and drop
    public static final int FUSE_MAX = 24;
    /** Falling-ice damage per block fallen, capped. */
    public static final float DAMAGE_PER_BLOCK = 1f;
    /**
     * Passed as the cap to setHurtsEntities; with 1 damage per block, a fall of 20 blocks still
     * deals only 8.
     */
    public static final int DAMAGE_MAX = 8;
    /** level → tip pos → tick it drops. */
    private static final Map<ServerLevel, Map<BlockPos, Long>> CRACKING = new WeakHashMap<>();

    /** Test hook: true ⇒ icicles drop in ANY biome. Null in production. */
    public static Boolean anyBiome;

    /** A downward-pointing icicle block. */
    static boolean hangingIcicle(BlockState s) {
        // Only icicles pointing down count; upward-pointing ones never crack or fall.
        return s.is(ModCaveWorld.ICICLE.get())
                && s.getValue(IcicleBlock.TIP_DIRECTION) == Direction.DOWN;
    }

    static boolean inZone(ServerLevel level, BlockPos pos) {
        // Boolean.TRUE.equals keeps a null test hook from throwing and treats it as false.
        return Boolean.TRUE.equals(anyBiome) || level.getBiome(pos).is(FALLING_ICICLES);
    }

    // =========================================================================
    // STAGE 1 — beneath a dangling icicle (throttled, zone-only)
    // =========================================================================

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Hazards run only on the server side; client ticks return at once.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!ColdConfig.on(ColdConfig.FALLING_ICICLES)) return;

        Player p = event.getEntity();
        // Adding the entity id staggers players across the five-tick cycle, so each player checks
        // once every 5 ticks without all players landing on the same tick.
        if (((p.tickCount + p.getId()) % 5) != 0) return;   // spread, ~4 Hz
        // Sneaking, creative and spectator players never trigger a crack.
        if (p.isSpectator() || p.isCreative() || p.isShiftKeyDown()) return;
        // The elapsed time and call count feed ColdCommand's watch counters, including calls that
        // find nothing.
        long t0 = System.nanoTime();
        BlockPos feet = p.blockPosition();
        if (inZone(level, feet)) {
            BlockPos tip = icicleAbove(level, feet);
            if (tip != null) crack(level, tip);
        }
        ColdCommand.WATCH_NANOS.addAndGet(System.nanoTime() - t0);
        ColdCommand.WATCH_CALLS.incrementAndGet();
    }

    /** First hanging icicle 2..REACH blocks above the feet column or one of its
     *  four neighbours; a column stops at the first block with collision.
     *  Returns null when there is none. */
    public static BlockPos icicleAbove(ServerLevel level, BlockPos feet) {
        // One mutable position is reused across all columns; a found position is returned as an
        // immutable copy.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Feet column first, then the four side neighbours, so an icicle straight overhead wins
        // over one beside the player.
        int[][] cols = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};  // head ±1
        for (int[] c : cols) {
            for (int dy = 2; dy <= REACH; dy++) {
                p.set(feet.getX() + c[0], feet.getY() + dy, feet.getZ() + c[1]);
                BlockState s = level.getBlockState(p);
                // Checked before the collision break, so an icicle is found even though it is not
                // air.
                if (hangingIcicle(s)) return p.immutable();
                // Any block with collision hides icicles above it in that column; air and
                // non-colliding blocks let the scan continue.
                if (!s.isAir() && !s.getCollisionShape(level, p).isEmpty()) break;
            }
        }
        // Reached only when none of the five columns holds a hanging icicle within reach.
        return null;
    }

    public static void crack(ServerLevel level, BlockPos tip) {
        // Each level gets its own map; the weak keys let an unloaded level's entries be collected.
        Map<BlockPos, Long> map = CRACKING.computeIfAbsent(level, k -> new HashMap<>());
        // A tip that is already cracking keeps its first fuse, so repeated player ticks never
        // reset or push back the drop.
        if (map.containsKey(tip)) return;   // one omen at a time per icicle
        // Absolute game time of the drop; nextInt(11) gives 0 to 10, so the fuse is 14 to 24
        // ticks.
        long when = level.getGameTime() + FUSE_MIN + level.getRandom().nextInt(FUSE_MAX - FUSE_MIN + 1);
        map.put(tip, when);
        level.playSound(null, tip, SoundEvents.GLASS_HIT, SoundSource.BLOCKS,
                1.2f, 0.5f);          // the omen, down low
        level.playSound(null, tip, SoundEvents.POINTED_DRIPSTONE_DRIP_WATER,
                SoundSource.BLOCKS, 1.0f, 0.6f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.SNOW_BLOCK.defaultBlockState()),
                tip.getX() + 0.5, tip.getY() + 0.2, tip.getZ() + 0.5, 12, 0.3, 0.2, 0.3, 0.0);
    }

    // =========================================================================
    // STAGE 2 — the drop (level ticks gated on non-empty)
    // =========================================================================

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A level with no cracking icicles costs only a map lookup per tick.
        Map<BlockPos, Long> map = CRACKING.get(level);
        if (map == null || map.isEmpty()) return;
        long now = level.getGameTime();
        Iterator<Map.Entry<BlockPos, Long>> it = map.entrySet().iterator();
        List<BlockPos> due = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Long> e = it.next();
            // Due tips are removed through the iterator and dropped after the loop, because fall()
            // must not run while the map is being iterated.
            if (e.getValue() <= now) { due.add(e.getKey()); it.remove(); continue; }
            // during the fuse: faint snow dust under the doomed tip every 4 ticks
            if ((e.getValue() - now) % 4 == 0) {
                BlockPos tip = e.getKey();
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.SNOW_BLOCK.defaultBlockState()),
                        tip.getX() + 0.5, tip.getY() + 0.1, tip.getZ() + 0.5, 3, 0.2, 0.1, 0.2, 0.0);
            }
        }
        // fall() re-checks each tip, so an icicle broken during its fuse drops nothing.
        for (BlockPos tip : due) fall(level, tip);
    }

    /** Drop the hanging column (up to 16 blocks, from the tip upwards) as
     *  falling blocks, one per icicle block, each hurting what it lands on
     *  and dropping nothing. Returns the spawned falling blocks. */
    public static List<FallingBlockEntity> fall(ServerLevel level, BlockPos tip) {
        List<FallingBlockEntity> out = new ArrayList<>();
        // The tip may have been mined or changed since it cracked; then nothing falls and the list
        // is empty.
        if (!hangingIcicle(level.getBlockState(tip))) return out;
        List<BlockPos> column = new ArrayList<>();
        BlockPos.MutableBlockPos p = tip.mutable();
        // Walks upward from the tip and stops at the first non-icicle block or after 16 blocks.
        while (hangingIcicle(level.getBlockState(p)) && column.size() < 16) {  // whole column
            column.add(p.immutable());
            p.move(Direction.UP);
        }
        level.playSound(null, tip, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0f, 0.7f);
        for (BlockPos at : column) {
            BlockState s = level.getBlockState(at);
            // Re-checked because spawning a falling block at a lower position can change the
            // blocks above it.
            if (!hangingIcicle(s)) continue;
            FallingBlockEntity piece = FallingBlockEntity.fall(level, at, s);
            // damage scales with the fall distance, capped
            piece.setHurtsEntities(DAMAGE_PER_BLOCK, DAMAGE_MAX);
            // The falling icicles leave no item or block behind.
            piece.disableDrop();
            out.add(piece);
        }
        return out;
    }

    // =========================================================================
    // PROJECTILES cut the cord: hitting a hanging icicle in the zone cracks
    // its whole column with a 2-tick fuse.
    // =========================================================================

    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Server only, and only when the falling-icicles switch is on.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!ColdConfig.on(ColdConfig.FALLING_ICICLES)) return;
        var hit = event.getRayTraceResult();
        // Entity hits and misses return here; only a block hit can crack an icicle.
        if (!(hit instanceof BlockHitResult bh) || hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = bh.getBlockPos();
        // The zone is checked at the hit block, not at the shooter.
        if (!hangingIcicle(level.getBlockState(pos)) || !inZone(level, pos)) return;
        BlockPos tip = pos;
        while (hangingIcicle(level.getBlockState(tip.below()))) tip = tip.below();
        // fast crack; fall() reads the full column from the tip
        CRACKING.computeIfAbsent(level, k -> new HashMap<>())
                .put(tip, level.getGameTime() + 2);
        // The sound plays at the struck block, which can sit above the tip.
        level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS,
                1.2f, 0.6f);
    }

    private ColdHazards() {}
}
