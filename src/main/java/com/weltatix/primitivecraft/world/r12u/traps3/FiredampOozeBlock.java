package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The firedamp ooze — black mud of methane-making archaea. Wading through it
 *  while READY stirs it; in TELL it vents gas, and every {@link #LOOK_TICKS}
 *  ticks of venting it looks for a flame. A flame near the vent (an open flame
 *  held by anything in the gas, a burning creature, or an igniter block) flashes
 *  the gas: everyone in it is burnt and set alight. Unlit, the gas thins out.
 *
 *  <p>Phases: READY = settled mud, TELL = venting, SPENT = degassed. */
public class FiredampOozeBlock extends Traps3TrapBlock {
    public static final MapCodec<FiredampOozeBlock> CODEC = simpleCodec(FiredampOozeBlock::new);

    /** Ticks between two looks for a flame while venting. */
    public static final int LOOK_TICKS = 15;
    /** One look in this many finds the gas spent, so a vent lasts eight looks (six seconds) on average. */
    public static final int VENT_LOOKS = 8;
    /** Recovery after the gas has flashed or thinned out. */
    public static final int HEAL_TICKS = 400;
    /** Flash damage. */
    public static final float FLASH = 4.0F;
    /** Seconds a flashed victim burns. */
    public static final float BURN_SECONDS = 3.0F;
    /** Reach of the gas round the vent, sideways; it rises {@link #GAS_HEIGHT} above the mud. */
    public static final double GAS_REACH = 2.5;
    /**
     * Heights are measured from pos.getY(), the bottom of the ooze's own cell.
     */
    public static final double GAS_HEIGHT = 3.0;
    /** Reach in blocks within which an igniter block sets the gas off. */
    public static final int IGNITER_REACH = 2;

    /**
     * Two pixels high, an eighth of a block. It is only the outline, because collision is empty.
     */
    private static final VoxelShape MAT = Block.box(0, 0, 0, 16, 2, 16);      // a film of mud

    public FiredampOozeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override protected MapCodec<? extends FiredampOozeBlock> codec() { return CODEC; }

    @Override public String switchName() { return Traps3Config.FIREDAMP; }

    /**
     * The tell uses the same interval as the later looks while venting.
     */
    @Override public int tellTicks() { return LOOK_TICKS; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return MAT;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Waded through, not stood on, so entityInside fires for anything in the cell.
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Rests on any sturdy floor.
        BlockPos below = pos.below();
        // Survival is checked only against the block below. updateShape re-tests it only when that
        // neighbour changes.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // A change on any other side leaves the state as it is. Losing the floor turns the ooze to
        // plain air.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState() : state;
    }

    // --- stirring ---------------------------------------------------------------

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Triggering happens on the server only, and client calls stop here.
        if (!(level instanceof ServerLevel server)) return;
        // Sneaking victims wade through without stirring the mud.
        if (phase(state) == Traps3Phase.READY && Traps3Rules.triggers(owned(state), entity)) {
            // Only READY mud can be stirred. Wading through it in TELL or SPENT does nothing.
            trigger(server, pos, state);
        }
    }

    /** The gas over the vent. */
    public static AABB gasBox(BlockPos pos) {
        // Example: at pos (0, 64, 0) the box runs x and z -2 to 3, y 64 to 67.
        return new AABB(pos.getX() + 0.5 - GAS_REACH, pos.getY(), pos.getZ() + 0.5 - GAS_REACH,
            pos.getX() + 0.5 + GAS_REACH, pos.getY() + GAS_HEIGHT, pos.getZ() + 0.5 + GAS_REACH);
    }

    @Override
    protected void onTell(ServerLevel level, BlockPos pos, BlockState state) {
        level.playSound(null, pos, SoundEvents.MUD_STEP, SoundSource.BLOCKS, 0.9F, 0.6F);
        level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.BLOCKS, 0.6F, 0.5F);
    }

    /**
     * Whether a flame is near the vent: a living thing in the gas holding an open flame in either
     * hand or already burning, or an igniter block within {@link #IGNITER_REACH}.
     */
    public static boolean flameNear(ServerLevel level, BlockPos pos) {
        // The flame search does not filter by owner or victim: any living thing in the gas, not
        // only a victim, can carry the flame that sets it off.
        List<LivingEntity> in = level.getEntitiesOfClass(LivingEntity.class, gasBox(pos),
            e -> e.isAlive() && (e.isOnFire()
                || e.getItemInHand(InteractionHand.MAIN_HAND).is(Traps3Rules.OPEN_FLAMES)
                || e.getItemInHand(InteractionHand.OFF_HAND).is(Traps3Rules.OPEN_FLAMES)));
        if (!in.isEmpty()) return true;
        // The igniter search runs two blocks out in x and z, and from one block below to two
        // above. That is 5 x 4 x 5 = 100 block reads per look when no entity holds a flame.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-IGNITER_REACH, -1, -IGNITER_REACH),
                pos.offset(IGNITER_REACH, IGNITER_REACH, IGNITER_REACH))) {
            if (level.getBlockState(p).is(Traps3Rules.IGNITERS)) return true;
        }
        return false;
    }

    /** One look while venting: flash if a flame is near, else vent on until the gas thins out. */
    @Override
    protected int strike(ServerLevel level, BlockPos pos, BlockState state) {
        // The flame is checked before the thin-out roll, so a flame on any look flashes the gas,
        // even on a look that would have ended the vent.
        if (flameNear(level, pos)) {
            flash(level, pos, owned(state));
            return HEAL_TICKS;
        }
        level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
            4, 0.4, 0.2, 0.4, 0.01);
        // Negative keeps the ooze venting and looks again in LOOK_TICKS.
        return level.getRandom().nextInt(VENT_LOOKS) == 0 ? HEAL_TICKS : -LOOK_TICKS;
    }

    /** The gas flashes: every victim in it is burnt and set alight. */
    private static void flash(ServerLevel level, BlockPos pos, boolean owned) {
        List<LivingEntity> in = level.getEntitiesOfClass(LivingEntity.class, gasBox(pos),
            e -> Traps3Rules.isVictim(owned, e));
        // One capture record per flash, then one more per victim.
        Traps3CaptureCommand.strike("firedamp", null);
        for (LivingEntity victim : in) {
            Traps3CaptureCommand.strike("firedamp_victim", victim);
            // Fire-immune victims are still recorded, but they take neither damage nor fire.
            if (!victim.fireImmune()) {
                Traps3Rules.hurt(level, victim, Traps3Rules.FIREDAMP, FLASH);
                victim.igniteForSeconds(BURN_SECONDS);
            }
        }
        // The flames spread 1.25 blocks sideways and 0.9 up from one block above the mud.
        level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
            40, GAS_REACH * 0.5, GAS_HEIGHT * 0.3, GAS_REACH * 0.5, 0.05);
        level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.2F, 0.7F);
        level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.6F, 1.4F);
    }

    @Override
    protected void onReady(ServerLevel level, BlockPos pos, BlockState state) {
        level.playSound(null, pos, SoundEvents.MUD_STEP, SoundSource.BLOCKS, 0.4F, 0.8F);
    }

    // --- reading it ---------------------------------------------------------------

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Venting mud bubbles; settled and spent mud now and then lets a bubble go.
        int chance = phase(state) == Traps3Phase.TELL ? 1 : 12;
        // In TELL the chance is 1, so every animate tick bubbles.
        if (random.nextInt(chance) == 0) {
            level.addParticle(ParticleTypes.BUBBLE_POP,
                pos.getX() + random.nextDouble(), pos.getY() + 0.15, pos.getZ() + random.nextDouble(),
                0.0, 0.02, 0.0);
        }
    }
}
