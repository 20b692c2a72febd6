// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Who holds a container open: users that started opening it, plus any nearby user that reports
 * it has this container open.
 */
public abstract class ContainerOpenersCounter {
    private final List<ContainerUser> openers = new ArrayList<>();

    protected abstract void onOpen(Level level, BlockPos pos);

    protected abstract void onClose(Level level, BlockPos pos);

    protected abstract void openerCountChanged(Level level, BlockPos pos, int previous, int count);

    public void incrementOpeners(ContainerUser user, Level level, BlockPos pos) {
        if (openers.contains(user)) return;
        int before = openers.size();
        openers.add(user);
        // Vanilla also emits the container-open game event and schedules a recheck of nearby
        // openers here; this stub does neither.
        if (before == 0) onOpen(level, pos);
        openerCountChanged(level, pos, before, openers.size());
    }

    public void decrementOpeners(ContainerUser user, Level level, BlockPos pos) {
        int before = openers.size();
        if (!openers.remove(user)) return;
        if (openers.isEmpty()) onClose(level, pos);
        openerCountChanged(level, pos, before, openers.size());
    }

    public int getOpenerCount() {
        return openers.size();
    }

    /** The users holding it open: those that opened it and nearby users that say they have it open. */
    public List<ContainerUser> getEntitiesWithContainerOpen(Level level, BlockPos pos) {
        List<ContainerUser> out = new ArrayList<>(openers);
        if (level != null) {
            AABB area = new AABB(pos).inflate(8.0);
            for (Entity e : level.getEntities((Entity) null, area, x -> x instanceof ContainerUser)) {
                ContainerUser u = (ContainerUser) e;
                if (!out.contains(u) && u.hasContainerOpen(this, pos)) out.add(u);
            }
        }
        return out;
    }
}
