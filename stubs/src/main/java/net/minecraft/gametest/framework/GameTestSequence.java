// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** Steps run one after another over the ticks of a test. */
public class GameTestSequence {
    private final GameTestHelper helper;
    private final List<Step> steps = new ArrayList<>();
    private int index;
    /** The tick the current step began (when the previous one ended, or when the sequence was made). */
    private long stepStart;
    private String lastError;

    private record Step(Kind kind, int ticks, Runnable action) {
    }

    private enum Kind {
        WAIT_UNTIL,
        EXECUTE,
        EXECUTE_AFTER,
        EXECUTE_FOR,
        IDLE,
        SUCCEED
    }

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
        this.stepStart = helper.getTick();
    }

    /** Retries the check every tick until it passes. */
    public GameTestSequence thenWaitUntil(Runnable check) {
        steps.add(new Step(Kind.WAIT_UNTIL, 0, check));
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(new Step(Kind.EXECUTE, 0, action));
        return this;
    }

    /** Waits the ticks, then runs the action once. */
    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(new Step(Kind.EXECUTE_AFTER, ticks, action));
        return this;
    }

    /** Runs the action on each of the next ticks. */
    public GameTestSequence thenExecuteFor(int ticks, Runnable action) {
        steps.add(new Step(Kind.EXECUTE_FOR, ticks, action));
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        steps.add(new Step(Kind.IDLE, ticks, () -> { }));
        return this;
    }

    public void thenSucceed() {
        steps.add(new Step(Kind.SUCCEED, 0, helper::succeed));
    }

    String lastError() {
        return lastError;
    }

    /** Advances as far as it can this tick; assertion failures of non-waiting steps end the test. */
    void tick(long now) {
        while (index < steps.size() && !helper.isDone()) {
            Step step = steps.get(index);
            long waited = now - stepStart;
            switch (step.kind) {
                case WAIT_UNTIL -> {
                    try {
                        step.action.run();
                        lastError = null;
                    } catch (GameTestAssertException e) {
                        lastError = e.getMessage();
                        return;
                    }
                }
                case EXECUTE, SUCCEED -> step.action.run();
                case EXECUTE_AFTER -> {
                    if (waited < step.ticks) return;
                    step.action.run();
                }
                case EXECUTE_FOR -> {
                    if (waited < step.ticks) {
                        step.action.run();
                        return;
                    }
                }
                case IDLE -> {
                    if (waited < step.ticks) return;
                }
            }
            index++;
            stepStart = now;
        }
    }
}
