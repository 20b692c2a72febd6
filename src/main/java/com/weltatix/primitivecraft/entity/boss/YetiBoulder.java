/*
 * The Yeti's thrown boulder. It falls under its own light gravity, so the shot curves down. On the
 * client it leaves gravel dust every other tick. When it hits an entity it deals its own damage
 * type, and if the damage lands on a living target, it shoves the target along the boulder's
 * flight. Any impact, on an entity or a block, then plays shatter particles and sounds on the
 * server and removes the boulder. A server-side age limit removes boulders that never hit
 * anything.
 */
package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModBosses;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Boulder thrown by the Yeti. It arcs under gravity, knocks back what it hits and
 * shatters on impact.
 */
public class YetiBoulder extends ThrowableProjectile {

    public static final String ID = "yeti_boulder";

    public static final MobCategory CATEGORY = MobCategory.MISC;

    /**
     * The damage type key uses ID in the mod's namespace, so the data-defined damage type must
     * have that same name.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE, PrimitiveCraft.id(ID));

    /** Launch speed. */
    public static final double SPEED = 1.1;
    /** Downward pull so the shot arcs. */
    public static final double GRAVITY = 0.05;

    public YetiBoulder(EntityType<? extends YetiBoulder> type, Level level) {
        super(type, level);
    }

    /**
     * This constructor only places the boulder at `from` and records its owner. It sets no motion,
     * so the thrower must give it a velocity.
     */
    public YetiBoulder(Level level, LivingEntity owner, Vec3 from) {
        super(ModBosses.YETI_BOULDER.get(), from.x, from.y, from.z, level);
        setOwner(owner);
    }

    public static EntityType.Builder<YetiBoulder> configure(EntityType.Builder<YetiBoulder> builder) {
        // A 0.9 by 0.9 box. It is tracked by clients within 8 chunks and updated every 2 ticks,
        // and it drops no loot.
        return builder.noLootTable().sized(0.9F, 0.9F).clientTrackingRange(8).updateInterval(2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {}

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    /** Never collide with a {@link Yeti} or another {@link YetiBoulder}. */
    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity)
                && !(entity instanceof Yeti)
                && !(entity instanceof YetiBoulder);
    }

    @Override
    public void tick() {
        super.tick();

        // The dust is purely visual, so it is spawned only on the client. It is limited to even
        // ticks to halve the particle count.
        if (level().isClientSide() && tickCount % 2 == 0) {
            level().addParticle(
                    new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.GRAVEL.defaultBlockState()),
                    getX(), getY() + 0.3, getZ(), 0.0, 0.0, 0.0);
        }

        // If we are on server and above 10s of existence, discard
        if (!level().isClientSide() && tickCount > 200) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // Damage and knockback are applied only on the server.
        if (!(level() instanceof ServerLevel level)) return;

        Entity target = hit.getEntity();
        final Entity owner = getOwner();
        // The boulder is the direct cause of the damage and the owner, possibly null, gets the
        // credit.
        final DamageSource source = level.damageSources().source(DAMAGE, this, owner);
        // The push direction is the boulder's current motion at the moment of impact. This means
        // the knockback follows the path it was flying on.
        final Vec3 dir = getDeltaMovement().normalize();

        // No push happens if hurtServer returns false, for example when the target is
        // invulnerable. No push happens if the target is not living either, since knockback
        // resistance is read from a living entity's attributes.
        if (target.hurtServer(level, source, 10.0F) && target instanceof LivingEntity living) {
            push(living, dir);
        }
    }

    /**
     * Push {@code target} along {@code dir} (resisted by knockback resistance):
     * a strong horizontal shove plus a weaker vertical one, and mark it for velocity sync.
     */
    public static void push(LivingEntity target, Vec3 dir) {
        final double resist = target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // Both parts of the shove scale with one minus the knockback resistance. At resistance 0
        // they are 2.5 sideways and 0.5 up, at 0.4 they are 1.5 and 0.3, and at 1 there is no push
        // at all.
        final double vertical = 0.5 * (1.0 - resist);
        final double horizontal = 2.5 * (1.0 - resist);
        target.push(dir.x * horizontal, dir.y * vertical, dir.z * horizontal);
        // hurtMarked tells the server to send the changed velocity to the client on the next
        // update. Without it, a player's client would not see the shove.
        target.hurtMarked = true;
    }

    @Override
    protected void onHit(HitResult hit) {
        // super.onHit runs first and passes entity hits to onHitEntity. This applies the damage
        // and the push before the boulder is removed below.
        super.onHit(hit);
        if (!(level() instanceof ServerLevel level)) return;

        final BlockParticleOption shards = new BlockParticleOption(
                ParticleTypes.BLOCK, Blocks.COBBLED_DEEPSLATE.defaultBlockState());
        // Thirty cobbled deepslate shards and six dust plumes are sent from the server to nearby
        // clients, scattered around the point of impact.
        level.sendParticles(shards, getX(), getY() + 0.3, getZ(), 30, 0.4, 0.4, 0.4, 0.15);
        level.sendParticles(ParticleTypes.DUST_PLUME, getX(), getY() + 0.2, getZ(), 6, 0.4, 0.2, 0.4, 0.02);

        // With a null player, both low-pitched sounds play for every nearby listener.
        level.playSound(null, BlockPos.containing(position()),
                SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 2.0F, 0.6F);
        level.playSound(null, BlockPos.containing(position()),
                SoundEvents.MACE_SMASH_GROUND, SoundSource.HOSTILE, 1.5F, 0.6F);

        // The boulder is removed after any hit, so it never bounces or hits twice.
        discard();
    }
}
