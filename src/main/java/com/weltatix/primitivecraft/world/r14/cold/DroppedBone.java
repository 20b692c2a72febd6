/*
 * A thrown bone item that drops from a flying bird: ColdSky.release builds it with the bird as
 * owner and sets its velocity. On the server, hitting an entity deals fixed damage. Any hit then
 * plays a break sound, spawns a bone pickup (sometimes bone meal too), sends entity event 3 and
 * removes the bone. Clients turn event 3 into a burst of bone particles.
 */
package com.weltatix.primitivecraft.world.r14.cold;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The bone the lammergeier drops from altitude. It hurts what it hits,
 * and on landing breaks into a bone item pickup (sometimes with bone meal)
 * and a burst of bone particles.
 */
public class DroppedBone extends ThrowableItemProjectile {

    public static final String ID = "lammergeier_bone";
    /** impact damage */
    public static final float DAMAGE = 4f;

    /**
     * The type-and-level form an entity type factory needs.
     */
    public DroppedBone(EntityType<? extends DroppedBone> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns at the given point with a bone stack; callers set the velocity afterwards, as release
     * does from just below the bird.
     */
    public DroppedBone(Level level, LivingEntity owner, double x, double y, double z) {
        super(ModR14Cold.DROPPED_BONE.get(), x, y, z, level, new ItemStack(Items.BONE));
        setOwner(owner);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.BONE;
    }

    /** Client side: bone particles on the landing event. */
    @Override public void handleEntityEvent(byte id) {
        // Each of the 10 particles gets horizontal speed within ±0.075 and upward speed from 0 to
        // 0.15.
        if (id == 3) {   // sent from onHit
            var particle = new ItemParticleOption(ParticleTypes.ITEM,
                    ItemStackTemplate.fromNonEmptyStack(new ItemStack(Items.BONE)));
            for (int i = 0; i < 10; i++) {
                level().addParticle(particle, getX(), getY(), getZ(),
                        (random.nextFloat() - 0.5) * 0.15, random.nextFloat() * 0.15,
                        (random.nextFloat() - 0.5) * 0.15);
            }
        }
    }

    @Override protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!(level() instanceof ServerLevel sl)) return;
        // Damage is always DAMAGE, whatever the speed; the source names the bone as direct cause
        // and its owner as attacker.
        hit.getEntity().hurtServer(sl, damageSources().thrown(this, getOwner()), DAMAGE);
    }

    /**
     * super.onHit passes entity hits on to onHitEntity, so damage is applied before the drops
     * below.
     */
    @Override protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!(level() instanceof ServerLevel sl)) return;
        // the bone as a pickup, plus a 1-in-3 chance of two bone meal
        sl.playSound(null, getX(), getY(), getZ(), SoundEvents.BONE_BLOCK_BREAK,
                SoundSource.NEUTRAL, 1.2f, 0.8f);
        sl.addFreshEntity(new ItemEntity(sl,
                getX(), getY() + 0.2, getZ(), new ItemStack(Items.BONE)));
        // nextInt(3) yields 0, 1 or 2, so bone meal drops on one hit in three.
        if (random.nextInt(3) == 0)
            sl.addFreshEntity(new ItemEntity(sl,
                    getX(), getY() + 0.2, getZ(),
                    new ItemStack(Items.BONE_MEAL, 2)));
        // Broadcast before discard, so the event is sent while the bone still exists.
        sl.broadcastEntityEvent(this, (byte) 3);
        discard();
    }
}
