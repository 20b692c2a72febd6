// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    /** The Wither's boss bar: purple, one bar, darkening the sky. */
    private final ServerBossEvent bossEvent;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(Mth.createInsecureUUID(this.random), this.getDisplayName(),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        this.bossEvent.setDarkenScreen(true);
        this.setHealth(this.getMaxHealth());
        this.xpReward = 50;
    }

    @Override
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return !effect.is(MobEffects.WITHER) && super.canBeAffected(effect);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.6F)
                .add(Attributes.FLYING_SPEED, 0.6F)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 4.0);
    }

    private int invulnerableTicks;

    public void makeInvulnerable() {
        this.setInvulnerableTicks(220);
        this.bossEvent.setProgress(0.0F);
        this.setHealth(this.getMaxHealth() / 3.0F);
    }

    public int getInvulnerableTicks() {
        return this.invulnerableTicks;
    }

    public void setInvulnerableTicks(int ticks) {
        this.invulnerableTicks = ticks;
    }

    public boolean isPowered() {
        return this.getHealth() <= this.getMaxHealth() / 2.0F;
    }

    public boolean canUsePortal(boolean allowPassengers) {
        return false;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (this.invulnerableTicks > 0) {
            // Vanilla's Wither explodes when this countdown reaches zero. This stub only lets the
            // counter run down, healing 10 every tenth tick on the way.
            int left = this.invulnerableTicks - 1;
            this.bossEvent.setProgress(1.0F - left / 220.0F);
            this.setInvulnerableTicks(left);
            if (this.tickCount % 10 == 0) {
                this.heal(10.0F);
            }
            return;
        }
        // Past the countdown, vanilla's Wither also fires skulls, breaks blocks around it and
        // slowly regenerates. Here only the host AI runs, and the bar follows health.
        super.customServerAiStep(level);
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source)) return false;
        if (source.is(DamageTypeTags.WITHER_IMMUNE_TO) || source.getEntity() instanceof WitherBoss) return false;
        if (this.invulnerableTicks > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (this.isPowered()) {
            // the armoured half: arrows and wind charges glance off
            Entity direct = source.getDirectEntity();
            if (direct instanceof AbstractArrow || direct instanceof WindCharge) return false;
        }
        Entity attacker = source.getEntity();
        if (attacker != null && attacker.is(EntityTypeTags.WITHER_FRIENDS)) return false;
        return super.hurtServer(level, source, amount);
    }
}
