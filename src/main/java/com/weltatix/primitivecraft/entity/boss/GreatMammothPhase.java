/*
 * Lists the Great Mammoth's behaviour phases and groups them. byId maps a stored ordinal back to a
 * phase. The predicates mark BRACE as sitting, five phases as attacks, and every phase but
 * SLEEPING and SETTLE as awake.
 */
package com.weltatix.primitivecraft.entity.boss;

public enum GreatMammothPhase {
    SLEEPING,
    WAKING,
    ROAM,
    APPROACH,
    TUSK_SWEEP,
    STOMP,
    CHARGE,
    TRUNK_GRAB,
    BRACE,
    LICK,
    STUNNED,
    TRUMPET,
    RETURN,
    SETTLE,
    BRACE_BREAK;

    private static final GreatMammothPhase[] VALUES = values();

    public static GreatMammothPhase byId(int id) {
        // Ids follow declaration order, so byId(2) is ROAM; out-of-range ids such as -1 or 15 also
        // give ROAM.
        return id >= 0 && id < VALUES.length ? VALUES[id] : ROAM;
    }

    public boolean isSitting() {
        return this == BRACE;
    }

    public boolean isAttack() {
        return this == TUSK_SWEEP
                || this == STOMP
                || this == CHARGE
                || this == TRUNK_GRAB
                || this == BRACE_BREAK;
    }

    public boolean isAwake() {
        return this != SLEEPING && this != SETTLE;
    }
}
