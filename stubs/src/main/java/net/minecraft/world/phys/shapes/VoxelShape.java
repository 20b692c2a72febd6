// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** A shape kept as the union of its boxes (block-local coordinates, 0..1 for a full cube). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The box around every part; throws on an empty shape as the host does. */
    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB b = boxes.get(0);
        for (AABB a : boxes) {
            b = b.minmax(a);
        }
        return b;
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB a : boxes) {
            moved.add(a.move(dx, dy, dz));
        }
        return new VoxelShape(moved);
    }

    public VoxelShape move(net.minecraft.world.phys.Vec3 offset) {
        return move(offset.x, offset.y, offset.z);
    }

    /** True when the boxes cover the whole unit cube (checked by volume of the clipped boxes, assuming no overlap beyond it). */
    public boolean isFullBlock() {
        return Shapes.coversUnitCube(boxes);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
