package com.weltatix.primitivecraft.client.r14.deep;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r14.deep.ModR14Deep;
import com.weltatix.primitivecraft.world.r14.deep.R14DeepConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Spawns cave insect motes around the player, client-side, in the Den Warrens
 * and the Ancestral Depths:
 *
 * <ul>
 *   <li><b>Springtails</b> -- hopping over cave floors.</li>
 *   <li><b>Gnats</b> -- small clouds, preferably under glowworm strands.</li>
 *   <li><b>Guano mites</b> -- crawling on guano and kill remains.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CaveMotes {

    private CaveMotes() {}

    /**
     * Private client-side generator; these effects need no sync with the server.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /** {x, y, z, ticksLeft} for each gnat swarm cloud. */
    private static final double[][] SWARMS = new double[5][4];
    private static int tick;
    private static int layer; // 0 none, 2 den warrens, 3 ancestral depths

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Player player = mc.player;
        // Nothing is spawned or aged while paused, so clouds do not expire behind a pause screen.
        if (level == null || player == null || mc.isPaused()) return;
        if (!R14DeepConfig.on("caveInsectMotes")) return;

        tick++;
        BlockPos at = player.blockPosition();

        // Re-judge the layer once a second.
        if (tick % 20 == 0) {
            var biome = level.getBiome(at);
            layer = biome.is(ModWorld.IS_DEN_WARRENS) ? 2
                    : biome.is(ModWorld.IS_ANCESTRAL_DEPTHS) ? 3
                    : 0;
        }
        if (layer == 0) return;
        // Scales spawn odds; with 1.5, springtails reach 0.9 odds of a second tuft.
        float rich = layer == 3 ? 1.5F : 1.0F; // the ancestral depths are richer

        springtails(level, at, rich);
        gnats(level, at, rich);
        // Mites search 24 blocks per call, so they are checked only every other tick.
        if (tick % 2 == 0) mites(level, at);
    }

    /** Search up and down from {@code y} for an air block over a sturdy floor, if there is one near. */
    private static BlockPos floorNear(ClientLevel level, int x, int y, int z) {
        var p = new BlockPos.MutableBlockPos(x, y, z);
        for (int dy = 0; dy < 10; dy++) {
            // Alternates around y: offsets 0, -1, 1, -2, 2 ... down to -5 and up to 4.
            int yy = y + (dy % 2 == 0 ? dy / 2 : -((dy + 1) / 2));
            p.set(x, yy, z);
            if (level.getBlockState(p).isAir()) {
                BlockPos below = p.below();
                var s = level.getBlockState(below);
                if (s.isFaceSturdy(level, below, Direction.UP)) {
                    // The mutable cursor is reused, so the found position is copied before
                    // returning.
                    return p.immutable();
                }
            }
        }
        // Null when no air-over-sturdy spot lies within the probed column; callers then skip
        // spawning.
        return null;
    }

    private static void springtails(ClientLevel level, BlockPos at, float rich) {
        // A little tuft on the nearest floor; they do the hopping themselves.
        int n = RANDOM.nextFloat() < 0.6F * rich ? 2 : 1;
        for (int i = 0; i < n; i++) {
            BlockPos f = floorNear(level, at.getX() + RANDOM.nextInt(21) - 10,
                    at.getY(), at.getZ() + RANDOM.nextInt(21) - 10);
            if (f != null) {
                for (int k = 0; k < 2; k++) {
                    level.addParticle(ModR14Deep.SPRINGTAIL.get(),
                            f.getX() + RANDOM.nextDouble(), f.getY() + 0.02,
                            f.getZ() + RANDOM.nextDouble(), 0, 0, 0);
                }
            }
        }
    }

    private static void gnats(ClientLevel level, BlockPos at, float rich) {
        for (double[] s : SWARMS) {
            // A spent slot retries placement each tick until a spot is found.
            if (s[3] <= 0) {
                // Spawn a new cloud under a glowworm strand, or on the last try
                // just near the player.
                for (int tries = 0; tries < 6; tries++) {
                    int x = at.getX() + RANDOM.nextInt(25) - 12;
                    // Height is biased upward: from one below to five above the player.
                    int y = at.getY() + RANDOM.nextInt(7) - 1;
                    int z = at.getZ() + RANDOM.nextInt(25) - 12;
                    BlockPos p = new BlockPos(x, y, z);
                    if (!level.getBlockState(p).isAir()) continue;
                    // Prefer ceilings (hanging glowworms) -- peek up a few blocks.
                    boolean glow = false;
                    // Looks through air only; the first solid non-strand block ends the search.
                    for (int up = 1; up <= 6 && !glow; up++) {
                        var above = level.getBlockState(p.above(up));
                        glow = BuiltInRegistries.BLOCK
                                .getKey(above.getBlock()).getPath().equals("glowworm_strand");
                        if (!above.isAir() && !glow) break;
                    }
                    // The sixth try takes any air spot, so a cloud forms even without glowworms,
                    // unless that spot is not air.
                    if (glow || tries == 5) {
                        s[0] = x + 0.5;
                        s[1] = y + 0.5;
                        s[2] = z + 0.5;
                        // Lives 200 to 499 ticks.
                        s[3] = 200 + RANDOM.nextInt(300); // ticks alive
                        break;
                    }
                }
            } else {
                // Animate: a few motes hover at the cloud.
                s[3] -= 1;
                // At rich 1.5 this reaches 0.75 odds per cloud per tick.
                if (RANDOM.nextFloat() < 0.5F * rich) {
                    level.addParticle(ModR14Deep.FUNGUS_GNAT.get(),
                            s[0] + RANDOM.nextGaussian() * 0.4,
                            s[1] + RANDOM.nextGaussian() * 0.3,
                            s[2] + RANDOM.nextGaussian() * 0.4, 0, 0, 0);
                }
            }
        }
    }

    /** A few guano mites crawl over a nearby guano deposit (they are guano
     * creatures: they appear where the dung is). */
    private static void mites(ClientLevel level, BlockPos at) {
        var p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 24; i++) {
            p.set(at.getX() + RANDOM.nextInt(17) - 8, at.getY() + RANDOM.nextInt(7) - 3,
                    at.getZ() + RANDOM.nextInt(17) - 8);
            var s = level.getBlockState(p);
            String id = BuiltInRegistries.BLOCK
                    .getKey(s.getBlock()).getPath();
            if (id.equals("guano_block") || id.equals("guano_heap")
                    || id.equals("kill_remains"))
            {
                // Mites need open air above so they sit on top of the block.
                if (level.getBlockState(p.above()).isAir()) {
                    // Uses the real shape top so mites rest on a low heap rather than a full block
                    // height; the 0.05 floor keeps them above an empty shape.
                    double top = s.getShape(level, p).max(Direction.Axis.Y);
                    for (int k = 0; k < 3; k++) {
                        level.addParticle(ModR14Deep.GUANO_MITE.get(),
                                p.getX() + RANDOM.nextDouble(),
                                p.getY() + Math.max(0.05, top) + 0.01,
                                p.getZ() + RANDOM.nextDouble(), 0, 0, 0);
                    }
                    // Only the first matching block per call gets mites.
                    return;
                }
            }
        }
    }
}
