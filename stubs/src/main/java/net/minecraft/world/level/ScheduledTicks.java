// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.core.BlockPos;

/**
 * The level's scheduled ticks of one kind (blocks or fluids): a position, what to tick, and the
 * game time it is due. A position already holding a pending tick of the same kind keeps the first.
 */
public final class ScheduledTicks<T> {
    private final List<Due<T>> pending = new ArrayList<>();

    /** One scheduled tick. */
    public record Due<T>(BlockPos pos, T type, long time) {
    }

    void schedule(BlockPos pos, T type, long time) {
        if (!hasScheduledTick(pos, type)) pending.add(new Due<>(pos, type, time));
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (Due<T> d : pending) {
            if (d.type() == type && d.pos().equals(pos)) return true;
        }
        return false;
    }

    public int count() {
        return pending.size();
    }

    /** Removes and returns the ticks due at or before the time, earliest first. */
    List<Due<T>> takeDue(long now) {
        List<Due<T>> due = new ArrayList<>();
        for (Iterator<Due<T>> it = pending.iterator(); it.hasNext(); ) {
            Due<T> d = it.next();
            if (d.time() <= now) {
                due.add(d);
                it.remove();
            }
        }
        due.sort((a, b) -> Long.compare(a.time(), b.time()));
        return due;
    }
}
