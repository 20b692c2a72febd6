/*
 * Computes a smooth 2D drift field in [-1,1]. cellValue turns a lattice point and salt into a
 * pseudo-random number, and wobble and wobbleAt blend the four surrounding lattice values with
 * smoothstep weights. wobble takes integer quart coordinates in float, and wobbleAt takes
 * fractional ones in double. Both derive the same cell and fraction, so they agree at integer
 * inputs up to rounding. A different salt gives an independent field, and no state is kept between
 * calls.
 */
package com.weltatix.primitivecraft.world.r12u.strata;

/**
 * The boundaries' drift field: value noise on a hashed integer lattice.
 */
public final class StrataNoise {
    private StrataNoise() {
    }

    /**
     * The drift field's 2D value noise in [-1,1], bilinear with smoothstep between lattice cells
     * of {@code cell} quarts.
     */
    public static float wobble(int quartX, int quartZ, long salt, int cell) {
        // floorDiv rounds toward negative infinity, so quartX -1 with cell 8 falls in cell -1, not
        // 0.
        int cellX = Math.floorDiv(quartX, cell);
        int cellZ = Math.floorDiv(quartZ, cell);
        // floorMod keeps the fraction in [0,1): quartX -1, cell 8 gives 7/8.
        float dx = (float) Math.floorMod(quartX, cell) / cell;
        float dz = (float) Math.floorMod(quartZ, cell) / cell;
        // Smoothstep 3t²-2t³ flattens the slope at lattice lines: 0.5 stays 0.5, 0.25 becomes
        // 0.15625.
        dx = dx * dx * (3 - 2 * dx);
        dz = dz * dz * (3 - 2 * dz);
        float v00 = cellValue(cellX, cellZ, salt);
        float v10 = cellValue(cellX + 1, cellZ, salt);
        float v01 = cellValue(cellX, cellZ + 1, salt);
        float v11 = cellValue(cellX + 1, cellZ + 1, salt);
        // Interpolates along x on both rows, then blends the rows by dz; at dx=dz=0 this is
        // exactly v00.
        return v00 + (v10 - v00) * dx
                + ((v01 + (v11 - v01) * dx) - (v00 + (v10 - v00) * dx)) * dz;
    }

    /** Continuous-coordinate {@link #wobble}. */
    public static double wobbleAt(double quartX, double quartZ, long salt, int cell) {
        double cx = quartX / cell;
        double cz = quartZ / cell;
        int cellX = (int) Math.floor(cx);
        int cellZ = (int) Math.floor(cz);
        double dx = cx - cellX;
        double dz = cz - cellZ;
        dx = dx * dx * (3 - 2 * dx);
        dz = dz * dz * (3 - 2 * dz);
        double v00 = cellValue(cellX, cellZ, salt);
        double v10 = cellValue(cellX + 1, cellZ, salt);
        double v01 = cellValue(cellX, cellZ + 1, salt);
        double v11 = cellValue(cellX + 1, cellZ + 1, salt);
        return v00 + (v10 - v00) * dx
                + ((v01 + (v11 - v01) * dx) - (v00 + (v10 - v00) * dx)) * dz;
    }

    /** A lattice cell's hashed value in [-1,1]. */
    static float cellValue(int x, int z, long salt) {
        long h = salt ^ (long) x * 0x9E3779B97F4A7C15L ^ (long) z * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // The low 16 bits (0..65535) divided by 32767.5 map 0 to -1 and 65535 to 1.
        return ((h & 0xFFFFL) / 32767.5f) - 1f;
    }
}
