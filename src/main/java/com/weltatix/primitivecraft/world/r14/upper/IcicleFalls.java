package com.weltatix.primitivecraft.world.r14.upper;

import com.weltatix.primitivecraft.block.cave.IcicleBlock;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The icicle ambush. Hanging icicles above players are checked; brittle ones crack with a
 * creak, ice dust and snowflakes, then after a short delay the shaft drops as a column of
 * {@link FallingBlockEntity}s, and a shatter plays where each falling piece ends up.
 */
public final class IcicleFalls {

    private IcicleFalls() {}

    /** How many blocks above the eyes the scan looks for hanging icicles. */
    public static final int REACH = 12;
    /** Crack → fall delay in ticks. */
    public static final int DELAY_MIN = 16;
    public static final int DELAY_MAX = 26;

    /** Pending cracks per level (weakly keyed on the level): icicle base position → fall tick.
     *  A base already pending is not cracked again. */
    private static final Map<ServerLevel, Map<Long, Long>> CRACKING = new WeakHashMap<>();
    /**
     * Filled only by fall() and drained by tickFalling(). Holds strong references until each piece
     * is seen removed.
     */
    private static final List<FallingBlockEntity> FALLING = new ArrayList<>();

    /**
     * Running totals of new cracks and dropped shafts, never reset here.
     */
    public static int cracked;
    public static int fallen;

    /** Position-hashed brittleness, the same for a given base every time. */
    public static boolean brittle(BlockPos base) {
        // Multiplies by a fixed odd 64-bit constant, then folds the high bits down, so
        // neighbouring positions scatter. floorMod keeps a negative hash in 0..9.
        long h = base.asLong() * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        return Math.floorMod(h, 10) < 7; // ~70% of bases are brittle
    }

    /** A DOWN-pointing icicle block is part of a hanging shaft. */
    public static boolean hangingIcicle(BlockState s) {
        return s.getBlock() instanceof IcicleBlock && s.getValue(IcicleBlock.TIP_DIRECTION) == Direction.DOWN;
    }

    /* ----- server tick: player scans, due cracks, falling pieces ----- */

    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            long now = level.getGameTime();
            // Players are scanned every 5 ticks and only while the config is on. Pending cracks
            // and falling pieces still finish when it is turned off.
            if (UpperConfig.icicleFalls() && now % 5 == 0) {
                for (ServerPlayer player : level.players()) {
                    if (player.isSpectator()) continue;
                    // The scan starts at the block above floor(eyeY). The columns are centred on
                    // the feet X/Z.
                    scan(level, player.blockPosition(), (int) Math.floor(player.getEyeY()), now);
                }
            }
            tickCracks(level, now);
        }
        tickFalling();
    }

    /** Scans the 3x3 columns above one player; returns how many icicles were newly cracked. */
    public static int scan(ServerLevel level, BlockPos feet, int eyeY, long now) {
        int started = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only the first non-air block above the eyes counts: a hanging icicle is traced
                // up to its base, anything else ends this column.
                for (int y = eyeY + 1; y <= eyeY + REACH; y++) {
                    BlockState s = level.getBlockState(at.set(feet.getX() + dx, y, feet.getZ() + dz));
                    if (s.isAir()) continue;
                    if (hangingIcicle(s)) {
                        // The climb always starts from the first icicle met, so the base key is
                        // the same for every player under a shaft. That is what stops double
                        // cracking.
                        BlockPos base = at.immutable();
                        while (hangingIcicle(level.getBlockState(base.above()))) base = base.above();
                        if (brittle(base)) {
                            // The sounds and particles go at the lowest block seen in this column,
                            // not at the base.
                            if (crack(level, base, at.immutable(), now)) started++;
                        }
                    }
                    // The first non-air block in a column ends the search, whether or not it was
                    // an icicle.
                    break;
                }
            }
        }
        return started;
    }

    /** The creak: sounds and particles at the tip, and the fall scheduled. Returns whether the
     *  base was newly cracked (false if it is already pending). */
    public static boolean crack(ServerLevel level, BlockPos base, BlockPos tip, long now) {
        Map<Long, Long> cracks = CRACKING.computeIfAbsent(level, k -> new HashMap<>());
        if (cracks.containsKey(base.asLong())) return false;
        // The fall is due between DELAY_MIN and DELAY_MAX ticks from now, both inclusive: 16 to 26
        // ticks, or 0.8 to 1.3 seconds.
        cracks.put(base.asLong(), now + DELAY_MIN + level.getRandom().nextInt(DELAY_MAX - DELAY_MIN + 1));
        cracked++;
        level.playSound(null, tip, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 1.0f,
                0.55f + level.getRandom().nextFloat() * 0.2f); // low pitch
        level.playSound(null, tip, SoundEvents.POWDER_SNOW_BREAK, SoundSource.BLOCKS, 0.8f, 0.7f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.PACKED_ICE.defaultBlockState()),
                tip.getX() + 0.5, tip.getY() + 0.2, tip.getZ() + 0.5, 10, 0.25, 0.1, 0.25, 0.0);
        level.sendParticles(ParticleTypes.SNOWFLAKE, tip.getX() + 0.5, tip.getY() + 0.3, tip.getZ() + 0.5,
                6, 0.2, 0.1, 0.2, 0.01);
        return true;
    }

    private static void tickCracks(ServerLevel level, long now) {
        Map<Long, Long> cracks = CRACKING.get(level);
        if (cracks == null || cracks.isEmpty()) return;
        // The due entries are gathered first and removed through the iterator, so fall() never
        // runs while the map is being iterated.
        Iterator<Map.Entry<Long, Long>> it = cracks.entrySet().iterator();
        List<BlockPos> due = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<Long, Long> e = it.next();
            if (e.getValue() <= now) {
                due.add(BlockPos.of(e.getKey()));
                it.remove();
            }
        }
        for (BlockPos base : due) {
            // Only drop what is still loaded and still hanging there.
            if (level.isLoaded(base) && hangingIcicle(level.getBlockState(base))) fall(level, base);
        }
    }

    /**
     * Let go: the shaft's blocks (at most 16) become {@link FallingBlockEntity}s, bottom first;
     * only the lowest piece, the tip, hurts. Returns the column size.
     */
    public static int fall(ServerLevel level, BlockPos base) {
        List<BlockPos> column = new ArrayList<>();
        // Walks down from the base while blocks are still downward icicles, capped at 16 blocks.
        for (BlockPos p = base; hangingIcicle(level.getBlockState(p)) && column.size() < 16; p = p.below()) {
            column.add(p);
        }
        int n = 0;
        // Bottom first means each block below is already turned into an entity before the one
        // above it lets go.
        for (int i = column.size() - 1; i >= 0; i--) { // bottom (tip) first
            BlockPos q = column.get(i);
            FallingBlockEntity falling = FallingBlockEntity.fall(level, q, level.getBlockState(q));
            // Stops drop loot if the piece cannot land as a block.
            falling.dropItem = false;
            // Only the tip hurts entities. The first argument, 1.0, is the damage per block
            // fallen, and icicleDamage() is the cap.
            if (i == column.size() - 1) falling.setHurtsEntities(1.0f, UpperConfig.icicleDamage());
            FALLING.add(falling);
            n++;
        }
        if (n > 0) {
            fallen++;
            level.playSound(null, base, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.9f, 1.5f);
        }
        return n;
    }

    /** Last known position of each live falling piece; once a piece is removed, the shatter
     *  plays where it was last seen. */
    private static final Map<FallingBlockEntity, Vec3> LAST = new WeakHashMap<>();

    private static void tickFalling() {
        for (Iterator<FallingBlockEntity> it = FALLING.iterator(); it.hasNext(); ) {
            FallingBlockEntity f = it.next();
            if (f.isRemoved()) {
                // LAST is filled only on ticks after the piece is added. If a piece is removed
                // before its first check, its current position is used instead.
                Vec3 at = LAST.getOrDefault(f, f.position());
                if (f.level() instanceof ServerLevel level) {
                    level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS,
                            0.7f, 1.2f + level.getRandom().nextFloat() * 0.3f);
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.PACKED_ICE.defaultBlockState()),
                            at.x, at.y + 0.2, at.z, 14, 0.3, 0.1, 0.3, 0.05);
                }
                LAST.remove(f);
                it.remove();
            } else {
                // A piece's position is recorded every tick until it is removed.
                LAST.put(f, f.position());
            }
        }
    }
}
