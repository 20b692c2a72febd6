// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Follows a nearby player who holds an item it likes. */
public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    protected Player player;
    private int calmDown;
    private boolean isRunning;
    private final Predicate<ItemStack> items;
    private final boolean canScare;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.calmDown > 0) {
            this.calmDown--;
            return false;
        }
        if (!(this.mob.level() instanceof ServerLevel level)) {
            return false;
        }
        Player nearest = null;
        double best = 100.0;
        for (Player p : level.players()) {
            double d = p.distanceToSqr(this.mob);
            if (d < best && !p.isSpectator() && this.shouldFollow(p)) {
                best = d;
                nearest = p;
            }
        }
        this.player = nearest;
        return this.player != null;
    }

    private boolean shouldFollow(Player player) {
        return this.items.test(player.getMainHandItem()) || this.items.test(player.getOffhandItem());
    }

    @Override
    public boolean canContinueToUse() {
        // Unlike the host, canScare is never read: the host drops the goal when a close player
        // moves or turns sharply, and it re-runs canUse, so the nearest tempting player is picked
        // again.
        return this.player != null && this.player.isAlive() && this.shouldFollow(this.player)
                && this.mob.distanceToSqr(this.player) < 100.0;
    }

    @Override
    public void start() {
        this.isRunning = true;
    }

    @Override
    public void stop() {
        this.player = null;
        this.mob.getNavigation().stop();
        this.calmDown = reducedTickDelay(100);
        this.isRunning = false;
    }

    @Override
    public void tick() {
        this.mob.getLookControl().setLookAt(this.player, this.mob.getMaxHeadYRot() + 20, this.mob.getMaxHeadXRot());
        if (this.mob.distanceToSqr(this.player) < 6.25) {
            this.mob.getNavigation().stop();
        } else {
            this.mob.getNavigation().moveTo(this.player, this.speedModifier);
        }
    }

    public boolean isRunning() {
        return this.isRunning;
    }
}
