// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        // An inverted box gives the empty shape in this stub, while Minecraft's Shapes.box throws
        // IllegalArgumentException when a min value exceeds its max.
        if (x0 >= x1 || y0 >= y1 || z0 >= z1) {
            return EMPTY;
        }
        if (x0 == 0 && y0 == 0 && z0 == 0 && x1 == 1 && y1 == 1 && z1 == 1) {
            return BLOCK;
        }
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape create(AABB box) {
        return box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        // The boxes are only put together in one list here, overlaps kept, where Minecraft joins
        // the shapes with BooleanOp.OR into one merged shape.
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) {
            all.addAll(s.toAabbs());
        }
        return all.isEmpty() ? EMPTY : new VoxelShape(all);
    }

    /**
     * Combines two shapes point by point: the space is cut at every box face of either shape and each
     * cell is kept when the operation holds for (in first, in second) at its centre.
     */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        // An op that holds for (false, false) is accepted here, and only the cells inside the
        // boxes' extent are tried, while Minecraft's join throws IllegalArgumentException for such
        // an op.
        double[] xs = cuts(first, second, 0), ys = cuts(first, second, 1), zs = cuts(first, second, 2);
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i + 1 < xs.length; i++) {
            for (int j = 0; j + 1 < ys.length; j++) {
                for (int k = 0; k + 1 < zs.length; k++) {
                    double x = (xs[i] + xs[i + 1]) / 2, y = (ys[j] + ys[j + 1]) / 2, z = (zs[k] + zs[k + 1]) / 2;
                    if (op.apply(contains(first, x, y, z), contains(second, x, y, z))) {
                        out.add(new AABB(xs[i], ys[j], zs[k], xs[i + 1], ys[j + 1], zs[k + 1]));
                    }
                }
            }
        }
        return out.isEmpty() ? EMPTY : new VoxelShape(out);
    }

    private static double[] cuts(VoxelShape a, VoxelShape b, int axis) {
        java.util.TreeSet<Double> set = new java.util.TreeSet<>();
        for (VoxelShape shape : List.of(a, b)) {
            for (AABB box : shape.toAabbs()) {
                set.add(axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
                set.add(axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ);
            }
        }
        return set.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static boolean contains(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.toAabbs()) {
            if (box.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the boxes fill the unit cube: samples a 16^3 grid of cell centres. */
    static boolean coversUnitCube(List<AABB> boxes) {
        if (boxes.isEmpty()) {
            return false;
        }
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    double x = (i + 0.5) / 16, y = (j + 0.5) / 16, z = (k + 0.5) / 16;
                    boolean in = false;
                    for (AABB b : boxes) {
                        if (b.contains(x, y, z)) {
                            in = true;
                            break;
                        }
                    }
                    if (!in) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
