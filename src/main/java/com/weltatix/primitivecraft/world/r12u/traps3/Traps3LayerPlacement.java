package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Places a feature on the floors or ceilings of open spaces inside a biome band, scanning the
 * origin's whole column and picking up to {@code picks} of the spots found.
 */
public class Traps3LayerPlacement extends PlacementModifier {
    /** Which side of an open space the positions sit on. */
    public enum Surface implements StringRepresentable {
        FLOOR("floor"),
        CEILING("ceiling");

        public static final Codec<Surface> CODEC = StringRepresentable.fromEnum(Surface::values);

        private final String name;

        Surface(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final MapCodec<Traps3LayerPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Surface.CODEC.fieldOf("surface").forGetter(placement -> placement.surface),
            TagKey.hashedCodec(Registries.BIOME).fieldOf("biomes").forGetter(placement -> placement.biomes),
            Codec.intRange(1, 32).optionalFieldOf("headroom", 2).forGetter(placement -> placement.headroom),
            Codec.intRange(1, 64).optionalFieldOf("max_room", 64).forGetter(placement -> placement.maxRoom),
            Codec.intRange(1, 16).optionalFieldOf("picks", 1).forGetter(placement -> placement.picks))
            .apply(instance, Traps3LayerPlacement::new));

    /** How far past the last in-band sample the scan runs before stopping, and how far above the
     * bottom it looks for the band before giving up. */
    static final int LEAVE = 32;
    static final int GIVE_UP = 160;

    private final Surface surface;
    private final TagKey<Biome> biomes;
    private final int headroom;
    private final int maxRoom;
    private final int picks;

    public Traps3LayerPlacement(Surface surface, TagKey<Biome> biomes, int headroom, int maxRoom, int picks) {
        this.surface = surface;
        this.biomes = biomes;
        this.headroom = headroom;
        this.maxRoom = maxRoom;
        this.picks = picks;
    }

    static boolean solid(BlockState state) {
        return !state.isAir() && state.getFluidState().isEmpty() && state.isSolid();
    }

    /** The column walk: air blocks resting on a solid floor for {@link Surface#FLOOR}, air blocks
     * under a solid ceiling for {@link Surface#CEILING}, each with enough open space
     * ({@link #open} counts in the surface's own direction). */
    public static List<BlockPos> scan(WorldGenLevel level, int x, int z, TagKey<Biome> biomes,
                                      Surface surface, int headroom, int maxRoom) {
        List<BlockPos> found = new ArrayList<>();
        // Starts one above the world floor so the block below the first sample can always be read.
        int bottom = level.getMinY() + 1;
        int top = level.getMaxY() - 1;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x, bottom, z);
        BlockState below = level.getBlockState(at.setY(bottom - 1));
        BlockState here = level.getBlockState(at.setY(bottom));
        boolean entered = false;
        boolean in = false;
        int lastIn = bottom;
        int qx = QuartPos.fromBlock(x);
        int qz = QuartPos.fromBlock(z);
        // Only two block reads are new per step: below and here roll forward from the last step,
        // and only above is fetched.
        for (int y = bottom; y < top; y++) {
            // The biome is sampled once per noise cell (every fourth block); the scan stops once it
            // has left the band, or if it never reaches it.
            if (y == bottom || (y & 3) == 0) {
                in = level.getNoiseBiome(qx, QuartPos.fromBlock(y), qz).is(biomes);
                if (in) {
                    entered = true;
                    lastIn = y;
                } else if (entered ? y - lastIn > LEAVE : y - bottom > GIVE_UP) {
                    break;
                }
            }
            BlockState above = level.getBlockState(at.setY(y + 1));
            if (in && here.isAir()) {
                if (surface == Surface.FLOOR) {
                    // FLOOR checks only headroom upward; maxRoom plays no part for floors.
                    if (solid(below) && open(level, at, y, 1, headroom) >= headroom) {
                        found.add(new BlockPos(x, y, z));
                    }
                } else if (solid(above)) {
                    // One measurement decides both bounds.
                    int room = open(level, at, y, -1, maxRoom + 1);
                    if (room >= headroom && room <= maxRoom) {
                        found.add(new BlockPos(x, y, z));
                    }
                }
            }
            below = here;
            here = above;
        }
        return found;
    }

    /** Counts air blocks from y stepping {@code step} (1 up, -1 down), up to {@code limit}; leaves
     * the position back at y for the caller's walk. */
    private static int open(WorldGenLevel level, BlockPos.MutableBlockPos at, int y, int step, int limit) {
        int n = 0;
        // limit caps the walk, so each probe reads at most limit blocks.
        while (n < limit && level.getBlockState(at.setY(y + n * step)).isAir()) {
            n++;
        }
        // The shared mutable position must come back to y, or the next above read in scan would be
        // off.
        at.setY(y);
        return n;
    }

    // ---- Profiling counters, only updated while Traps3ColonyFeature.RECORD is set ----
    static final AtomicLong SCANS = new AtomicLong();
    static final AtomicLong SCAN_NANOS = new AtomicLong();

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos origin) {
        // The clock is read only while recording, so profiling costs nothing otherwise.
        long t0 = Traps3ColonyFeature.RECORD ? System.nanoTime() : 0;
        List<BlockPos> found = scan(context.getLevel(), origin.getX(), origin.getZ(),
                biomes, surface, headroom, maxRoom);
        if (Traps3ColonyFeature.RECORD) {
            SCAN_NANOS.addAndGet(System.nanoTime() - t0);
            SCANS.incrementAndGet();
        }
        // With no more spots than picks every spot is used, with no random draw.
        if (found.size() <= picks) {
            return found.stream();
        }
        // Pick distinct positions at random.
        List<BlockPos> out = new ArrayList<>();
        for (int i = 0; i < picks; i++) {
            // Removing each pick from the list keeps the picks distinct; this mutates the list
            // scan returned.
            out.add(found.remove(random.nextInt(found.size())));
        }
        return out.stream();
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModTraps3.LAYER_SURFACE.get();
    }
}
