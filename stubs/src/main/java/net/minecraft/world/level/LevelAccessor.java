// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A level that can be changed: blocks, entities, ticks, sounds and events. */
public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    RandomSource getRandom();

    MinecraftServer getServer();

    Difficulty getDifficulty();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    long dayTime();

    // ---- writing ----

    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        return destroyBlock(pos, dropBlock, entity, 512);
    }

    boolean addFreshEntity(Entity entity);

    default boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate) {
        return predicate.test(getBlockState(pos));
    }

    default boolean isFluidAtPosition(BlockPos pos, Predicate<FluidState> predicate) {
        return predicate.test(getFluidState(pos));
    }

    // ---- entities ----

    /** Entities (not removed) whose box meets the given box, other than the excepted one. */
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

    default List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, EntitySelector.NO_SPECTATORS);
    }

    default <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, x -> true)) {
            T t = test.tryCast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.forClass(type), box, predicate);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, EntitySelector.NO_SPECTATORS);
    }

    List<? extends Player> players();

    default Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (predicate != null && !predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** The nearest player within the distance (negative: any); the flag leaves out creative players as well as spectators. */
    default Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean skipCreative) {
        Predicate<Entity> filter = skipCreative ? EntitySelector.NO_CREATIVE_OR_SPECTATOR : EntitySelector.NO_SPECTATORS;
        return getNearestPlayer(x, y, z, maxDistance, filter);
    }

    default Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    default Player getNearestPlayer(TargetingConditions conditions, LivingEntity source) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (!(this instanceof net.minecraft.server.level.ServerLevel server) || !conditions.test(server, source, p)) continue;
            double d = p.distanceToSqr(source.getX(), source.getY(), source.getZ());
            if (d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** The nearest player to the point that the conditions accept (with no looker). */
    default Player getNearestPlayer(TargetingConditions conditions, double x, double y, double z) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (!(this instanceof net.minecraft.server.level.ServerLevel server) || !conditions.test(server, null, p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if (d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    default Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (uuid.equals(p.getUUID())) return p;
        }
        return null;
    }

    default boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        for (Player p : players()) {
            // A negative range is squared here, so it still acts as a finite radius and no player
            // counts as in range; vanilla Minecraft treats a negative range as unlimited and
            // accepts any alive non-spectator player.
            if (EntitySelector.NO_SPECTATORS.test(p) && p.isAlive()
                    && p.distanceToSqr(x, y, z) < range * range) {
                return true;
            }
        }
        return false;
    }

    // ---- sounds, particles, events (recorded or dropped: nothing is played or drawn) ----

    void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch);

    default void playSound(Entity source, BlockPos pos, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos, sound.value(), category, volume, pitch);
    }

    void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

    void levelEvent(Entity source, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context);

    default void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 position) {
        gameEvent(event, position, new GameEvent.Context(entity, null));
    }

    default void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, pos, new GameEvent.Context(entity, null));
    }

    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
        gameEvent(event, Vec3.atCenterOf(pos), context);
    }
}
