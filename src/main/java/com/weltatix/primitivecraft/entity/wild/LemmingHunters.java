package com.weltatix.primitivecraft.entity.wild;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NonTameRandomTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jspecify.annotations.Nullable;

/**
 * Gives foxes and wolves target goals against lemmings when they join a server level: foxes use
 * {@link NearestAttackableTargetGoal}, untamed wolves {@link NonTameRandomTargetGoal}, and tame
 * wolves {@link GuardFields}.
 */
public final class LemmingHunters {

    /**
     * Radius in blocks for both the box search and the squared-distance check in GuardFields; the
     * vertical reach of that box is fixed at 4.
     */
    public static final int GUARD_RANGE = 12;

    /** Tags every hunting goal added here. */
    public interface Marker {
    }

    /** Adds the goals once; a mob that already carries a {@link Marker} goal is skipped. */
    public static void onJoin(EntityJoinLevelEvent event) {
        // Goals are only added on the server side; client copies of the mob never get them.
        if (event.getLevel().isClientSide()) {
            return;
        }
        var entity = event.getEntity();
        // Rejoining a level fires this event again, so the Marker check keeps a mob from
        // collecting duplicate hunting goals.
        if (entity instanceof Fox fox && !hasGoals(fox.targetSelector.getAvailableGoals())) {
            // Red foxes get priority 4 and other variants 6; lower numbers run first in the target
            // selector.
            fox.targetSelector.addGoal(fox.getVariant() == Fox.Variant.RED ? 4 : 6, new FoxHunt(fox));
        } else if (entity instanceof Wolf wolf && !hasGoals(wolf.targetSelector.getAvailableGoals())) {
            // Both wolf goals are added to every wolf; NonTameRandomTargetGoal stops WildHunt once
            // the wolf is tame, and GuardFields needs it tame, so only one applies at a time.
            wolf.targetSelector.addGoal(5, new WildHunt(wolf));
            wolf.targetSelector.addGoal(5, new GuardFields(wolf));
        }
    }

    /**
     * Any goal implementing Marker counts, so a new hunting goal must implement it or it will be
     * added again on the next join.
     */
    private static boolean hasGoals(Set<WrappedGoal> goals) {
        return goals.stream().anyMatch(g -> g.getGoal() instanceof Marker);
    }

    /** True when the mob carries one of the lemming-hunting goals. */
    public static boolean hunts(Mob mob) {
        return hasGoals(mob.targetSelector.getAvailableGoals());
    }

    public static final class FoxHunt extends NearestAttackableTargetGoal<Lemming> implements Marker {

        FoxHunt(Fox fox) {
            // Target chance 10 with the base goal's checks; both false flags and a null predicate
            // leave the parent defaults in place.
            super(fox, Lemming.class, 10, false, false, null);
        }
    }

    public static final class WildHunt extends NonTameRandomTargetGoal<Lemming> implements Marker {

        WildHunt(TamableAnimal wolf) {
            // The false flag and null predicate are passed unchanged to NonTameRandomTargetGoal.
            super(wolf, Lemming.class, false, null);
        }
    }

    /**
     * A tame, grown dog that is not sitting targets the nearest visible lemming within
     * {@link #GUARD_RANGE} blocks.
     */
    public static final class GuardFields extends TargetGoal implements Marker {

        private static final int SEARCH_EVERY = 10;

        private final TamableAnimal dog;
        private @Nullable Lemming found;
        private int searchIn;

        GuardFields(TamableAnimal dog) {
            // The true flag makes the base TargetGoal require sight of the target while
            // continuing.
            super(dog, true);
            this.dog = dog;
            // Only the TARGET flag is taken, so movement and look goals keep running alongside.
            setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // Searches only every SEARCH_EVERY calls.
            if (!dog.isTame() || dog.isOrderedToSit() || dog.isBaby() || --searchIn > 0) {
                // searchIn starts at 0 and is decremented only when the earlier checks pass, so
                // the first eligible call searches at once.
                return false;
            }
            // The countdown is reset before the scan, so a search that finds nothing still waits
            // another SEARCH_EVERY calls.
            searchIn = SEARCH_EVERY;
            found = null;
            double best = Double.MAX_VALUE;
            for (var lemming : dog.level().getEntitiesOfClass(
                    Lemming.class, dog.getBoundingBox().inflate(GUARD_RANGE, 4, GUARD_RANGE),
                    LivingEntity::isAlive)) {
                double d = dog.distanceToSqr(lemming);
                // The box is a cube-like area, so corners can be farther than GUARD_RANGE; the
                // squared check keeps a true radius of 12 (144 squared). Line of sight is tested
                // last because it costs the most.
                if (d < best && d < (double) GUARD_RANGE * GUARD_RANGE && dog.getSensing().hasLineOfSight(lemming)) {
                    best = d;
                    found = lemming;
                }
            }
            return found != null;
        }

        @Override
        public void start() {
            // found is set by canUse just before start runs, so it is non-null here.
            mob.setTarget(found);
            super.start();
        }

        @Override
        public boolean canContinueToUse() {
            // Sitting or losing tameness drops the target even when the base goal would keep it.
            return dog.isTame() && !dog.isOrderedToSit() && super.canContinueToUse();
        }
    }

    private LemmingHunters() {
    }
}
