/*
 * A ceiling-hung trap entity that, while dormant, scans a downward cone for prey, shows a tell,
 * and then bursts spores over whatever is still in the cone. The think method only starts the
 * tell. On each call, tickAwake advances the tell, strike, recovering and dormant cycle, fires
 * burst once, and then drives every addled mob through tickAddled. In burst, non-player mobs go to
 * addle, which takes their mind and sends them toward the spot that summit picks; everything else
 * coughs. The addled map is the shared state: busy reports it as non-empty, tickAddled may sprout
 * a child when a host dies, and die and onRemoval end every mind in it.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * zombie fungus — a fungus hanging from the ceiling. dormant, it waits for prey to walk into the cone below it;
 * then it gives a short tell and bursts a spore cloud downward. players caught in the cloud cough; other mobs are
 * addled: their minds are taken over by a {@link Traps2Mind}, they climb toward a nearby summit, grip there and get
 * bitten. a host that dies while addled may sprout a new fungus above its body.
 */
public class ZombieFungus extends Traps2Organism {

    public static final String ID = "zombie_fungus";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    // tuning
    public static final double TRIGGER_RADIUS = 2.0;
    /**
     * vertical depth of the cone: inCone rejects anything more than this far below the origin, and
     * coneBox extends this far down.
     */
    public static final double REACH_DOWN = 7.0;
    public static final int TELL_TICKS = 24;
    public static final int STRIKE_TICKS = 6;
    /**
     * counted against getStateTicks while RECOVERING, like the other *_TICKS limits are counted
     * against their own states.
     */
    public static final int RECOVER_TICKS = 600;
    /** long enough to climb and then grip. */
    public static final int ADDLE_TICKS = 160;
    /**
     * a mob grips after this many climbing ticks even if it never reaches its summit.
     */
    public static final int CLIMB_TICKS = 100;
    /**
     * upper bound on the hold placed at grip time; the remaining addle ticks can shorten it
     * further.
     */
    public static final int GRIP_TICKS = 60;
    public static final int COUGH_TICKS = 80;
    public static final int SUMMIT_RANGE = 6;
    public static final int CROWD_MAX = 3;
    /**
     * sprout is skipped when CROWD_MAX or more living fungi are within this distance of the host's
     * block.
     */
    public static final double CROWD_RADIUS = 16.0;
    /**
     * addle refuses new mobs once the map holds this many.
     */
    public static final int MAX_ADDLED = 6;
    /** spore-cloud tint (0xC89C58). */
    public static final int SPORE_COLOR = 0xC89C58;

    /** one mob currently puppeteered by this fungus. */
    private static final class Addled {
        final Mob mob;
        final Traps2Mind mind;
        /**
         * counts down once per tickAddled call from ADDLE_TICKS; at zero the mob is released and
         * dropped.
         */
        int left;
        /**
         * ticks spent before gripping; it stops counting once gripping is set.
         */
        int climbing;
        @Nullable Vec3 summit;
        /**
         * once true it never resets, so the climb branch and the bite run at most once per addled
         * mob.
         */
        boolean gripping;

        Addled(Mob mob, Traps2Mind mind) {
            this.mob = mob;
            this.mind = mind;
            this.left = ADDLE_TICKS;
        }
    }

    /**
     * keyed by mob UUID, so a mob can be addled only once at a time; entries leave only through
     * tickAddled's removal pass or freeAll.
     */
    private final Map<UUID, Addled> addled = new HashMap<>();
    /**
     * number of children this fungus has spawned, read through getSprouted.
     */
    private int sprouted;

    public ZombieFungus(EntityType<? extends ZombieFungus> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<ZombieFungus> configure(EntityType.Builder<ZombieFungus> builder) {
        return builder.sized(0.7F, 0.5F).eyeHeight(0.45F).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.MAX_HEALTH, 12.0D);
    }

    /**
     * any other reason passes, including the BREEDING reason that sprout uses.
     */
    public static boolean checkSpawnRules(EntityType<ZombieFungus> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // never spawns naturally.
        return reason != EntitySpawnReason.NATURAL;
    }

    @Override
    protected String configSwitch() {
        return "zombieFungus";
    }

    @Override
    public Direction groundDirection() {
        return Direction.UP; // hangs from the ceiling.
    }

    @Override
    protected int thinkInterval() {
        return 4;
    }

    @Override
    protected int maxHolds() {
        return 3;
    }

    @Override
    protected int maxHoldTicks() {
        return 60;
    }

    /**
     * the fungus counts as busy while it still puppets at least one mob.
     */
    @Override
    protected boolean busy() {
        return !addled.isEmpty();
    }

    /** where the cloud forms: just under the body. */
    public Vec3 sporeOrigin() {
        return new Vec3(getX(), getY() - 0.4, getZ());
    }

    /**
     * widening cone from the origin straight down, reaching {@link #REACH_DOWN} blocks. prey hidden behind a block
     * between it and the origin is not inside the cone.
     */
    public boolean inCone(LivingEntity entity, double radius) {
        Vec3 o = sporeOrigin();
        double drop = o.y - entity.getY();
        if (drop < -0.5 || drop > REACH_DOWN) {
            return false;
        }
        double dx = entity.getX() - o.x;
        double dz = entity.getZ() - o.z;
        // the cone widens by 0.15 per block of drop: with TRIGGER_RADIUS 2 and an entity 4 blocks
        // down, limit = 2.6, so a horizontal distance up to 2.6 passes; entities up to 0.5 above
        // the origin get a drop below zero and use the bare radius.
        double limit = radius + Math.max(0.0D, drop) * 0.15D;
        if (dx * dx + dz * dz > limit * limit) {
            return false;
        }
        Vec3 eye = entity.getEyePosition();
        // an entity whose feet are within 0.1 below the origin or higher is aimed at just above
        // its feet instead of its eyes.
        Vec3 aim = entity.getY() + 0.1D > o.y ? entity.position().add(0.0D, 0.1D, 0.0D) : eye;
        // only block collision shapes stop the ray and fluids are ignored; any hit means the
        // target is hidden.
        return level().clip(new ClipContext(o, aim, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    private AABB coneBox() {
        Vec3 o = sporeOrigin();
        // the widest burst limit is (2 + 1) + 7 × 0.15 = 4.05, so a 4.25 half-width keeps every
        // possible cone hit inside the search box.
        double r = 4.25D;
        return new AABB(o.x - r, o.y - REACH_DOWN, o.z - r, o.x + r, o.y + 0.5D, o.z + r);
    }

    @Override
    protected void think(ServerLevel level) {
        // think only moves a dormant fungus into TELL; the rest of the cycle runs in tickAwake.
        if (getPlantState() != RootedPlant.State.DORMANT || !active() || isOnFire()) {
            // a burning fungus can't puff.
            return;
        }
        // the first prey found inside the trigger cone starts the tell, and the loop stops there.
        for (LivingEntity entity : findPrey(coneBox())) {
            if (inCone(entity, TRIGGER_RADIUS)) {
                setPlantState(RootedPlant.State.TELL);
                playSound(SoundEvents.SNIFFER_EGG_CRACK, 0.9F, 1.5F);
                playSound(SoundEvents.BIG_DRIPLEAF_TILT_DOWN, 0.6F, 0.6F);
                return;
            }
        }
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        RootedPlant.State state = getPlantState();
        int ticks = getStateTicks();
        // fire turns a dormant or telling fungus straight to RECOVERING, so it must wait
        // RECOVER_TICKS before it can trigger again.
        if (isOnFire() && (state == RootedPlant.State.DORMANT || state == RootedPlant.State.TELL)) {
            setPlantState(RootedPlant.State.RECOVERING); // the tell fizzles out in the flames.
        } else if (state == RootedPlant.State.TELL) {
            // a small puff on every sixth state tick while the tell runs.
            if (ticks % 6 == 0) {
                Vec3 o = sporeOrigin();
                level.sendParticles(new DustParticleOptions(SPORE_COLOR, 0.8F), o.x, o.y, o.z, 3, 0.3D, 0.1D, 0.3D, 0.0D);
                playSound(SoundEvents.SNIFFER_EGG_CRACK, 0.5F, 1.8F);
            }
            // the state change to STRIKE means burst fires only on the tick that reaches
            // TELL_TICKS.
            if (ticks >= TELL_TICKS) {
                setPlantState(RootedPlant.State.STRIKE);
                burst(level);
            }
        } else if (state == RootedPlant.State.STRIKE && ticks >= STRIKE_TICKS) {
            setPlantState(RootedPlant.State.RECOVERING);
        } else if (state == RootedPlant.State.RECOVERING && ticks >= RECOVER_TICKS) {
            setPlantState(RootedPlant.State.DORMANT);
        }
        // runs in every state, so addled mobs keep being driven while the fungus recovers.
        tickAddled(level);
    }

    /** the spore puff: addles mobs in the cone and makes everything else cough. */
    public void burst(ServerLevel level) {
        Vec3 o = sporeOrigin();
        playSound(SoundEvents.PUFFER_FISH_BLOW_OUT, 1.2F, 0.6F);
        playSound(SoundEvents.SPORE_BLOSSOM_BREAK, 1.0F, 0.7F);
        for (int i = 0; i < 6; i++) {
            // i from 0 to 5 puts layers 0 to 5.5 blocks down, and their spread grows from 0.5 to
            // 1.875.
            double drop = (double) i * 1.1D; // the cloud rolls down the cone
            level.sendParticles(new DustParticleOptions(SPORE_COLOR, 1.4F), o.x, o.y - drop, o.z, 14,
                    0.5D + drop * 0.25D, 0.4D, 0.5D + drop * 0.25D, 0.01D);
        }
        level.sendParticles(ParticleTypes.WHITE_ASH, o.x, o.y - 2.0D, o.z, 40, 1.5D, 2.0D, 1.5D, 0.02D);
        // prey is found again at burst time, so anything that left the cone during the tell is
        // spared.
        for (LivingEntity entity : findPrey(coneBox())) {
            // the burst reaches a little wider than the trigger.
            if (!inCone(entity, TRIGGER_RADIUS + 1.0D)) {
                continue;
            }
            // players are never addled; they and non-mob living entities cough instead.
            if (entity instanceof Mob mob && !(entity instanceof Player)) {
                addle(mob);
            } else {
                Traps2Effects.cough(entity, COUGH_TICKS);
                level.sendParticles(new DustParticleOptions(SPORE_COLOR, 1.0F), entity.getX(), entity.getEyeY(), entity.getZ(), 8, 0.3D, 0.3D, 0.3D, 0.0D);
            }
        }
    }

    /** takes over the mob's mind and sends it toward a summit. */
    public boolean addle(Mob mob) {
        // a mob already tracked, one beyond the cap, one already held, one without AI or invalid
        // prey is refused with false.
        if (addled.containsKey(mob.getUUID()) || addled.size() >= MAX_ADDLED || isHeld(mob)
                || mob.isNoAi() || !isValidPrey(mob)) {
            return false;
        }
        // the mind is taken first and kept in the record, so tickAddled and freeAll can end it
        // later.
        Addled a = new Addled(mob, Traps2Mind.take(mob));
        a.summit = summit(level(), mob);
        a.mind.goTo(a.summit, 1.1D);
        addled.put(mob.getUUID(), a);
        return true;
    }

    public boolean isAddled(Mob mob) {
        return addled.containsKey(mob.getUUID());
    }

    public boolean isGripping(Mob mob) {
        Addled a = addled.get(mob.getUUID());
        return a != null && a.gripping;
    }

    public int getSprouted() {
        return sprouted;
    }

    private void tickAddled(ServerLevel level) {
        if (addled.isEmpty()) {
            return;
        }
        List<UUID> done = new ArrayList<>();
        for (Map.Entry<UUID, Addled> entry : addled.entrySet()) {
            Addled a = entry.getValue();
            Mob mob = a.mob;
            // a mob that was removed, changed level or is no longer alive is dropped this tick.
            if (mob.isRemoved() || mob.level() != level || !mob.isAlive()) {
                // only a host dying in this same level can sprout; a mob that was merely unloaded
                // or moved away cannot.
                if (mob.isDeadOrDying() && mob.level() == level) {
                    // a dead host may grow a new fungus.
                    sprout(level, mob);
                }
                a.mind.end();
                done.add(entry.getKey());
                continue;
            }
            if (a.mind.hurtRecently()) {
                // getting hurt cuts the remaining time to at most 20 ticks, and never lengthens
                // it.
                a.left = Math.min(a.left, 20);
            }
            a.mind.tick();
            if (!a.gripping) {
                a.climbing++;
                // grip once the mind reports arrival within 1 block, or when the climb cap is hit.
                if (a.mind.arrived(1.0D) || a.climbing >= CLIMB_TICKS) {
                    a.gripping = true;
                    a.mind.goTo(null, 1.0D); // stop where it is.
                    // hold length is min(GRIP_TICKS, left), kept at least 1: after 100 climbing
                    // ticks left is 60, giving a 60-tick hold; the bite happens only if hold
                    // returns non-null.
                    if (hold(mob, mob.position(), Math.min(GRIP_TICKS, Math.max(1, a.left)), false) != null) {
                        quietBite(mob, rungDamage());
                    }
                    level.sendParticles(new DustParticleOptions(SPORE_COLOR, 0.9F), mob.getX(), mob.getY() + mob.getBbHeight(), mob.getZ(), 6, 0.2D, 0.2D, 0.2D, 0.0D);
                }
            }
            // left drops on every call, climbing or gripping, so a mob is tracked for at most
            // ADDLE_TICKS calls; an inactive fungus lets go at once.
            if (--a.left <= 0 || !active()) {
                release(mob, RootedPlant.ReleaseReason.MANUAL);
                a.mind.end();
                done.add(entry.getKey());
            }
        }
        // removal waits until iteration ends, because removing from the HashMap inside its
        // entrySet loop would throw ConcurrentModificationException.
        done.forEach(addled::remove);
    }

    /**
     * the highest standable spot found in 24 random columns within {@link #SUMMIT_RANGE}, at most 5 blocks above the
     * mob; the mob's own position if none is higher.
     */
    public static Vec3 summit(Level level, Mob mob) {
        RandomSource random = mob.getRandom();
        BlockPos at = mob.blockPosition();
        BlockPos best = null;
        int bestY = at.getY();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // 24 random columns within SUMMIT_RANGE on x and z.
        for (int t = 0; t < 24; t++) {
            int x = at.getX() + random.nextIntBetweenInclusive(-SUMMIT_RANGE, SUMMIT_RANGE);
            int z = at.getZ() + random.nextIntBetweenInclusive(-SUMMIT_RANGE, SUMMIT_RANGE);
            // each column is scanned top-down from 5 above the mob to just above the best height
            // so far, so a later column counts only if it is strictly higher.
            for (int y = at.getY() + 5; y > bestY; y--) {
                if (standable(level, p.set(x, y, z))) {
                    best = p.immutable();
                    bestY = y;
                    break;
                }
            }
        }
        // atBottomCenterOf gives the block's horizontal center at floor level.
        return best == null ? mob.position() : Vec3.atBottomCenterOf(best);
    }

    private static boolean standable(Level level, BlockPos p) {
        // unloaded positions are rejected rather than read.
        if (!level.isLoaded(p)) {
            return false;
        }
        BlockState below = level.getBlockState(p.below());
        // a mob needs two clear, fluid-free blocks of headroom over a block whose top face is
        // sturdy.
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                && level.getFluidState(p).isEmpty()
                && below.isFaceSturdy(level, p.below(), Direction.UP);
    }

    /** grows a new fungus under the first sturdy roof 2 to 6 blocks above the dead host, if the crowd is thin. */
    private void sprout(ServerLevel level, Mob dead) {
        // nothing grows without mob griefing or while the fungus is inactive.
        if (!griefing(level) || !active()) {
            return;
        }
        BlockPos from = dead.blockPosition();
        // outside the den warrens only an owned fungus sprouts.
        if (!level.getBiome(from).is(Traps2Tags.DEN_WARRENS) && getOwner() == null) {
            return;
        }
        // counts every living fungus in range, this one included: with CROWD_MAX 3, two neighbours
        // plus this fungus block the sprout.
        if (level.getEntitiesOfClass(ZombieFungus.class, new AABB(from).inflate(CROWD_RADIUS),
                LivingEntity::isAlive).size() >= CROWD_MAX) {
            return;
        }
        // climbing up from the host: with a host at y 64, air at 66 and a sturdy underside at 67,
        // the child goes at 66; a non-air spot before any roof ends the search.
        for (int up = 2; up <= 6; up++) {
            BlockPos spot = from.above(up);
            BlockPos roof = spot.above();
            if (!level.getBlockState(spot).isAir()) {
                return; // blocked before reaching a roof.
            }
            if (level.getBlockState(roof).isFaceSturdy(level, roof, Direction.DOWN)) {
                // create may return null, and then nothing is spawned.
                ZombieFungus child = ModR12uTraps2.ZOMBIE_FUNGUS.get().create(level, EntitySpawnReason.BREEDING);
                if (child == null) {
                    return;
                }
                // centered in the spot block with a random yaw, and anchored there with the
                // parent's owner.
                child.snapTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                child.setAnchor(spot);
                child.setOwner(getOwner());
                child.setPlantState(RootedPlant.State.RECOVERING); // fresh sprouts start out recovering.
                // finalizeSpawn runs before addFreshEntity so the child is set up before it joins
                // the level.
                child.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.BREEDING, null);
                level.addFreshEntity(child);
                level.sendParticles(ParticleTypes.MYCELIUM, spot.getX() + 0.5D, spot.getY() + 0.7D, spot.getZ() + 0.5D, 12, 0.3D, 0.1D, 0.3D, 0.0D);
                sprouted++;
                return;
            }
        }
    }

    /**
     * ends every mind and clears the map without releasing holds or sprouting.
     */
    private void freeAll() {
        addled.values().forEach(a -> a.mind.end());
        addled.clear();
    }

    @Override
    public void die(DamageSource source) {
        // minds are handed back before the base death handling runs.
        freeAll();
        super.die(source);
    }

    @Override
    public void onRemoval(Entity.RemovalReason reason) {
        freeAll();
        super.onRemoval(reason);
    }

    @Override
    protected void tickClient() {
        RootedPlant.State state = getPlantState();
        RandomSource r = random;
        if (state == RootedPlant.State.TELL && r.nextInt(2) == 0) {
            level().addParticle(new DustParticleOptions(SPORE_COLOR, 0.7F),
                    getX() + (r.nextDouble() - 0.5D) * 0.6D, getY() - 0.3D, getZ() + (r.nextDouble() - 0.5D) * 0.6D,
                    0.0D, -0.03D, 0.0D);
        } else if (state == RootedPlant.State.DORMANT && r.nextInt(60) == 0) {
            level().addParticle(new DustParticleOptions(SPORE_COLOR, 0.5F),
                    getX() + (r.nextDouble() - 0.5D) * 0.5D, getY() - 0.35D, getZ() + (r.nextDouble() - 0.5D) * 0.5D,
                    0.0D, -0.01D, 0.0D);
        }
    }
}
