package com.weltatix.primitivecraft.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;

/**
 * Sequences actions relative to when entities have settled into the world.
 *
 * <p>{@link #when} waits until every given entity has ticked more than three times;
 * only then does the clock start for the offsets registered with
 * {@link #at(int, Runnable)}.
 */
public final class TickGate {
    private final GameTestHelper helper;
    private final List<? extends Entity> entities;
    private final List<Object[]> steps = new ArrayList<>();
    /**
     * Negative means the entities haven't settled yet; once set, it holds the test tick that step
     * offsets are counted from.
     */
    private long start = -1;
    private int next;

    private TickGate(GameTestHelper helper, List<? extends Entity> entities) {
        this.helper = helper;
        this.entities = entities;
        // The gate sets up its own tick hook, so making it with when() is enough and nothing else
        // needs to call tick().
        helper.onEachTick(this::tick);
    }

    /** Waits for the entities to settle, then runs {@link #at}-step relative to that moment. */
    public static TickGate when(GameTestHelper helper, Entity... entities) {
        return new TickGate(helper, List.of(entities));
    }

    /** `offset` ticks after everything's settled. Steps run in registration order. */
    public TickGate at(int offset, Runnable step) {
        // Steps are expected in order of offset: an earlier step that isn't due yet also holds
        // back every later step.
        steps.add(new Object[] {offset, step});
        return this;
    }

    public boolean started() {
        return start >= 0;
    }

    private void tick() {
        if (start < 0) {
            for (Entity e : entities)
                if (e.tickCount <= 3) return;
            start = helper.getTick();
        }
        // Every step that is due runs in the same tick, so an offset of 0 runs on the tick the
        // gate opens.
        while (next < steps.size() && helper.getTick() - start >= (int) steps.get(next)[0]) {
            ((Runnable) steps.get(next++)[1]).run();
        }
    }
}
