package com.weltatix.primitivecraft.world.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.lore.StoryWallBlock;
import com.weltatix.primitivecraft.registry.ModCaveLore;
import com.weltatix.primitivecraft.registry.ModDepths;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import org.jspecify.annotations.Nullable;

/**
 * Places a story wall carrying a verse into the rock near a floor position,
 * with handprints and cave paintings around it, an unlit candle in front and,
 * in some layers, a bone block beside it.
 */
public class StoryAlcovePiece extends StructurePiece {

    /** Rock a story wall may replace. */
    public static final TagKey<Block> ROCK =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("story_wall_rock"));

    private final BlockPos floor;
    private final int verse;
    private final String layer;

    public StoryAlcovePiece(BlockPos floor, int verse, String layer) {
        // The box spans the whole chunk column holding the floor, from four below to six above it,
        // so decoration never reaches into neighbouring chunks.
        super(ModCaveLore.ALCOVE_PIECE.get(), 0, box(floor));
        this.floor = floor;
        this.verse = verse;
        this.layer = layer;
    }

    public StoryAlcovePiece(CompoundTag tag) {
        super(ModCaveLore.ALCOVE_PIECE.get(), tag);
        this.floor = new BlockPos(tag.getIntOr("FX", 0), tag.getIntOr("FY", 0), tag.getIntOr("FZ", 0));
        // Missing save data falls back to verse 1, an empty layer, and a floor at the origin.
        this.verse = tag.getIntOr("Verse", 1);
        this.layer = tag.getStringOr("Layer", "");
    }

    private static BoundingBox box(BlockPos floor) {
        ChunkPos c = ChunkPos.containing(floor);
        return new BoundingBox(c.getMinBlockX(), floor.getY() - 4, c.getMinBlockZ(),
                c.getMaxBlockX(), floor.getY() + 6, c.getMaxBlockZ());
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("FX", this.floor.getX());
        tag.putInt("FY", this.floor.getY());
        tag.putInt("FZ", this.floor.getZ());
        tag.putInt("Verse", this.verse);
        tag.putString("Layer", this.layer);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
            ChunkGenerator generator, RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos referencePos) {
        // Only the chunk that holds the floor paints, so the alcove is placed once even though the
        // box is offered to one chunk at a time.
        if (chunkBB.isInside(this.floor)) {
            paint(level, this.floor, this.verse, this.layer, random, this.boundingBox);
        }
    }

    /**
     * Searches outward from {@code floor}, within {@code limit}, for a spot to stand on
     * that faces a column of three rock blocks, and decorates it. Returns the position
     * of the story wall, or null if no such spot was found.
     */
    public static @Nullable BlockPos paint(WorldGenLevel level, BlockPos floor, int verse, String layer,
                                           RandomSource random, BoundingBox limit) {
        // Candidate spots in square rings of growing radius around the floor.
        List<BlockPos> spots = new ArrayList<>();
        // Rings run from radius 0 to 15 by Chebyshev distance, each with seven heights from -3 to
        // 3; ring r holds 8r columns, e.g. 8 columns and 56 spots at r = 1, before clipping to the
        // limit.
        for (int r = 0; r <= 15; r++) {
            List<BlockPos> ring = new ArrayList<>();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only the ring's border, so each column is visited once across all
                    // rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = -3; dy <= 3; dy++) {
                        BlockPos p = floor.offset(dx, dy, dz);
                        if (limit.isInside(p)) ring.add(p);
                    }
                }
            }
            // Don't always prefer the same quadrant.
            for (int i = ring.size() - 1; i > 0; i--) {
                // Fisher-Yates shuffle within one ring; nearer rings still come before farther
                // ones.
                int j = random.nextInt(i + 1);
                BlockPos t = ring.get(i); ring.set(i, ring.get(j)); ring.set(j, t);
            }
            spots.addAll(ring);
        }

        // A random starting direction, tried in turn, so walls don't always face the same way.
        int start = random.nextInt(4);
        for (BlockPos spot : spots) {
            if (!standable(level, spot, limit)) continue;
            for (int k = 0; k < 4; k++) {
                Direction dir = Direction.from2DDataValue((start + k) % 4);
                BlockPos centre = spot.above().relative(dir);
                // The wall needs rock at the centre and directly above and below it, all inside
                // the limit.
                if (!inside(limit, centre, centre.above(), centre.below())) continue;
                if (!rock(level, centre) || !rock(level, centre.below()) || !rock(level, centre.above())) continue;
                decorate(level, spot, dir, verse, layer, random, limit);
                // Returns the first fitting wall; later spots are never examined.
                return centre;
            }
        }
        // Null when no spot within fifteen blocks has a three-high rock face beside it.
        return null;
    }

    private static void decorate(WorldGenLevel level, BlockPos spot, Direction dir, int verse, String layer,
                                 RandomSource random, BoundingBox limit) {
        // Recomputed from the spot and direction, matching the centre that paint checked.
        BlockPos centre = spot.above().relative(dir);

        // The story wall carries the verse.
        set(level, centre, ModCaveLore.STORY_WALL.get().defaultBlockState().setValue(StoryWallBlock.VERSE, verse), limit);

        // A handprint in the rock above the story wall.
        if (rock(level, centre.above())) {
            set(level, centre.above(), ModDepths.HANDPRINT_WALL.get().defaultBlockState(), limit);
        }

        // Hunt, spirit and handprint paintings on the flanking walls.
        Direction side = dir.getClockWise();
        // Tries both sides of the wall; each side gets a painting with chance 0.8 when it is rock
        // with air in front.
        for (Direction s : new Direction[]{side, side.getOpposite()}) {
            BlockPos p = centre.relative(s);
            if (!inside(limit, p) || !rock(level, p)) continue;
            // A painting goes only where it can be seen from the standing side.
            if (!level.getBlockState(p.relative(dir.getOpposite())).isAir()) continue;
            if (random.nextFloat() >= 0.8f) continue;
            Block[] art = {ModDepths.HUNT_WALL.get(), ModDepths.SPIRIT_WALL.get(), ModDepths.HANDPRINT_WALL.get()};
            set(level, p, art[random.nextInt(art.length)].defaultBlockState(), limit);
        }

        // An unlit candle on the standing spot.
        set(level, spot, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, false), limit);

        // Only these two layer names get a bone block; any other layer, including an empty one,
        // gets none.
        if (layer.equals("den_warrens") || layer.equals("glacier_caves")) {
            // A bone block beside the candle.
            BlockPos bone = spot.relative(side);
            // The bone block needs the same open, sturdy-floored space as the standing spot.
            if (standable(level, bone, limit)) {
                set(level, bone,
                        Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, side.getAxis()),
                        limit);
            }
        }
    }

    /** Two open blocks above a floor with a sturdy top face. */
    private static boolean standable(WorldGenLevel level, BlockPos p, BoundingBox limit) {
        // Checking the limit first keeps reads inside the piece's bounds.
        if (!inside(limit, p, p.above(), p.below())) return false;
        return open(level.getBlockState(p)) && open(level.getBlockState(p.above()))
                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP);
    }

    private static boolean open(BlockState state) {
        // Waterlogged or fluid-filled air does not count as open.
        return state.isAir() && state.getFluidState().isEmpty();
    }

    /** A full block in the rock tag without a block entity. */
    private static boolean rock(WorldGenLevel level, BlockPos p) {
        BlockState state = level.getBlockState(p);
        // Block entities and partial shapes are refused so that replacing them loses no data and
        // leaves no gaps.
        return state.is(ROCK) && !state.hasBlockEntity()
                && state.isCollisionShapeFullBlock(level, p);
    }

    private static boolean inside(BoundingBox box, BlockPos... ps) {
        for (BlockPos p : ps) if (!box.isInside(p)) return false;
        return true;
    }

    private static void set(WorldGenLevel level, BlockPos p, BlockState state, BoundingBox limit) {
        // Writes outside the limit are dropped silently; UPDATE_CLIENTS sends the change without
        // neighbour updates.
        if (limit.isInside(p)) level.setBlock(p, state, Block.UPDATE_CLIENTS);
    }
}
