/*
 * Runs a geyser trap as a block-state machine driven only by scheduled ticks. Placing a new geyser
 * schedules the first tick, and each tick then advances the PHASE property, sets the next delay,
 * and fills or clears the column of GeyserJetBlock cells above through fillJets and clearJets. The
 * wake check (config switch plus a nearby living player, or a forced wake) is made only in REST,
 * so once a cycle starts it runs through to REST. animateTick adds client-side particles and
 * sounds keyed to the same phase.
 */
package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A geyser trap. It sits on a sturdy floor and sleeps until a player comes within
 * {@link #WAKE_RANGE} blocks (or the config forces it awake), then cycles through
 * REST, TELL (a warning with bubbles and steam), ERUPT (a rising jet column) and
 * SPRAY (a falling column) before resting again.
 *
 * <p>The column above the block is made of {@link GeyserJetBlock}s. Removing the geyser
 * clears them ({@link #affectNeighborsAfterRemoval}).
 */
public class GeyserBlock extends Block {
	/**
	 * Phases in cycle order; the serialized names are the values the phase block-state property
	 * takes.
	 */
	public enum Phase implements StringRepresentable {
		REST("rest"),
		TELL("tell"),
		ERUPT("erupt"),
		SPRAY("spray");

		private final String name;

		Phase(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() {
			return this.name;
		}
	}

	public static final MapCodec<GeyserBlock> CODEC = simpleCodec(GeyserBlock::new);
	public static final EnumProperty<Phase> PHASE = EnumProperty.create("phase", Phase.class);

	/**
	 * HEIGHT is the jet column height above the geyser; the delays below are in ticks.
	 */
	public static final int HEIGHT = 10;
	/**
	 * REST lasts REST_TICKS plus 0 to REST_SPREAD ticks (160 to 240), so a full awake cycle takes
	 * 300 to 380 ticks.
	 */
	public static final int REST_TICKS = 160;
	public static final int REST_SPREAD = 80;
	public static final int TELL_TICKS = 40;
	public static final int ERUPT_TICKS = 60;
	public static final int SPRAY_TICKS = 40;
	/**
	 * Re-check delay while the geyser is asleep or disabled.
	 */
	public static final int SLEEP_TICKS = 100;
	/**
	 * Radius in blocks, measured from the block centre, within which a living player wakes the
	 * geyser.
	 */
	public static final int WAKE_RANGE = 48;

	/** A low cone: a wide base with a narrower top. */
	private static final VoxelShape CONE = Shapes.or(
			Block.box(1.0D, 0.0D, 1.0D, 15.0D, 4.0D, 15.0D),
			Block.box(4.0D, 4.0D, 4.0D, 12.0D, 7.0D, 12.0D));

	public GeyserBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// New geysers start in REST.
		this.registerDefaultState(this.stateDefinition.any().setValue(PHASE, Phase.REST));
	}

	@Override
	protected MapCodec<? extends GeyserBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(PHASE);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return CONE;
	}

	public static Phase phase(BlockState state) {
		return state.getValue(PHASE);
	}

	public static boolean active() {
		return Traps3Config.enabled("geysers");
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos below = pos.below();
		// Needs the top face of the block below to be sturdy.
		return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
			Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
		// Only a change below can remove support, and an unsupported geyser turns to air.
		return direction == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// Phase changes in tick call setBlock on this same block and arrive here too; this check
		// keeps them from starting a second tick chain. The first tick comes 20 to 99 ticks after
		// placement, which spreads out the starts of nearby geysers.
		if (!oldState.is(this)) {
			level.scheduleTick(pos, this, 20 + level.getRandom().nextInt(80));
		}
	}

	// Removing the geyser takes its jet column with it.
	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
		clearJets(level, pos);
		super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
	}

	static boolean awake(ServerLevel level, BlockPos pos) {
		// A forced wake from the config overrides the player check.
		return Traps3Config.forcedAwake()
				|| level.hasNearbyAlivePlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, WAKE_RANGE);
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		switch (phase(state)) {
			case REST -> {
				// Only this phase checks the config and players; an asleep geyser stays in REST
				// and polls every SLEEP_TICKS.
				if (!active() || !awake(level, pos)) {
					// Asleep: check again later.
					level.scheduleTick(pos, this, SLEEP_TICKS);
					return;
				}
				level.setBlock(pos, state.setValue(PHASE, Phase.TELL), 2);
				level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT,
						SoundSource.BLOCKS, 1.2F, 0.6F);
				level.scheduleTick(pos, this, TELL_TICKS);
			}
			case TELL -> {
				// The state switches to ERUPT first, then the rising jets are placed above it.
				level.setBlock(pos, state.setValue(PHASE, Phase.ERUPT), 2);
				fillJets(level, pos, false);
				level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 2.0F, 0.5F);
				level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT,
						SoundSource.BLOCKS, 2.0F, 0.6F);
				// Steam burst over the column.
				level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5D, pos.getY() + 1.5D, pos.getZ() + 0.5D,
						40, 0.3D, 2.0D, 0.3D, 0.15D);
				Traps3CaptureCommand.strike("geyser", null);
				level.scheduleTick(pos, this, ERUPT_TICKS);
			}
			case ERUPT -> {
				level.setBlock(pos, state.setValue(PHASE, Phase.SPRAY), 2);
				// fillJets passes over existing jet cells, so the rising column is switched in
				// place to falling jets, and it can grow if space above has opened since ERUPT.
				fillJets(level, pos, true);
				level.playSound(null, pos, SoundEvents.WEATHER_RAIN, SoundSource.BLOCKS, 1.0F, 1.2F);
				level.scheduleTick(pos, this, SPRAY_TICKS);
			}
			case SPRAY -> {
				// The column is removed before the state returns to REST.
				clearJets(level, pos);
				level.setBlock(pos, state.setValue(PHASE, Phase.REST), 2);
				// nextInt(REST_SPREAD + 1) makes 240 an inclusive upper bound.
				level.scheduleTick(pos, this, REST_TICKS + random.nextInt(REST_SPREAD + 1));
			}
		}
	}

	/** Fills up to {@link #HEIGHT} blocks above with jet blocks, rising or falling. Stops at the
	 *  first block that is neither air nor jet; returns how many were placed. */
	public static int fillJets(Level level, BlockPos pos, boolean falling) {
		// One state is reused for every cell, and FALLING selects rising or falling behaviour.
		BlockState jet = ModTraps3.GEYSER_JET.get().defaultBlockState().setValue(GeyserJetBlock.FALLING, falling);
		int n = 0;
		BlockPos.MutableBlockPos at = pos.mutable();
		for (int i = 1; i <= HEIGHT; i++) {
			at.setY(pos.getY() + i);
			BlockState here = level.getBlockState(at);
			// Air is filled and existing jets are overwritten; any other block ends the column, so
			// a ceiling 3 blocks up gives a 2-block jet.
			if (!here.isAir() && !here.is(ModTraps3.GEYSER_JET.get())) break;
			level.setBlock(at, jet, 2);
			n++;
		}
		return n;
	}

	public static void clearJets(Level level, BlockPos pos) {
		BlockPos.MutableBlockPos at = pos.mutable();
		for (int i = 1; i <= HEIGHT; i++) {
			at.setY(pos.getY() + i);
			// Walks up from the cell above the geyser and stops at the first cell that is not a
			// jet, so only the unbroken column starting there is removed.
			if (!level.getBlockState(at).is(ModTraps3.GEYSER_JET.get())) break;
			level.setBlock(at, Blocks.AIR.defaultBlockState(), 2);
		}
	}

	@Override
	protected boolean isRandomlyTicking(BlockState state) {
		// No random ticks: all server-side behaviour comes from scheduled ticks.
		return false;
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		double x = pos.getX() + 0.5D;
		double z = pos.getZ() + 0.5D;
		// Client-side effects only: REST gives a faint puff on about one call in six, TELL gives
		// rising steam and an occasional bubble pop, and ERUPT and SPRAY give a splash.
		switch (phase(state)) {
			case REST -> {
				if (random.nextInt(6) == 0) {
					level.addParticle(ParticleTypes.WHITE_SMOKE, x, pos.getY() + 0.5D, z, 0.0D, 0.03D, 0.0D);
				}
			}
			case TELL -> {
				for (int i = 0; i < 3; i++) {
					level.addParticle(ParticleTypes.CLOUD,
							x + (random.nextDouble() - 0.5D) * 0.4D, pos.getY() + 0.5D,
							z + (random.nextDouble() - 0.5D) * 0.4D,
							0.0D, 0.08D + random.nextDouble() * 0.08D, 0.0D);
				}
				if (random.nextInt(4) == 0) {
					level.playLocalSound(pos, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.BLOCKS,
							0.8F, 0.6F + random.nextFloat() * 0.3F, false);
				}
			}
			case ERUPT, SPRAY -> level.addParticle(ParticleTypes.SPLASH,
					x + (random.nextDouble() - 0.5D), pos.getY() + 0.5D, z + (random.nextDouble() - 0.5D),
					0.0D, 0.1D, 0.0D);
		}
	}
}
