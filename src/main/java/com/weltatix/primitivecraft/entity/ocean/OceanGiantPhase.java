package com.weltatix.primitivecraft.entity.ocean;

/** Behaviour phase shared by the ocean giants. */
public enum OceanGiantPhase {
    CRUISE,
    HUNT,
    BITE,
    STALK,
    RAM,
    BREACH,
    STUNNED,
    THRASH,
    FEED,
    BREATHE,
    DIVE;

    /** Looks a phase up by ordinal, falling back to CRUISE for unknown ids. */
    public static OceanGiantPhase byId(int id) {
        OceanGiantPhase[] all = values();
        // Any id outside 0 to length-1, including negative ones, maps to CRUISE. Reordering the
        // constants changes what stored ids mean.
        return id >= 0 && id < all.length ? all[id] : CRUISE;
    }
}
