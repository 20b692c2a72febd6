/*
 * Defines the cells of a geyser's jet column, which GeyserBlock writes above itself in its ERUPT
 * and SPRAY phases and removes afterwards. The FALLING state selects the behaviour: entityInside
 * either pushes an entity upward, with an occasional scald in the lowest cell, or limits its fall
 * speed. Cells have no outline or collision, render nothing and let skylight through. updateShape
 * turns a cell to air once the block below is neither a jet nor a geyser, so a column does not
 * outlive its base.
 */
package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One block of a geyser's jet column: invisible and without collision. A rising jet lifts
 * entities inside it and scalds living ones in the block right above the geyser; a falling
 * jet caps their downward speed.
 */
public class GeyserJetBlock extends Block {
	public static final MapCodec<GeyserJetBlock> CODEC = simpleCodec(GeyserJetBlock::new);
	public static final BooleanProperty FALLING = BooleanProperty.create("falling");

	/**
	 * Velocities are in blocks per tick: MAX_UP caps the upward push, LIFT is added each tick, and
	 * MAX_DOWN caps downward speed in a falling jet; SCALD is the damage per hit.
	 */
	public static final double MAX_UP = 0.9D;
	public static final double LIFT = 0.15D;
	public static final double MAX_DOWN = 0.25D;
	public static final float SCALD = 1.0F;

	public GeyserJetBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(FALLING, false));
	}

	@Override
	protected MapCodec<? extends GeyserJetBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FALLING);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.empty();
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.empty();
	}

	@Override
	protected boolean propagatesSkylightDown(BlockState state) {
		return true;
	}

	@Override
	protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
			InsideBlockEffectApplier effectApplier, boolean isPrecise) {
		// Spectators pass through untouched, and the jet has no effect on entities while geysers
		// are disabled in the config.
		if (entity.isSpectator() || !GeyserBlock.active()) return;
		Vec3 v = entity.getDeltaMovement();
		if (state.getValue(FALLING)) {
			// Clamps only downward speed: an entity falling at -0.6 leaves at -0.25, while one
			// moving up keeps its speed.
			entity.setDeltaMovement(v.x, Math.max(v.y, -MAX_DOWN), v.z);
		} else {
			// Damp horizontal drift and push upward, capped at MAX_UP.
			entity.setDeltaMovement(v.x * 0.9D, Math.min(MAX_UP, v.y + LIFT + 0.08D), v.z * 0.9D);
			// Scalding happens server-side only, in the cell directly above the geyser, about once
			// a second per entity, with the entity id staggering the hits of different entities.
			// Fire-immune entities and those Traps3Rules.isVictim rejects are spared.
			if (level instanceof ServerLevel sl && entity instanceof LivingEntity le
					&& level.getBlockState(pos.below()).is(ModTraps3.GEYSER.get())
					&& (le.tickCount + le.getId()) % 20 == 0
					&& !le.fireImmune() && Traps3Rules.isVictim(false, le)) {
				Traps3Rules.hurt(sl, le, Traps3Rules.SCALD, SCALD);
			}
		}
		// Fall distance is cleared in both jet kinds, so height gained or lost inside the jet does
		// not add to fall damage.
		entity.resetFallDistance();
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
			Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
		// Reacts only to changes below: when the base goes, a cell turns to air, and the cell
		// above then sees air below it and does the same.
		return direction == Direction.DOWN && !neighbourState.is(this)
				&& !neighbourState.is(ModTraps3.GEYSER.get()) ? Blocks.AIR.defaultBlockState() : state;
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		double x = pos.getX() + 0.5D;
		double z = pos.getZ() + 0.5D;
		// Client-side particles: falling jets drip water and sink clouds over a wider spread,
		// while rising jets send fast upward clouds and occasional splashes.
		if (state.getValue(FALLING)) {
			if (random.nextInt(2) == 0) {
				level.addParticle(ParticleTypes.FALLING_WATER,
						x + (random.nextDouble() - 0.5D) * 1.2D, pos.getY() + random.nextDouble(),
						z + (random.nextDouble() - 0.5D) * 1.2D, 0.0D, 0.0D, 0.0D);
			}
			level.addParticle(ParticleTypes.CLOUD, x + (random.nextDouble() - 0.5D) * 0.8D,
					pos.getY() + random.nextDouble(), z + (random.nextDouble() - 0.5D) * 0.8D,
					0.0D, -0.02D, 0.0D);
		} else {
			for (int i = 0; i < 2; i++) {
				level.addParticle(ParticleTypes.CLOUD,
						x + (random.nextDouble() - 0.5D) * 0.5D, pos.getY() + random.nextDouble(),
						z + (random.nextDouble() - 0.5D) * 0.5D, 0.0D, 0.35D + random.nextDouble() * 0.2D, 0.0D);
			}
			if (random.nextInt(2) == 0) {
				level.addParticle(ParticleTypes.SPLASH, x + (random.nextDouble() - 0.5D) * 0.6D,
						pos.getY() + random.nextDouble(), z + (random.nextDouble() - 0.5D) * 0.6D,
						0.0D, 0.3D, 0.0D);
			}
		}
	}
}
