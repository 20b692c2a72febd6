// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.fish;

import java.util.stream.Stream;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A fish that swims in a school behind a leader. */
public abstract class AbstractSchoolingFish extends AbstractFish {
    private AbstractSchoolingFish leader;
    private int schoolSize = 1;

    protected AbstractSchoolingFish(EntityType<? extends AbstractSchoolingFish> type, Level level) {
        super(type, level);
    }

    public int getMaxSchoolSize() {
        return 4;
    }

    public boolean isFollower() {
        return this.leader != null && this.leader.isAlive();
    }

    public AbstractSchoolingFish startFollowing(AbstractSchoolingFish leader) {
        this.leader = leader;
        leader.schoolSize++;
        return leader;
    }

    public void stopFollowing() {
        if (this.leader != null) {
            this.leader.schoolSize--;
        }
        this.leader = null;
    }

    public boolean canBeFollowed() {
        // Here either test is enough, so a lone fish or a full school can still be followed; in
        // Minecraft the fish must have followers and room for more.
        return this.schoolSize > 1 || this.schoolSize < this.getMaxSchoolSize();
    }

    public boolean hasFollowers() {
        return this.schoolSize > 1;
    }

    public boolean inRangeOfLeader() {
        return this.leader != null && this.distanceToSqr(this.leader) <= 121.0;
    }

    public void pathToLeader() {
        if (this.isFollower()) {
            this.getNavigation().moveTo(this.leader, 1.0);
        }
    }

    public void addFollowers(Stream<? extends AbstractSchoolingFish> followers) {
        followers.limit(this.getMaxSchoolSize() - this.schoolSize).filter(f -> f != this).forEach(f -> f.startFollowing(this));
    }
}
