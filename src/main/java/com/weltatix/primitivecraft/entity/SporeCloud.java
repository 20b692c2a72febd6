/*
 * Keeps a stationary, undamageable cloud alive for a set number of ticks while it strips targets
 * from mobs and hides entities beyond close range. release builds the cloud, fixes its position,
 * radius and lifetime, and adds it to the level; radius and lifetime sit in synced entity data so
 * the client sizes, draws and fades the same cloud. Each server tick checks expiry and runs
 * blindMobs every fourth tick, while each client tick only spawns particles. One ellipsoid test in
 * contains serves blindMobs, inAnyCloud and the static onVisibility handler.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.registry.ModFlora;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/** A cloud of mushroom spores. Mobs inside it, or whose target is inside it and not
 *  close by, lose their target; anything in a cloud is only visible up close. */
public class SporeCloud extends Entity {
    /**
     * Synced from server to client so the client's bounding box, particle count and fade use the
     * server's radius and lifetime.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(SporeCloud.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_DURATION = SynchedEntityData.defineId(SporeCloud.class, EntityDataSerializers.INT);

    public static final int COLOR = 0x8A7448;
    /**
     * Serves twice: as the vertical stretch of the ellipsoid in contains, and as the base
     * distance, plus the viewer's width, within which a cloud stops hiding a target.
     */
    public static final double SEE_THROUGH = 1.5;

    public SporeCloud(EntityType<? extends SporeCloud> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    // ── Factory ─────────────────────────────────────────────────────────

    /** Spawns a cloud at the given position, with a puff of sound and particles. */
    public static SporeCloud release(ServerLevel level, double x, double y, double z, float radius, int duration) {
        // Position, radius and duration are all set before addFreshEntity, so the cloud joins the
        // level already at its final size and lifetime.
        SporeCloud cloud = new SporeCloud(ModFlora.SPORE_CLOUD.get(), level);
        cloud.setPos(x, y, z);
        cloud.setRadius(radius);
        cloud.setDuration(duration);
        level.addFreshEntity(cloud);

        level.playSound(null, x, y, z, SoundEvents.PUFFER_FISH_BLOW_OUT, SoundSource.BLOCKS, 1.4F, 0.5F);
        level.playSound(null, x, y, z, SoundEvents.SNIFFER_EGG_CRACK, SoundSource.BLOCKS, 0.8F, 0.6F);
        // Spread scales with the radius: radius 4 gives offsets of 1.2, 0.8 and 1.2 blocks for the
        // 40 particles.
        level.sendParticles(ModFlora.SPORE_PUFF.get(), x, y + 0.4, z,
                40, radius * 0.3, radius * 0.2, radius * 0.3, 0.08);
        return cloud;
    }

    // ── Synced data ─────────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Same defaults as the fallbacks in readAdditionalSaveData.
        builder.define(DATA_RADIUS, 3.0F);
        builder.define(DATA_DURATION, 200);
    }

    public float getRadius() {
        return entityData.get(DATA_RADIUS);
    }

    public void setRadius(float radius) {
        // Out-of-range values are pulled in, so 10 becomes 8 and 0.2 becomes 0.5.
        entityData.set(DATA_RADIUS, Mth.clamp(radius, 0.5F, 8.0F));
    }

    public int getDuration() {
        return entityData.get(DATA_DURATION);
    }

    public void setDuration(int ticks) {
        entityData.set(DATA_DURATION, ticks);
    }

    /** 1.0 while fully formed, fading to 0.0 at the end of its life. */
    public float density(float partialTick) {
        // Fading starts at two thirds of the lifetime: with duration 200, fadeFrom is 132, and at
        // age 166 the result is 1 - 34/68 = 0.5.
        float age = tickCount + partialTick;
        float fadeFrom = getDuration() * 0.66F;
        if (age < fadeFrom) return 1.0F;
        return Mth.clamp(1.0F - (age - fadeFrom) / (getDuration() - fadeFrom), 0.0F, 1.0F);
    }

    /** Whether a point is inside the cloud – an ellipsoid stretched vertically. */
    public boolean contains(Vec3 point) {
        double r = getRadius();
        double dx = point.x - getX();
        double dz = point.z - getZ();
        // The centre is raised by half the radius and the vertical offset divided by 1.5, so r = 4
        // centres the cloud 2 above its feet and it spans from 4 below to 8 above its position.
        double dy = (point.y - (getY() + r * 0.5)) / SEE_THROUGH;
        return dx * dx + dy * dy + dz * dz <= r * r;
    }

    public boolean contains(Entity entity) {
        // Either the eyes or the mid-body inside is enough, so an entity half in the cloud counts.
        return contains(entity.getEyePosition()) || contains(entity.position().add(0, entity.getBbHeight() * 0.5, 0));
    }

    /** Whether an entity sits inside any spore cloud near it. */
    public static boolean inAnyCloud(Entity entity) {
        // Searches 8 blocks around the entity, the largest radius setRadius allows.
        for (SporeCloud cloud : entity.level().getEntitiesOfClass(SporeCloud.class,
                entity.getBoundingBox().inflate(8.0))) {
            if (cloud.contains(entity)) return true;
        }
        return false;
    }

    // ── Tick ────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        float density = density(0);

        // Client side only draws particles and returns; expiry and blinding run on the server
        // alone.
        if (level().isClientSide()) {
            // Ambient spore particles, thinning out as the cloud fades.
            float r = getRadius();
            // Particle count grows with the square of the radius: r = 3 at full density gives
            // round(6.3) = 6 per tick.
            int n = Math.round(r * r * 0.7F * density);
            for (int i = 0; i < n; i++) {
                Vec3 p = randomPointInside();
                level().addParticle(ModFlora.SPORE_PUFF.get(), p.x, p.y, p.z, 0, 0, 0);
            }
            if (random.nextInt(3) == 0) {
                Vec3 p = randomPointInside();
                level().addParticle(ParticleTypes.WHITE_ASH, p.x, p.y, p.z, 0, 0, 0);
            }
            return;
        }

        if (tickCount >= getDuration()) {
            discard();
            return;
        }
        if (tickCount % 4 == 0) blindMobs();
    }

    private Vec3 randomPointInside() {
        double r = getRadius();
        double x, y, z;
        // Rejection sampling: points in the cube outside the unit sphere are redrawn, so the
        // result is uniform inside the sphere.
        do {
            x = random.nextDouble() * 2 - 1;
            y = random.nextDouble() * 2 - 1;
            z = random.nextDouble() * 2 - 1;
        } while (x * x + y * y + z * z > 1);
        // Vertical spread is r * 1.2, inside the 1.5 * r half-height used by contains.
        return new Vec3(getX() + x * r, getY() + r * 0.5 + y * r * SEE_THROUGH * 0.8, getZ() + z * r);
    }

    /** Drops a mob's target if the mob is inside the cloud, or if its target is inside
     *  and not within close reach. */
    private void blindMobs() {
        double r = getRadius();
        // The extra 16 blocks reach mobs outside the cloud whose targets are inside it.
        for (Mob mob : level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(r + 16.0))) {
            LivingEntity target = mob.getTarget();
            if (target == null) continue;
            // A mob of width 0.6 keeps a target inside the cloud only within 2.1 blocks; a mob
            // inside the cloud loses its target at any distance.
            if (contains(mob) || (contains(target) && mob.distanceTo(target) > SEE_THROUGH + mob.getBbWidth())) {
                mob.setTarget(null);
                // Stopping navigation halts the path already planned toward the dropped target.
                mob.getNavigation().stop();
            }
        }
    }

    /** While either the hidden or the seeking entity is inside a cloud, the seeker only
     *  sees it up close. */
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        LivingEntity hiding = event.getEntity();
        Entity looking = event.getLookingEntity();
        // No looking entity means visibility is left unchanged.
        if (looking == null) return;
        if (inAnyCloud(hiding) || inAnyCloud(looking)) {
            if (looking.distanceTo(hiding) > SEE_THROUGH + looking.getBbWidth()) {
                // Zero applied beyond close range, so the seeker cannot detect the entity at that
                // distance.
                event.modifyVisibility(0.0);
            }
        }
    }

    // ── Rendering / movement ────────────────────────────────────────────

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Box is 2r wide and 1.5r tall, so r = 4 gives 8 by 6.
        return EntityDimensions.scalable(getRadius() * 2, getRadius() * 1.5F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // Only a radius change resizes the bounding box; the duration needs no resize.
        if (DATA_RADIUS.equals(accessor)) {
            double x = getX(), y = getY(), z = getZ();
            refreshDimensions();
            setPos(x, y, z); // keep the position unchanged after resizing
        }
        super.onSyncedDataUpdated(accessor);
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false; // a cloud cannot be damaged
    }

    // ── Save data ───────────────────────────────────────────────────────

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Age is restored into tickCount so density and expiry resume where they stopped.
        tickCount = input.getIntOr("Age", 0);
        // Loading through the setters applies the same radius clamp to saved data.
        setRadius(input.getFloatOr("Radius", 3.0F));
        setDuration(input.getIntOr("Duration", 200));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", tickCount);
        output.putFloat("Radius", getRadius());
        output.putInt("Duration", getDuration());
    }
}
