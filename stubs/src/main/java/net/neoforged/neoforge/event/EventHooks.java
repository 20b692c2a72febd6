// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSplitEvent;
import org.jspecify.annotations.Nullable;

/** The host's hooks into game code; with no listeners for a hook they give the plain answer. */
public final class EventHooks {
    private EventHooks() {
    }

    /** Whether an entity may change blocks: the mob griefing game rule. */
    public static boolean canEntityGrief(ServerLevel level, Entity entity) {
        // Reads only the game rule, unlike NeoForge, which posts EntityMobGriefingEvent so a
        // listener can overrule it.
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    /** Whether an entity may destroy this block (nobody objects: yes). */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        // Posts no LivingDestroyBlockEvent, unlike NeoForge, so nothing can refuse.
        return true;
    }

    /** The charge a released bow-like weapon shoots with (unchanged). */
    public static int onArrowLoose(ItemStack stack, Level level, Player player, int charge, boolean hasAmmo) {
        return charge;
    }

    /** True when a listener decided the despawn check; none does, so the mob's own check runs. */
    public static boolean checkMobDespawn(Mob mob) {
        return false;
    }

    /** Posts FinalizeSpawnEvent, then (unless cancelled) runs the mob's finalizeSpawn. */
    public static @Nullable SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason spawnType, @Nullable SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(
                new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(), difficulty, spawnType, spawnData));
        if (event.isCanceled()) {
            return null;
        }
        return mob.finalizeSpawn(level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData());
    }

    public static MobSplitEvent onMobSplit(Mob parent, List<Mob> children) {
        return NeoForge.EVENT_BUS.post(new MobSplitEvent(parent, children));
    }

    /** The experience a dying entity drops (unchanged). */
    public static int getExperienceDrop(LivingEntity entity, @Nullable Player attackingPlayer, int originalExperience) {
        return originalExperience;
    }

    /** True when taming is refused; nobody refuses. */
    public static boolean onAnimalTame(Animal animal, Player tamer) {
        return false;
    }
}
