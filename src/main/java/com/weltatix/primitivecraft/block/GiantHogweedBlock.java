package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Giant Hogweed — moving through it in DAYLIGHT burns you, the way the sun burns
 * zombies. Breaking it in daylight burns the player too.
 */
public class GiantHogweedBlock extends TallFlowerBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<GiantHogweedBlock> CODEC = simpleCodec(GiantHogweedBlock::new);

    /** Damage dealt by one burn. */
    public static final float DAMAGE = 1.0F;

    /** Only moving contact burns — standing still escapes unhurt. */
    private static final double HURT_SPEED_THRESHOLD = 0.003F;

    /** Shapes are fixed — computed once, not per shape query. */
    private static final VoxelShape LOWER = Block.column(12.0, 0.0, 16.0);
    /**
     * The lower half is 12 wide and a full 16 tall; the upper half is 14 wide and 14 tall. Both
     * are centred columns in pixel units.
     */
    private static final VoxelShape UPPER = Block.column(14.0, 0.0, 14.0);

    public GiantHogweedBlock(Properties properties) {
	super(properties);
    }

    @Override
    public MapCodec<TallFlowerBlock> codec() {
	// The parent signature fixes the codec type to TallFlowerBlock; the double cast through a
	// wildcard is the only way to return the subclass codec under that type.
	return (MapCodec<TallFlowerBlock>) (MapCodec<?>) CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
	// Shifted by the block's random offset so the outline follows the drawn, offset model.
	return (state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER : UPPER).move(state.getOffset(pos));
    }

    /** Is {@code entity} in the sun? Environment attribute + an open sky column. */
    public static boolean inSunlight(Level level, Entity entity) {
	// Always false on the client, so burns are decided only on the server. All the rest must hold:
	// a burning environment, brightness above 0.5, not wet, and open sky at the eye block.
	return !level.isClientSide()
		&& level.environmentAttributes().getValue(EnvironmentAttributes.MONSTERS_BURN, entity.position())
		&& entity.getLightLevelDependentMagicValue() > 0.5F
		&& !entity.isInWaterOrRain()
		&& level.canSeeSky(BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ()));
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
	// Who can be hurt is decided by StingingNettleBlock.stings, so both plants share one rule.
	if (!(level instanceof ServerLevel server) || !StingingNettleBlock.stings(entity)) return;

	// Only contact while the victim is actually moving counts.
	Vec3 motion = entity.isClientAuthoritative()
		? entity.getKnownMovement()
		: entity.oldPosition().subtract(entity.position());
	// Either horizontal axis moving at least 0.003 counts; vertical-only motion, such as falling
	// straight down, never burns.
	boolean moved = motion.horizontalDistanceSqr() > 0.0
		&& (Math.abs(motion.x()) >= HURT_SPEED_THRESHOLD || Math.abs(motion.z()) >= HURT_SPEED_THRESHOLD);
	if (!moved) return;

	if (inSunlight(level, entity)) {
	    // The bloom-burn: sap + sun.
	    burn(server, entity, state);
	}
    }

    /** Breaking the plant in sunlight burns the player. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
	// The check runs before the block is removed; the burn happens even if the break is later
	// cancelled.
	if (level instanceof ServerLevel server && inSunlight(level, player)) {
	    burn(server, player, state);
	}
	return super.playerWillDestroy(level, pos, state, player);
    }

    private static void burn(ServerLevel level, Entity entity, BlockState state) {
	// Particles appear only if the damage actually landed, so invulnerable or immune targets show
	// nothing.
	if (entity.hurtServer(level, ModFlora.damage(level, ModFlora.HOGWEED_DAMAGE), DAMAGE)) {
	    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
		    entity.getX(), entity.getY(0.5), entity.getZ(), 4, 0.2, 0.3, 0.2, 0.05);
	    level.sendParticles(ParticleTypes.WHITE_SMOKE,
		    entity.getX(), entity.getY(0.6), entity.getZ(), 3, 0.2, 0.3, 0.2, 0.01);
	}
    }

    // Path navigation: mobs treat the plant as a damaging block.
    @Override
    public PathType getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
	// Pathfinding mobs avoid the plant whether or not it is daytime.
	return PathType.DAMAGING;
    }
}
