// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.util.Mth;
import net.minecraft.network.Connection;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * What a game test works with: a test area of the server level (relative y 0 is the floor layer, the
 * level's flat ground), spawning, blocks, assertions, and scheduling over the ticks the runner runs.
 */
public class GameTestHelper {
    /** The test area is SIZE blocks wide and deep and SIZE high, from the origin. */
    public static final int SIZE = 16;

    private final ServerLevel level;
    private final BlockPos origin;
    private final int maxTicks;
    private final int padding;
    private long tick;
    private boolean done;
    private String failure;
    private final List<long[]> taskTimes = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<GameTestSequence> sequences = new ArrayList<>();

    public GameTestHelper(ServerLevel level, BlockPos origin, int maxTicks, int padding) {
        this.level = level;
        this.origin = origin;
        this.maxTicks = maxTicks;
        this.padding = padding;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Ticks since the test started. */
    public long getTick() {
        return tick;
    }

    // ---- positions

    public BlockPos absolutePos(BlockPos relative) {
        // Only adds the origin, unlike the host, which also turns the position by the test's
        // rotation about the origin.
        return origin.offset(relative);
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.subtract(origin);
    }

    public Vec3 absoluteVec(Vec3 relative) {
        // Only adds the origin; the host also applies the test's rotation.
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public Vec3 relativeVec(Vec3 absolute) {
        return absolute.subtract(origin.getX(), origin.getY(), origin.getZ());
    }

    public AABB getBounds() {
        // Always a SIZE cube from the origin, unlike the host, whose bounds are those of the
        // test's structure.
        return new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + SIZE, origin.getY() + SIZE, origin.getZ() + SIZE);
    }

    public AABB getBoundsWithPadding() {
        return getBounds().inflate(padding);
    }

    // ---- blocks

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, 3);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(int x, int y, int z, BlockState state) {
        setBlock(new BlockPos(x, y, z), state);
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity be = level.getBlockEntity(absolutePos(pos));
        if (be == null) throw assertionException("Expected a block entity at " + pos + ", found none");
        if (!type.isInstance(be)) throw assertionException("Expected a " + type.getSimpleName() + " at " + pos + ", found " + be);
        return type.cast(be);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) throw assertionException("Expected " + block + " at " + pos + ", found " + state.getBlock());
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw assertionException("Did not expect " + block + " at " + pos);
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        BlockState state = getBlockState(pos);
        T actual = state.getValue(property);
        if (!actual.equals(value)) {
            throw assertionException("Expected property " + property.getName() + " at " + pos + " to be " + value + ", was " + actual);
        }
    }

    // ---- entities

    /** Spawns as the given reason does (a spawn egg, a natural spawn ...): the mob's spawn is finalized. */
    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos, EntitySpawnReason reason) {
        return spawn(type, pos, reason, true);
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        return spawn(type, pos, EntitySpawnReason.STRUCTURE, false);
    }

    private <E extends Entity> E spawn(EntityType<E> type, Vec3 pos, EntitySpawnReason reason, boolean finalize) {
        E entity = type.create(level, reason);
        if (entity == null) throw assertionException("Failed to create an entity of type " + type);
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        Vec3 abs = absoluteVec(pos);
        entity.snapTo(abs.x, abs.y, abs.z, entity.getYRot(), entity.getXRot());
        if (finalize && entity instanceof Mob mob) {
            net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        return spawn(type, Vec3.atBottomCenterOf(pos));
    }

    public <E extends Entity> E spawn(EntityType<E> type, int x, int y, int z) {
        return spawn(type, new BlockPos(x, y, z));
    }

    public <E extends Entity> E spawn(EntityType<E> type, float x, float y, float z) {
        return spawn(type, new Vec3(x, y, z));
    }

    /** Spawns a mob with its goals removed, so it stands still. */
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 pos) {
        E mob = spawn(type, pos);
        mob.goalSelector.removeAllGoals(g -> true);
        mob.targetSelector.removeAllGoals(g -> true);
        return mob;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) {
        return spawnWithNoFreeWill(type, Vec3.atBottomCenterOf(pos));
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, int x, int y, int z) {
        return spawnWithNoFreeWill(type, new BlockPos(x, y, z));
    }

    /** An item entity of one item, at rest, at the position. */
    public ItemEntity spawnItem(Item item, Vec3 pos) {
        Vec3 abs = absoluteVec(pos);
        ItemEntity entity = new ItemEntity(level, abs.x, abs.y, abs.z, new ItemStack(item, 1));
        entity.setDeltaMovement(0.0, 0.0, 0.0);
        level.addFreshEntity(entity);
        return entity;
    }

    public ItemEntity spawnItem(Item item, BlockPos pos) {
        return spawnItem(item, Vec3.atBottomCenterOf(pos));
    }

    public ItemEntity spawnItem(Item item, float x, float y, float z) {
        return spawnItem(item, new Vec3(x, y, z));
    }

    /** There is an item entity of the item within the distance of the position (anywhere in the area when no position). */
    public void assertItemEntityPresent(Item item, BlockPos pos, double distance) {
        Vec3 centre = Vec3.atBottomCenterOf(absolutePos(pos));
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ItemEntity ie && ie.getItem().is(item) && ie.position().distanceTo(centre) <= distance) return;
        }
        throw assertionException("Expected " + item + " item at " + pos + " within " + distance);
    }

    public void assertItemEntityPresent(Item item) {
        if (!hasItemEntity(item)) throw assertionException("Expected " + item + " item");
    }

    public void assertItemEntityNotPresent(Item item) {
        if (hasItemEntity(item)) throw assertionException("Did not expect " + item + " item");
    }

    private boolean hasItemEntity(Item item) {
        AABB box = getBoundsWithPadding();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ItemEntity ie && ie.getItem().is(item) && e.getBoundingBox().intersects(box)) return true;
        }
        return false;
    }

    /** Every entity of the type in the test area. */
    public <E extends Entity> List<E> getEntities(EntityType<E> type) {
        List<E> out = new ArrayList<>();
        AABB box = getBounds();
        for (Entity e : level.getAllEntities()) {
            if (e.getType() == type && e.getBoundingBox().intersects(box)) {
                @SuppressWarnings("unchecked")
                E cast = (E) e;
                out.add(cast);
            }
        }
        return out;
    }

    public void killAllEntitiesOfClass(Class<? extends Entity> type) {
        AABB box = getBoundsWithPadding();
        for (Entity e : level.getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) e.discard();
        }
    }

    /** A player (not added to the level) in the given game mode, standing at the area's origin. */
    public Player makeMockPlayer(GameType gameType) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(Mth.createInsecureUUID(), "test-mock-player"));
        player.setGameMode(gameType);
        Vec3 at = absoluteVec(new Vec3(0.5, 1.0, 0.5));
        player.setPos(at.x, at.y, at.z);
        return player;
    }

    /** A server player joined to the server and standing in the level at the area's origin. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(new GameProfile(Mth.createInsecureUUID(), "test-mock-player"), false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation());
        Vec3 at = absoluteVec(new Vec3(0.5, 1.0, 0.5));
        player.setPos(at.x, at.y, at.z);
        level.getServer().getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        return player;
    }

    /** The player uses the block (clicking its top face) with what is in the main hand, then with an empty hand. */
    public void useBlock(BlockPos pos, Player player) {
        clickBlock(level, absolutePos(pos), player);
    }

    /**
     * The player's right click on the top face of the block at the absolute position, as the host's interaction takes it:
     * the click event (a cancelled click stops there), the block's use with the held item, then without it, then the
     * held item's use on the block.
     */
    public static net.minecraft.world.InteractionResult clickBlock(ServerLevel level, BlockPos abs, Player player) {
        BlockState state = level.getBlockState(abs);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, true);
        var event = net.neoforged.neoforge.common.CommonHooks.onRightClickBlock(player, InteractionHand.MAIN_HAND, abs, hit);
        if (event.isCanceled()) return net.minecraft.world.InteractionResult.FAIL;
        var result = state.useItemOn(player.getItemInHand(InteractionHand.MAIN_HAND), level, player, InteractionHand.MAIN_HAND, hit);
        if (!result.consumesAction()) result = state.useWithoutItem(level, player, hit);
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        return result.consumesAction() || held.isEmpty() ? result : held.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    public void useBlock(BlockPos pos) {
        useBlock(pos, makeMockPlayer(null));
    }

    // ---- assertions

    public GameTestAssertException assertionException(String message) {
        return new GameTestAssertException(message, (int) tick);
    }

    public GameTestAssertException assertionException(String message, Object... args) {
        String text = message;
        if (args.length > 0) {
            try {
                text = message.contains("%") ? String.format(message, args) : message + " " + java.util.Arrays.toString(args);
            } catch (java.util.IllegalFormatException e) {
                text = message + " " + java.util.Arrays.toString(args);
            }
        }
        return new GameTestAssertException(text, (int) tick);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw assertionException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw assertionException(message);
    }

    public <N> void assertValueEqual(N expected, N actual, String name) {
        if (!java.util.Objects.equals(expected, actual)) {
            throw assertionException("Expected " + name + " to be " + expected + ", but was " + actual);
        }
    }

    // ---- ending and scheduling

    public void succeed() {
        if (!done) done = true;
    }

    /** Ends the test as failed (and stops the caller by throwing). */
    public void fail(String message) {
        throw assertionException(message);
    }

    /** Runs the check now; the test succeeds if it passes. */
    public void succeedIf(Runnable check) {
        check.run();
        succeed();
    }

    /** Retries the check every tick; the test succeeds the first time it passes. */
    public void succeedWhen(Runnable check) {
        startSequence().thenWaitUntil(check).thenSucceed();
    }

    public void onEachTick(Runnable action) {
        everyTick.add(action);
    }

    public void runAtTickTime(long time, Runnable action) {
        taskTimes.add(new long[] {time});
        tasks.add(action);
    }

    public void runAfterDelay(long delay, Runnable action) {
        runAtTickTime(tick + delay, action);
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }

    // ---- used by the runner

    boolean isDone() {
        return done;
    }

    String failure() {
        return failure;
    }

    int maxTicks() {
        return maxTicks;
    }

    BlockPos origin() {
        return origin;
    }

    void failWith(String message) {
        if (!done) {
            done = true;
            failure = message == null ? "failed" : message;
        }
    }

    /** One test tick: the tick counter, then due tasks, every-tick actions and sequences. */
    void tick() {
        tick++;
        for (int i = 0; i < tasks.size() && !done; i++) {
            if (taskTimes.get(i)[0] <= tick) {
                Runnable task = tasks.remove(i);
                taskTimes.remove(i--);
                task.run();
            }
        }
        for (int i = 0; i < everyTick.size() && !done; i++) everyTick.get(i).run();
        for (int i = 0; i < sequences.size() && !done; i++) sequences.get(i).tick(tick);
    }

    /** Why the test timed out: the last failed check of a waiting sequence, if any. */
    String timeoutMessage() {
        for (GameTestSequence s : sequences) {
            if (s.lastError() != null) return s.lastError();
        }
        return "Didn't succeed or fail within " + maxTicks + " ticks";
    }
}
