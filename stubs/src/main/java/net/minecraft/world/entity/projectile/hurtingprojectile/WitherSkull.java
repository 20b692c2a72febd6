// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    /**
     * This is a plain field here, while vanilla keeps it in synched entity data and saves it, so
     * clients and reloaded worlds see a blue skull.
     */
    private boolean dangerous;

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity owner, Vec3 direction) {
        super(EntityType.WITHER_SKULL, owner, direction, level);
    }

    public boolean isDangerous() {
        return this.dangerous;
    }

    public void setDangerous(boolean dangerous) {
        this.dangerous = dangerous;
    }

    /** A dangerous (blue) skull's blast gets through every block the wither may break as if it were soft (0.8). */
    @Override
    public float getBlockExplosionResistance(net.minecraft.world.level.Explosion explosion, net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.material.FluidState fluid, float resistance) {
        return this.isDangerous() && !state.isAir() && !state.is(net.minecraft.tags.BlockTags.WITHER_IMMUNE)
            ? Math.min(0.8F, resistance) : resistance;
    }

    @Override
    protected float getInertia() {
        return this.dangerous ? 0.73F : super.getInertia();
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level() instanceof ServerLevel level) {
            Entity victim = result.getEntity();
            boolean hurt;
            if (this.getOwner() instanceof LivingEntity owner) {
                DamageSource source = this.damageSources().witherSkull(this, owner);
                hurt = victim.hurtServer(level, source, 8.0F);
                if (hurt) {
                    if (victim.isAlive()) {
                        EnchantmentHelper.doPostAttackEffects(level, victim, source);
                    } else {
                        owner.heal(5.0F); // a kill heals the owner
                    }
                }
            } else {
                hurt = victim.hurtServer(level, this.damageSources().magic(), 5.0F);
            }
            if (hurt && victim instanceof LivingEntity living) {
                Difficulty difficulty = level.getDifficulty();
                int seconds = difficulty == Difficulty.NORMAL ? 10 : difficulty == Difficulty.HARD ? 40 : 0;
                if (seconds > 0) {
                    living.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * seconds, 1), this.getEffectSource());
                }
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Vanilla first sets off a small explosion (power 1) at the skull on the server, but this
        // stub only removes it.
        this.discard();
    }
}
