package com.weltatix.primitivecraft.entity.boss;

/**
 * The Yeti's mutually-exclusive moveset states.
 */
public enum YetiPhase {
    /** Default state. */
    IDLE,
    /** Chasing a player. */
    HUNT,
    /** A melee swing. */
    MELEE,
    /** A ground slam. */
    SMASH,
    /** Throwing a {@link YetiBoulder}. */
    BOULDER,
    /** Thumping its chest. */
    CHEST_BEAT,
    GRAB,
    CLIMB,
    /** Hanging, waiting to drop. */
    HANG,
    /** The brief tell before dropping. */
    DROP_TELL,
    POUNCE,
    LAND,
    FLINCH,
    PANIC,
    STAGGER,
    FRENZY,
    ENTRANCE_DROP,
    ENTRANCE_CLIMB,
    LEAVE;

    /**
     * Ids are ordinals, so the constant order must not change once ids are stored.
     */
    private static final YetiPhase[] VALUES = values();

    public static YetiPhase byId(int id) {
        // Out-of-range ids decode to IDLE.
        return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE;
    }

    /**
     * Damage immunity only during the two entrance phases.
     */
    public boolean isInvulnerable() { return this == ENTRANCE_DROP || this == ENTRANCE_CLIMB; }
    // Hanging, or about to drop from hanging.
    public boolean isClimbing() {
        return this == HANG || this == DROP_TELL;
    }
    /**
     * Only these six phases count as attacks; HUNT and the climb or hang phases do not.
     */
    public boolean isAttack() {
        return this == MELEE
                || this == SMASH || this == BOULDER || this == CHEST_BEAT
                || this == GRAB || this == POUNCE;
    }
}
