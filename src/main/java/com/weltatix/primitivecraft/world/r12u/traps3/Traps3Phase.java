package com.weltatix.primitivecraft.world.r12u.traps3;

import net.minecraft.util.StringRepresentable;

/** A trap's state machine: ready, winding up (the tell), spent. */
public enum Traps3Phase implements StringRepresentable {
    READY("ready"),
    /**
     * Between trigger and strike; a negative strike result keeps the trap here for another strike.
     */
    TELL("tell"),
    /**
     * A spent trap goes back to READY on its next scheduled tick.
     */
    SPENT("spent");

    private final String name;

    Traps3Phase(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
