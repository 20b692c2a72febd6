package com.weltatix.primitivecraft.entity.jungle;

import com.weltatix.primitivecraft.entity.cave.GiantWhipSpider;
import com.weltatix.primitivecraft.entity.fauna.GiantCentipede;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * The layer's creatures fight each other in the Root Hollows, so a chamber is busy even without a
 * player: the giant centipede and the giant whip spider go for each other, and the scorpion hunts
 * them both. Away from the hollows they leave each other alone. Off with {@link JungleConfig#RIVALRIES}.
 */
public final class JungleRivals {

    /** Goal priority of the rival targeting; below revenge, so a hurt creature turns on its attacker. */
    private static final int PRIORITY = 3;
    /** How far a creature looks for its rival, in blocks. */
    private static final int RANGE = 10;

    /** Adds the rival targeting to the hollows' creatures joining a server level. */
    public static void onJoin(EntityJoinLevelEvent event) {
        // The config is read when a creature joins, so a change only affects creatures that join
        // afterwards.
        if (event.getLevel().isClientSide() || !JungleConfig.on(JungleConfig.RIVALRIES)) return;
        if (event.getEntity() instanceof GiantCentipede centipede) {
            rival(centipede, GiantWhipSpider.class);
        } else if (event.getEntity() instanceof GiantWhipSpider whip) {
            rival(whip, GiantCentipede.class);
        } else if (event.getEntity() instanceof Pulmonoscorpius scorpion) {
            rival(scorpion, GiantCentipede.class);
            rival(scorpion, GiantWhipSpider.class);
        }
    }

    /** {@code mob} targets the nearest {@code rival} it sees, while it stands in the Root Hollows. */
    private static <T extends LivingEntity> void rival(Mob mob, Class<T> rival) {
        // The rival must be seen but need not be reachable; the predicate checks the hunter's own
        // position, so it stops hunting once it leaves the hollows.
        mob.targetSelector.addGoal(PRIORITY, new NearestAttackableTargetGoal<>(mob, rival, RANGE, true, false,
                (target, level) -> inHollows(level, mob)));
    }

    private static boolean inHollows(ServerLevel level, Mob mob) {
        return JungleDirector.inHollows(level, mob.blockPosition());
    }

    private JungleRivals() {}
}
