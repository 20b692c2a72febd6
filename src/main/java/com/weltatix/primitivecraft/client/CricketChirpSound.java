package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.entity.fauna.CaveCricket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The cricket's chirp — one sound instance per chirping cricket, following its position and fading
 * out and stopping while the cricket is hushed, removed or dead.
 */
public final class CricketChirpSound extends AbstractTickableSoundInstance {
    private static final float VOLUME = 0.6f;
    /**
     * Distance in blocks; the start check compares squared distances against 24 squared, which is
     * 576.
     */
    private static final double HEAR_RANGE = 24.0;

    private final CaveCricket cricket;
    /** The cricket's tick count when this sound was created; used for the start-up grace window. */
    private final int startTick;
    /**
     * Starts at full volume and only ever shrinks while hushed.
     */
    private float fade = 1.0f;

    private CricketChirpSound(CaveCricket cricket) {
        super(SoundEvents.FIREFLY_BUSH_IDLE, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.cricket = cricket;
        // Recorded so tickCricket can treat the sound as playing during its first 10 ticks.
        this.startTick = cricket.tickCount;
        this.volume = VOLUME;
        // Each chirp gets a random pitch from 1.15 up to 1.45.
        this.pitch = 1.15f + cricket.getRandom().nextFloat() * 0.3f;
        this.x = cricket.getX();
        this.y = cricket.getY();
        this.z = cricket.getZ();
    }

    @Override
    public boolean canPlaySound() {
        // A silent cricket's chirp is never heard.
        return !this.cricket.isSilent();
    }

    @Override
    public void tick() {
        // A removed or dead cricket ends the sound at once, with no fade.
        if (this.cricket.isRemoved() || !this.cricket.isAlive()) {
            this.stop();
            return;
        }

        if (this.cricket.isHushed()) {
            // Decays geometrically: about 10 hushed ticks bring the fade to roughly 0.0025, and
            // the sound stops once it falls under 0.02.
            this.fade *= 0.55f;
            if (this.fade < 0.02f) {
                this.stop();
                return;
            }
        }

        // Fade is never raised again, so a hush that ends partway leaves the chirp quieter.
        this.volume = VOLUME * this.fade;
        this.x = this.cricket.getX();
        this.y = this.cricket.getY();
        this.z = this.cricket.getZ();
    }

    /**
     * Per-tick client hook for one cricket: drops its chirp once the sound has ended, eases its
     * chirp level toward the current state, and occasionally starts a new chirp when a player is
     * within hearing range.
     *
     * <p>A freshly started sound counts as playing for its first 10 ticks even if the sound manager
     * does not report it active yet.
     */
    public static void tickCricket(CaveCricket cricket) {
        var mc = Minecraft.getInstance();
        // A sound that has just been submitted may not yet show as active; without the 10-tick
        // grace a new chirp would be dropped and another started.
        CricketChirpSound current = cricket.chirp instanceof CricketChirpSound c
                        && !c.isStopped()
                        && (mc.getSoundManager().isActive(c) || cricket.tickCount - c.startTick < 10)
                ? c
                : null;
        if (current == null) {
            // Clearing the stale reference is what allows a new chirp to start further down.
            cricket.chirp = null;
        }

        // The chirp level eases in and out rather than snapping
        float target = current != null && !cricket.isHushed() ? 1.0f : 0.0f;
        // Closes 30% of the gap each tick, so going from 0 toward 1 passes 0.3, then 0.51, then
        // 0.657.
        cricket.chirpLevel += (target - cricket.chirpLevel) * 0.3f;

        Player player = mc.player;
        if (current == null
                && !cricket.isHushed()
                && cricket.isAlive()
                && cricket.tickCount > 20
                && player != null
                && player.distanceToSqr(cricket) < HEAR_RANGE * HEAR_RANGE
                && cricket.getRandom().nextInt(80) == 0) {
            CricketChirpSound song = new CricketChirpSound(cricket);
            cricket.chirp = song;
            mc.getSoundManager().play(song);
        }
    }
}
