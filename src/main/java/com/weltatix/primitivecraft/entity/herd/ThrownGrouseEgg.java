package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.registry.ModHerds;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A thrown snow grouse egg. It breaks where it lands like a chicken egg, and one in eight
 *  hatches a grouse chick, rarely four. */
public class ThrownGrouseEgg extends ThrowableItemProjectile {

    public ThrownGrouseEgg(EntityType<? extends ThrownGrouseEgg> type, Level level) {
        super(type, level);
    }

    /**
     * Creates the egg at the given point as the registered thrown grouse egg type, carrying the
     * thrown stack.
     */
    public ThrownGrouseEgg(Level level, double x, double y, double z, ItemStack stack) {
        super(ModHerds.THROWN_GROUSE_EGG.get(), x, y, z, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModHerds.GROUSE_EGG.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // No damage, only the knock of a thrown egg.
        hit.getEntity().hurt(damageSources().thrown(this, getOwner()), 0.0F);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide()) {
            // The chicken egg's odds: one in eight hatches, and one of those in 32 hatches four.
            if (random.nextInt(8) == 0) {
                // One chance in eight, then one in 32 of those, makes four chicks one throw in
                // 256.
                int count = random.nextInt(32) == 0 ? 4 : 1;
                for (int i = 0; i < count; i++) {
                    SnowGrouse chick = ModHerds.SNOW_GROUSE.get().create(level(), EntitySpawnReason.TRIGGERED);
                    if (chick != null) {
                        // A negative age makes a baby; -24000 keeps the chick young for 24000
                        // ticks.
                        chick.setAge(-24000);
                        // The chick faces the egg's yaw, level, at the egg's position.
                        chick.snapTo(getX(), getY(), getZ(), getYRot(), 0.0F);
                        level().addFreshEntity(chick);
                    }
                }
            }
            // Event 3 shows the broken shell on clients.
            level().broadcastEntityEvent(this, (byte) 3);
            // Every hit ends the egg, whether or not anything hatched.
            discard();
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Only event 3 is handled here; other ids are dropped, not passed to the superclass.
        if (id == 3) {
            ItemParticleOption particle = new ItemParticleOption(ParticleTypes.ITEM,
                    ItemStackTemplate.fromNonEmptyStack(getItem()));
            for (int i = 0; i < 8; i++) {
                // Eight shell bits, each flying out at up to 0.04 blocks per tick on every axis,
                // either way.
                level().addParticle(particle, getX(), getY(), getZ(),
                        (random.nextFloat() - 0.5) * 0.08, (random.nextFloat() - 0.5) * 0.08,
                        (random.nextFloat() - 0.5) * 0.08);
            }
        }
    }
}
