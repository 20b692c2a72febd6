/*
 * Sling projectile entity that keeps a one-item copy of its ammo in synced entity data, and kind()
 * reads it back to choose damage, burning, hit effects and recovery chance. On a server block hit
 * it may drop its pickup item, broadcasts event 3 and removes itself. Clients answer event 3 with
 * item particles built from the same synced stack. After loading, the stack is rebuilt from the
 * base class's pickup stack.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.item.SlingShotItem;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModItems;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The projectile a sling fires. Despite the name it stands in for every ammo kind ({@link
 * SlingShotItem.Kind}), carrying <em>which</em> ammo it is as synced data so each kind applies its
 * own effect:
 * <ul>
 *   <li><b>Stone</b> — Slowness on small mobs.</li>
 *   <li><b>Ochre</b> — Glowing.</li>
 *   <li><b>Fire clay</b> — flies burning.</li>
 * </ul>
 * Base damage and the chance to recover the ammo after hitting a block also come from the kind.
 */
public class SlingStone extends AbstractArrow implements ItemSupplier {
    /**
     * Synced so clients see the same ammo for particles; it starts empty, and getItem then
     * substitutes the plain sling stone.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(SlingStone.class, EntityDataSerializers.ITEM_STACK);

    /**
     * 200 ticks, ten seconds at the usual 20 ticks per second.
     */
    public static final int OCHRE_GLOW_TICKS = 200;
    /**
     * Both bounding-box width and height must be at or below this.
     */
    public static final float SMALL_MOB_SIZE = 0.9F;

    /**
     * Leaves DATA_ITEM empty until saved data is read, so getItem falls back meanwhile.
     */
    public SlingStone(EntityType<? extends SlingStone> type, Level level) {
        super(type, level);
    }

    public SlingStone(Level level, LivingEntity owner, ItemStack ammo, @Nullable ItemStack weapon) {
        super(ModEntities.SLING_STONE.get(), owner, level, ammo, weapon);
        init(ammo);
    }

    public SlingStone(Level level, double x, double y, double z, ItemStack ammo, @Nullable ItemStack weapon) {
        super(ModEntities.SLING_STONE.get(), x, y, z, level, ammo, weapon);
        init(ammo);
    }

    private void init(ItemStack ammo) {
        // Count 1 keeps the synced stack independent of how many ammo items the shooter held.
        this.entityData.set(DATA_ITEM, ammo.copyWithCount(1));
        // Must follow the set above, since kind() reads DATA_ITEM.
        this.setBaseDamage(kind().baseDamage());
        if (kind() == SlingShotItem.Kind.FIRE_CLAY) {
            this.igniteForSeconds(100.0F);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem() {
        ItemStack stack = this.entityData.get(DATA_ITEM);
        return stack.isEmpty() ? new ItemStack(ModItems.SLING_STONE.get()) : stack;
    }

    /** Which ammo this projectile carries, read from the synced ammo item. */
    public SlingShotItem.Kind kind() {
        // Any stack whose item is not a SlingShotItem counts as STONE.
        return getItem().getItem() instanceof SlingShotItem shot ? shot.kind() : SlingShotItem.Kind.STONE;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.SLING_STONE.get());
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.STONE_HIT;
    }

    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        super.doPostHurtEffects(target);
        switch (kind()) {
            case OCHRE -> target.addEffect(new MobEffectInstance(MobEffects.GLOWING, OCHRE_GLOW_TICKS, 0), getEffectSource());
            case STONE -> {
                // A target 0.6 wide and 0.9 tall qualifies; one 0.9 wide and 1.0 tall does not.
                if (target.getBbWidth() <= SMALL_MOB_SIZE && target.getBbHeight() <= SMALL_MOB_SIZE) {
                    // 30 ticks at amplifier 2, Slowness III.
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 2), getEffectSource());
                }
            }
            // Fire clay adds nothing here; its fire comes from init.
            default -> {}
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        // Clients stop after the base handling; dropping and removal happen only on the server.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // With a recoverChance of 0.25, nextFloat in [0, 1) passes about one hit in four.
        if (pickup == Pickup.ALLOWED && random.nextFloat() < kind().recoverChance()) {
            spawnAtLocation(server, getPickupItem());
        }
        // Sent before discard so clients still have the entity when handling id 3.
        server.broadcastEntityEvent(this, (byte) 3);
        discard();
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 3) {
            // getItem never hands over an empty stack, which fromNonEmptyStack needs.
            ItemParticleOption particle = new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(getItem()));
            for (int i = 0; i < 6; i++) {
                level().addParticle(particle, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
            }
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // DATA_ITEM itself is not saved, so it is refilled from the loaded pickup stack.
        this.entityData.set(DATA_ITEM, getPickupItemStackOrigin().copyWithCount(1));
    }
}
