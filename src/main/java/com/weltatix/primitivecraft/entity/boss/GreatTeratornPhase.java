package com.weltatix.primitivecraft.entity.boss;

/**
 * Combat and flight states of the Great Teratorn. {@link #byId} maps a stored id
 * back to a phase, falling back to {@link #SOAR}.
 */
public enum GreatTeratornPhase {
    /** The entrance after being summoned. */
    ENTRANCE,
    /** Arrived and standing. */
    ARRIVAL,
    /** Circling in the air. */
    SOAR,
    /** Diving at a target. */
    SWOOP,
    /** Carrying a target. */
    CARRY,
    /** Beating its wings. */
    GUST,
    /** Coming down to land. */
    LANDING,
    /** On the ground. */
    GROUND,
    /** Lifting off back into the air. */
    TAKEOFF;

    /**
     * Cached once so byId does not copy the array on each call.
     */
    private static final GreatTeratornPhase[] VALUES = values();

    /**
     * Ids follow declaration order, so reordering or inserting constants changes what stored ids
     * decode to.
     */
    public static GreatTeratornPhase byId(int id) {
        // Any negative or too-large id gives SOAR, e.g. 9 or -1.
        return id >= 0 && id < VALUES.length ? VALUES[id] : SOAR;
    }

    // Standing on the ground.
    public boolean onFoot() {
        // Only these two phases count as standing.
        return this == ARRIVAL || this == GROUND;
    }

}
