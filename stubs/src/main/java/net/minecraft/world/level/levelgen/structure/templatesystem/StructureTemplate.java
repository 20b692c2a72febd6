// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.jspecify.annotations.Nullable;

/** A box of blocks kept in memory, placed with rotation, mirror and processors. */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public StructureTemplate() {
    }

    /** Sets the template's blocks (positions relative to its corner) and its size. */
    public void setBlocks(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks.clear();
        this.blocks.addAll(blocks);
    }

    public Vec3i getSize() {
        return size;
    }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    /** Mirrors, then turns the position about the pivot (y is kept). */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) {
            z = -z;
        } else if (mirror == Mirror.FRONT_BACK) {
            x = -x;
        }
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            default -> mirror == Mirror.NONE ? pos : new BlockPos(x, y, z);
        };
    }

    /** The origin to place from so the turned template's lowest corner lands on pos. */
    public BlockPos getZeroPositionWithTransform(BlockPos pos, Mirror mirror, Rotation rotation) {
        BoundingBox box = transformedBox(mirror, rotation, BlockPos.ZERO);
        return pos.offset(-box.minX(), 0, -box.minZ());
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        return transformedBox(settings.getMirror(), settings.getRotation(), settings.getRotationPivot())
                .move(pos.getX(), pos.getY(), pos.getZ());
    }

    private BoundingBox transformedBox(Mirror mirror, Rotation rotation, BlockPos pivot) {
        BlockPos a = transform(BlockPos.ZERO, mirror, rotation, pivot);
        BlockPos b = transform(new BlockPos(Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1),
                Math.max(0, size.getZ() - 1)), mirror, rotation, pivot);
        return new BoundingBox(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    /** The template's blocks of one kind, at their placed positions from pos (states not turned). */
    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) {
                BlockPos at = transform(info.pos(), settings.getMirror(), settings.getRotation(), settings.getRotationPivot()).offset(pos);
                found.add(new StructureBlockInfo(at, info.state(), info.nbt()));
            }
        }
        return found;
    }

    /** Places the blocks through the processors; true if the template has any blocks. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        BoundingBox clip = settings.getBoundingBox();
        // Template entities are neither kept nor placed in this stub, unlike the game.
        for (StructureBlockInfo original : blocks) {
            BlockPos at = transform(original.pos(), settings.getMirror(), settings.getRotation(), settings.getRotationPivot()).offset(pos);
            BlockState state = original.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            StructureBlockInfo current = new StructureBlockInfo(at, state, original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (current == null) {
                    break;
                }
                current = processor.processBlock(level, pos, pivot, original, current, settings);
            }
            if (current == null || (clip != null && !clip.isInside(current.pos()))) {
                continue;
            }
            // Only the state is set here: unlike the game, the stub never loads the nbt into a
            // block entity.
            level.setBlock(current.pos(), current.state(), flags);
        }
        return true;
    }

    /** One block of a template: position, state and block entity data. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
