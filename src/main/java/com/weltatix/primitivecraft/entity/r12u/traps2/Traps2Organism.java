package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The shared base for the Den Warrens' living things: an owner and its friends, prey
 * filtering, a quiet bite, a worldgen hook and dozing.
 * <p>
 * A dozing organism skips {@code tick()} entirely and only checks every 20 ticks whether
 * it is awake or a player is near; damage wakes it too.
 */
public abstract class Traps2Organism extends RootedPlant {

    /** Dozing organisms re-check for players every this many ticks. */
    public static final int DOZE_INTERVAL = 20;
    /** Ticks of guaranteed wakefulness after a wake. */
    public static final int WAKE_GRACE = 60;

    /**
     * Only the owner is saved; dozing state and counters restart each load, so a loaded organism
     * begins awake.
     */
    private @Nullable UUID owner;
    private boolean dozing;
    private int dozeCounter;
    private int wakeGrace;
    private long fullTicks;

    protected Traps2Organism(EntityType<? extends Traps2Organism> type, Level level) {
        super(type, level);
    }

    /** The config switch of this organism's family. */
    protected abstract String configSwitch();

    public boolean active() {
        return Traps2Config.enabled(configSwitch());
    }

    // ---- owner ------------------------------------------------------------------------------

    public @Nullable UUID getOwner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    /** With an owner set, friends are: the owner, any villager, any pet of the owner. */
    public boolean isFriend(LivingEntity entity) {
        // With no owner, nothing counts as a friend, including villagers.
        if (owner == null) {
            return false;
        }
        if (entity.getUUID().equals(owner) || entity instanceof AbstractVillager) {
            return true;
        }
        if (entity instanceof OwnableEntity pet) {
            EntityReference<LivingEntity> ref = pet.getOwnerReference();
            return ref != null && ref.getUUID().equals(owner);
        }
        return false;
    }

    // ---- prey -------------------------------------------------------------------------------

    @Override
    protected final boolean wantsPrey(LivingEntity candidate) {
        // Final, so the armor stand, immunity and friend filters always apply; subclasses narrow
        // prey only through wantsVictim.
        return !(candidate instanceof ArmorStand)
                && !Traps2Tags.immune(candidate)
                && !isFriend(candidate)
                && wantsVictim(candidate);
    }

    /** Subclass filter on prey; takes everything by default. */
    protected boolean wantsVictim(LivingEntity candidate) {
        return true;
    }

    /** A bite that does not leave this organism as the victim's last attacker. */
    public boolean quietBite(LivingEntity victim, float amount) {
        boolean hurt = hurtPrey(victim, amount);
        // The last attacker is cleared only if this organism was the one recorded, so an earlier
        // attacker's credit is kept.
        if (hurt && victim.getLastHurtByMob() == this) {
            victim.setLastHurtByMob(null);
        }
        return hurt;
    }

    protected boolean griefing(ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    // ---- the worldgen hook ------------------------------------------------------------------

    /** Called when placed by worldgen; does nothing by default. */
    public void onWorldgen(WorldGenLevel level, BlockPos spot, RandomSource random) {
    }

    // ---- dozing -----------------------------------------------------------------------------

    /** Subclasses that are busy never doze. */
    protected boolean busy() {
        return false;
    }

    public boolean isDozing() {
        return dozing;
    }

    public long getFullTicks() {
        return fullTicks;
    }

    @Override
    public void tick() {
        // While dozing, super.tick() is skipped for 19 of every 20 ticks; only the 20th checks
        // whether to wake.
        if (level() instanceof ServerLevel level && dozing) {
            if (++dozeCounter < DOZE_INTERVAL) {
                return; // dozing: skip the whole tick
            }
            dozeCounter = 0;
            if (isAwake() || level.hasNearbyAlivePlayer(getX(), getY(), getZ(),
                    WildsConfig.plantWakeRange())) {
                wake();
            }
        }
        // Only read the clock when stats are on
        long t0 = Traps2Stats.on() ? System.nanoTime() : 0L;
        super.tick();
        if (level() instanceof ServerLevel) {
            fullTicks++;
            if (wakeGrace > 0) {
                wakeGrace--;
            }
            // Recomputed after every full tick. Any wake sets 60 ticks of grace, and only when the
            // grace has run out and every quiet condition holds does it doze again.
            dozing = wakeGrace <= 0 && !isAwake() && isAlive() && !isRemoved()
                    && !isOnFire() && hurtTime == 0 && invulnerableTime == 0
                    && getHolds().isEmpty() && !busy() && isAnchored();
            if (t0 != 0L) {
                Traps2Stats.tick(this, System.nanoTime() - t0, dozing);
            }
        }
    }

    /** Wake now, with a grace period against dozing off again at once. */
    public void wake() {
        dozing = false;
        dozeCounter = 0;
        wakeGrace = WAKE_GRACE;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Wakes before damage is applied, so the hit is handled by a full tick path next tick
        // rather than while dozing.
        wake(); // any damage wakes the organism
        return super.hurtServer(level, source, amount);
    }

    // ---- persistence ------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (owner != null) {
            output.store("Owner", UUIDUtil.CODEC, owner);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing Owner field reads as null, which also clears any owner set before loading.
        owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
    }
}
