// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** One effect on one entity: duration in ticks (-1 = infinite) and amplifier. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    private boolean started;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !isInfiniteDuration() && duration <= ticks;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.is(other);
    }

    /** Merges a newer instance of the same effect: a higher amplifier wins, an equal one extends the duration. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // Unlike Minecraft, this stub drops a weaker instance that has a longer duration.
        // Minecraft keeps it hidden so it can resume once this instance ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !isInfiniteDuration()
                && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    public void onEffectStarted(LivingEntity entity) {
        effect.value().onEffectStarted(entity, amplifier);
    }

    /**
     * One server tick on the entity: on the first tick the effect starts and its attribute modifiers go on,
     * then the effect's tick hook runs when due and the duration counts down. Returns false once the effect
     * is over (its modifiers are then taken off).
     */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onUpdate) {
        MobEffect e = effect.value();
        // The stub runs the start hook and adds the attribute modifiers on the first server tick.
        // It removes the modifiers here when the effect ends. In Minecraft the living entity does
        // both when the effect is added and removed.
        if (!started) {
            started = true;
            onEffectStarted(entity);
            e.addAttributeModifiers(entity, amplifier);
        }
        boolean active = isInfiniteDuration() || duration > 0;
        if (active) {
            int tick = isInfiniteDuration() ? entity.tickCount : duration;
            if (e.shouldApplyEffectTickThisTick(tick, amplifier) && !e.applyEffectTick(level, entity, amplifier)) {
                active = false;
            } else if (!isInfiniteDuration()) {
                duration--;
                active = duration > 0;
            }
        }
        if (!active) {
            e.removeAttributeModifiers(entity);
        }
        return active;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        // This stub orders instances only by amplifier, highest first. Minecraft compares ambient,
        // infinite duration, duration and colour.
        return Integer.compare(o.amplifier, amplifier);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && m.duration == duration && m.amplifier == amplifier && m.ambient == ambient
                && m.visible == visible && m.showIcon == showIcon && m.effect.is(effect);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * effect.value().hashCode() + duration) + amplifier;
    }

    @Override
    public String toString() {
        return effect.getRegisteredName() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
