// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * The stand-in's test runner (the host's runs tests from structure files): a test gets a fresh area of the
 * level (untouched flat ground, far from the other tests' areas), its environment is set up, its function runs,
 * then the server is ticked until the test succeeds, fails, or reaches its TestData maxTicks.
 */
public final class GameTestRunner {
    private static final int FIRST_X = 4096;
    private static final int AREA_Z = 4096;
    private static int nextX = FIRST_X;
    /** The time of day when the first test started (the host starts its tests side by side, so all at about that time). */
    private static Long startDayTime;

    private GameTestRunner() {
    }

    /** Runs the registered test; null when it passed, else why it failed. */
    public static String run(ServerLevel level, Holder.Reference<? extends GameTestInstance> test) {
        return run(level, test.key().identifier(), test.value());
    }

    /** Runs the test; null when it passed, else why it failed. */
    public static synchronized String run(ServerLevel level, Identifier id, GameTestInstance test) {
        TestData<Holder<TestEnvironmentDefinition<?>>> info = test.info();
        int padding = Math.max(info.padding(), 0);
        BlockPos origin = new BlockPos(nextX + padding, net.minecraft.world.level.Level.FLOOR_GRASS_Y, AREA_Z);
        nextX += GameTestHelper.SIZE + 2 * padding + 128;
        GameTestHelper helper = new GameTestHelper(level, origin, info.maxTicks(), padding);
        // One after another, the tests would otherwise drift into the night; each starts at the first one's time of day.
        if (startDayTime == null) {
            startDayTime = level.getDayTime();
        }
        level.setDayTime(startDayTime);
        level.updateSkyBrightness();
        boolean arena = info.structure() != null && info.structure().getPath().equals("arena");
        // The tests' "arena" template: a 9 by 9 stone floor at relative y 0 (x and z 0 to 8).
        if (arena) {
            for (int x = 0; x <= 8; x++) {
                for (int z = 0; z <= 8; z++) {
                    level.setBlock(origin.offset(x, 0, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
                }
            }
        }
        clearEntities(level, helper.getBoundsWithPadding());
        // the arena's outer shell, as its tests clear it: x and z -1 to 9, y 0 to 8
        encase(level, origin, arena ? 9 : GameTestHelper.SIZE, arena ? 8 : GameTestHelper.SIZE);
        java.util.Set<Entity> before = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (Entity e : level.getAllEntities()) before.add(e);
        Runnable teardown = () -> { };
        // The area around a running test is loaded, as around the player who runs it.
        level.watch(origin, true);
        try {
            Holder<TestEnvironmentDefinition<?>> env = info.environment();
            TestEnvironmentDefinition<?> environment = env != null && env.isBound() ? env.value() : null;
            if (environment != null) teardown = TestEnvironmentDefinition.apply(environment, level);
            step(helper, () -> test.run(helper));
            while (!helper.isDone() && helper.getTick() < info.maxTicks()) {
                // Ticks the whole server once per test tick, inside this call, unlike the host,
                // whose tests are ticked from the server's own tick loop.
                level.getServer().tickServer();
                step(helper, helper::tick);
            }
            if (!helper.isDone()) helper.failWith(helper.timeoutMessage());
        } finally {
            try {
                level.watch(origin, false);
                teardown.run();
            } finally {
                // what the test spawned goes, wherever it went (players stay)
                for (Entity e : level.getAllEntities()) {
                    if (!(e instanceof Player) && !before.contains(e)) e.discard();
                }
            }
        }
        return helper.failure();
    }

    private static void step(GameTestHelper helper, Runnable action) {
        try {
            action.run();
        } catch (GameTestAssertException e) {
            helper.failWith(e.getMessage());
        } catch (RuntimeException | LinkageError | AssertionError e) {
            // As the host logs it: an unexpected error's trace goes to the log (stderr).
            System.err.println("[gametest] " + e);
            e.printStackTrace();
            helper.failWith(e.toString());
        }
    }

    /** As the host encases a test's structure: barrier walls one block outside its four sides (no roof, no floor). */
    private static void encase(ServerLevel level, BlockPos origin, int n, int top) {
        net.minecraft.world.level.block.state.BlockState barrier = net.minecraft.world.level.block.Blocks.BARRIER.defaultBlockState();
        for (int y = 0; y <= top; y++) {
            for (int i = -1; i <= n; i++) {
                level.setBlock(origin.offset(i, y, -1), barrier, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                level.setBlock(origin.offset(i, y, n), barrier, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                level.setBlock(origin.offset(-1, y, i), barrier, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
                level.setBlock(origin.offset(n, y, i), barrier, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
            }
        }
    }

    private static void clearEntities(ServerLevel level, AABB box) {
        for (Entity e : level.getAllEntities()) {
            if (!(e instanceof Player) && e.getBoundingBox().intersects(box)) e.discard();
        }
    }
}
