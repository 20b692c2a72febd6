package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.entity.wild.MosquitoSwarm;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * The cloud's whine, following the swarm and stopping once it dies, is removed or the player moves
 * out of range. Maintained by {@link #tickSwarm} from the swarm entity's own client tick.
 *
 * <p>It gets louder and higher as the swarm hunts, winds up and grows agitated; a wounded or
 * scattered swarm is quieter.</p>
 */
public final class MosquitoSwarmWhine extends AbstractTickableSoundInstance {
    /**
     * Start radius in blocks. tick() stops only past sqrt(1.5) × 24, about 29.4 blocks.
     */
    private static final double HEAR_RANGE = 24.0;

    private final MosquitoSwarm swarm;
    private float level;

    private MosquitoSwarmWhine(MosquitoSwarm swarm) {
        super(SoundEvents.BEE_LOOP, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.swarm = swarm;
        // The sound starts at volume 0 and is raised by tick(), which is why canStartSilent
        // returns true.
        this.looping = true;
        this.delay = 0;
        this.volume = 0.0F;
        // Starting pitch; tick() replaces it every tick.
        this.pitch = 1.8F;
        this.x = swarm.getX();
        this.y = swarm.getY();
        this.z = swarm.getZ();
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public boolean canPlaySound() {
        // A silenced swarm never plays; tickSwarm also refuses to start one.
        return !swarm.isSilent();
    }

    @Override
    public void tick() {
        Player player = Minecraft.getInstance().player;
        // Stops a little farther out than it starts, so it doesn't flicker at the edge of range.
        if (swarm.isRemoved() || !swarm.isAlive() || player == null || player.distanceToSqr(swarm) > HEAR_RANGE * HEAR_RANGE * 1.5) {
            // Once stopped, the next tickSwarm sees isStopped and may start a new instance.
            stop();
            return;
        }
        x = swarm.getX();
        // The sound source is 0.3 above the entity's feet.
        y = swarm.getY() + 0.3;
        z = swarm.getZ();

        // The level eases toward 1 whenever the swarm is out of mode 0, and back to 0 otherwise.
        int mode = swarm.getMode();
        float target = mode == 0 ? 0.0F : 1.0F;
        // The level closes 10% of the remaining gap each tick, so it takes about 22 ticks to get
        // 90% of the way.
        level += (target - level) * 0.1F;
        // Sampled without partial ticks; the sound updates once a tick.
        float windup = swarm.getWindup(0.0F);
        float agitation = swarm.getAgitation(0.0F);

        // Density: lost health and scatter thin the hum; the 0.25 floor keeps a wounded swarm audible.
        float density = Mth.clamp(swarm.getHealth() / swarm.getMaxHealth(), 0.25F, 1.0F)
            * (1.0F - swarm.getScatter(0.0F));
        // Before density the volume peaks at 1.1 (0.3+0.3+0.2+0.3), assuming envelop and windup
        // are at most 1.
        volume = (0.3F + 0.3F * level + 0.2F * swarm.getEnvelop(0.0F) + 0.3F * windup) * density;
        // A wobble of ±0.04 on the tick counter; the sum is capped at 2.0.
        pitch = Math.min(2.0F, 1.68F + 0.12F * agitation + 0.3F * windup + 0.04F * Mth.sin(swarm.tickCount * 0.37F));
    }

    /** Keeps a whine playing over a swarm near the player. Called from the swarm's own client tick. */
    public static void tickSwarm(MosquitoSwarm swarm) {
        Minecraft mc = Minecraft.getInstance();
        // At most one live whine per swarm; a stopped or missing one falls through and is
        // replaced.
        if (swarm.whine instanceof MosquitoSwarmWhine playing && !playing.isStopped()) {
            return;
        }
        // Clears a stopped instance so the swarm keeps no dead reference when it can't start a new
        // one.
        swarm.whine = null;
        Player player = mc.player;
        // Strict < 24 blocks to start, against the wider stop radius in tick(); the gap keeps it
        // from toggling at the edge.
        if (!swarm.isAlive() || swarm.isSilent() || player == null || player.distanceToSqr(swarm) >= HEAR_RANGE * HEAR_RANGE) {
            return;
        }
        MosquitoSwarmWhine whine = new MosquitoSwarmWhine(swarm);
        swarm.whine = whine;
        mc.getSoundManager().play(whine);
    }
}
