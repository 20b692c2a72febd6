/*
 * Models a thin, waterloggable mat with no collision that switches between a settled state and a
 * stirred state. An entity walking in goes through entityInside. On settled floc, a victim is
 * slowed and, on the server unless sneaking, stir() sets STIRRED and schedules a tick SETTLE_TICKS
 * later. On stirred floc, a victim is slowed harder and rust() runs about once every 20 ticks for
 * each entity. The scheduled tick either settles the floc or, while a victim remains inside,
 * checks again 40 ticks later. Every effect is gated by the "rustFloc" config key, and OWNED
 * decides who counts as a victim through Traps3Rules.isVictim.
 */
package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A thin mat of rust floc. Settled floc slows living things; once stirred it slows them harder
 * and rusts their iron gear, and hurts iron golems.
 */
public class RustFlocBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<RustFlocBlock> CODEC = simpleCodec(RustFlocBlock::new);
    // set when something walks in; cleared once nothing caught is left inside
    public static final BooleanProperty STIRRED = BooleanProperty.create("stirred");
    /**
     * Reuses the shared trap property, so placed floc follows the same victim rule as the other
     * traps.
     */
    public static final BooleanProperty OWNED = Traps3TrapBlock.OWNED;

    /**
     * 100 ticks, which is five seconds at 20 ticks per second.
     */
    public static final int SETTLE_TICKS = 20 * 5;
    /**
     * The wear amount passed to Traps3Rules.wear for each equipment slot.
     */
    public static final int RUST = 1;
    /**
     * Multipliers for makeStuckInBlock. Settled floc cuts horizontal speed to 80% and leaves
     * vertical speed alone; stirred floc cuts it to 40% horizontally and 60% vertically.
     */
    public static final Vec3 SETTLED_SLOW = new Vec3(0.8, 1.0, 0.8);
    public static final Vec3 STIRRED_SLOW = new Vec3(0.4, 0.6, 0.4);
    /**
     * The outline is 3 pixels of 16 high.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 3, 16);
    private static final DustParticleOptions RUST_CLOUD =
            new DustParticleOptions(0xB0582A, 1.2F);

    public RustFlocBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Blocks created without a placement context start settled, unowned and dry.
        registerDefaultState(stateDefinition.any()
                .setValue(STIRRED, Boolean.FALSE)
                .setValue(OWNED, Boolean.FALSE)
                .setValue(BlockStateProperties.WATERLOGGED, Boolean.FALSE));
    }

    @Override
    protected MapCodec<? extends RustFlocBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STIRRED, OWNED, BlockStateProperties.WATERLOGGED);
    }

    /**
     * Reads the config gate on every call, so every effect below follows its current value.
     */
    public boolean active() {
        return Traps3Config.enabled("rustFloc");
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // An empty collision lets entities stand inside the block space, which is what makes
        // entityInside fire. The 3-pixel outline above still serves for targeting.
        return Shapes.empty();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only a water source waterlogs the block, because flowing water has a different fluid
        // type.
        boolean water = context.getLevel().getFluidState(context.getClickedPos())
                .getType() == Fluids.WATER;
        // Player-placed floc is marked OWNED. Returning null cancels placement when the floc has
        // no support.
        BlockState state = defaultBlockState().setValue(OWNED, true)
                .setValue(BlockStateProperties.WATERLOGGED, water);
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    // rests on any sturdy face below
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        var below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState,
            RandomSource random) {
        // Schedules a water tick so the held water keeps flowing to its neighbours.
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // Only a change from below can remove the floc, and it then becomes air.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Held water is reported as a non-falling source.
        return state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    // stirs settled floc and schedules it to settle; false if already stirred or disabled
    public boolean stir(ServerLevel level, BlockPos pos, BlockState state) {
        // Rejects a state that is not this block, floc that is already stirred, and disabled floc.
        // This keeps repeated entityInside calls from rescheduling the settle tick.
        if (!state.is(this) || state.getValue(STIRRED) || !active()) {
            return false;
        }
        // Syncs only to clients, without neighbour updates.
        level.setBlock(pos, state.setValue(STIRRED, true), Block.UPDATE_CLIENTS);
        level.scheduleTick(pos, this, SETTLE_TICKS);
        level.gameEvent(null, GameEvent.BLOCK_CHANGE, pos);
        level.playSound(null, pos, SoundEvents.MUD_STEP, SoundSource.BLOCKS, 0.8F, 0.7F);
        // Twelve dust particles centred 0.3 above the base, spread 0.4 horizontally and 0.15
        // vertically, with zero speed.
        level.sendParticles(RUST_CLOUD, pos.getX() + 0.5, pos.getY() + 0.3,
                pos.getZ() + 0.5, 12, 0.4, 0.15, 0.4, 0.0);
        return true;
    }

    // settled floc only slows, and walking in without sneaking stirs it; stirred floc slows
    // harder and rusts about once a second
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
            InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Non-living entities are ignored.
        if (!active() || !(entity instanceof LivingEntity living)) {
            return;
        }
        boolean owned = state.getValue(OWNED);
        if (!Traps3Rules.isVictim(owned, living)) {
            return;
        }
        if (!state.getValue(STIRRED)) {
            // The slow applies on both logical sides, but stirring happens only on the server.
            living.makeStuckInBlock(state, SETTLED_SLOW);
            // A sneaking victim is slowed but does not stir settled floc.
            if (level instanceof ServerLevel server && !living.isSteppingCarefully()) {
                stir(server, pos, state);
            }
            return;
        }
        living.makeStuckInBlock(state, STIRRED_SLOW);
        // Offsetting by entity id spreads rusting across ticks. For example, an entity with id 7
        // rusts when tickCount is 13, 33, 53 and so on.
        if (level instanceof ServerLevel server
                && (living.tickCount + living.getId()) % 20 == 0) {
            rust(server, living);
        }
    }

    // wears rustable gear in every slot but animal armour and hurts iron golems;
    // returns how many things were rusted
    public static int rust(ServerLevel level, LivingEntity living) {
        // Counts the slots rusted plus one for an iron golem. A golem with no gear therefore
        // returns 1.
        int worn = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Slots of type ANIMAL_ARMOR are skipped. The count rises only when wear reports that
            // the slot was rusted.
            if (slot.getType() != EquipmentSlot.Type.ANIMAL_ARMOR
                    && Traps3Rules.wear(living, slot, RUST, Traps3Rules.RUSTS)) {
                worn++;
            }
        }
        if (living instanceof IronGolem) {
            // Iron golems take 1 damage from the ACID source on each call.
            Traps3Rules.hurt(level, living, Traps3Rules.ACID, 1.0F);
            worn++;
        }
        // Reported on every call, even when nothing was rusted.
        Traps3CaptureCommand.strike("rust_floc", living);
        return worn;
    }

    // the scheduled tick is the floc settling; a victim still inside delays it
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A stale scheduled tick on settled floc does nothing.
        if (!state.getValue(STIRRED)) {
            return;
        }
        boolean owned = state.getValue(OWNED);
        // AABB(pos) spans the full block cube, which is taller than the 3-pixel outline, so
        // anything within that cube counts.
        List<LivingEntity> in = level.getEntitiesOfClass(LivingEntity.class, new AABB(pos),
                e -> Traps3Rules.isVictim(owned, e));
        // Checks again in 40 ticks while a victim remains. If the config is disabled, the floc
        // settles even when occupied.
        if (!in.isEmpty() && active()) {
            level.scheduleTick(pos, this, 40);
            return;
        }
        // Settling re-arms the trap, so the next victim to step in stirs it again.
        level.setBlock(pos, state.setValue(STIRRED, false), Block.UPDATE_CLIENTS);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Only scheduled ticks drive the block.
        return false;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // On the client, stirred floc emits a slowly rising rust particle on about one in three
        // animation ticks.
        if (state.getValue(STIRRED) && random.nextInt(3) == 0) {
            level.addParticle(RUST_CLOUD, pos.getX() + random.nextDouble(), pos.getY() + 0.25,
                    pos.getZ() + random.nextDouble(), 0.0, 0.01, 0.0);
        }
    }
}
