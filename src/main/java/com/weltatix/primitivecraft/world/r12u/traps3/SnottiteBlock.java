package com.weltatix.primitivecraft.world.r12u.traps3;

import com.weltatix.primitivecraft.block.PuffballBlock;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** The snottite — a ceiling trap that drips acid onto whoever stands beneath
 *  it. Hangs from a sturdy face above; {@link SnottiteBlockEntity} listens for
 *  vibrations, and a walker under the column trips the shared switch:
 *  TELL (a drip of honey) → the strike on the highest head in the column. */
public class SnottiteBlock extends Traps3TrapBlock implements EntityBlock {
    /**
     * Codec for the block type, built from properties alone.
     */
    public static final MapCodec<SnottiteBlock> CODEC = simpleCodec(SnottiteBlock::new);

    /** The column's reach below the block. */
    public static final int REACH = 8;
    public static final int TELL_TICKS = 16;
    /** Recovery after a drop. */
    public static final int REFILL_TICKS = 160;
    public static final float ACID = 3.0F;
    /** Helmet wear points dealt on a strike, on top of the acid damage. */
    public static final int HELMET_WEAR = 3;
    public static final float SPLASH = 2.0F;

    /**
     * Narrower than the cell and hanging from the top, y 4 to 16 in sixteenths.
     */
    private static final VoxelShape SHAPE = Block.box(2, 4, 2, 14, 16, 14);

    public SnottiteBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override protected MapCodec<? extends SnottiteBlock> codec() { return CODEC; }

    @Override public String switchName() { return "snottite"; }

    @Override public int tellTicks() { return TELL_TICKS; }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SnottiteBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // It hangs in open air — nothing to collide with.
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Needs a sturdy downward face on the block above.
        BlockPos above = pos.above();
        return level.getBlockState(above).isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // Only a change above can remove support, so other directions keep the state without a
        // recheck.
        return direction == Direction.UP && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState() : state;
    }

    // --- the shared switch's trip + strike (called from the BE ear) ---------

    /** The drip zone below the block — REACH blocks down, 0.7 wide. */
    public static AABB column(BlockPos pos) {
        // Example: at pos (10, 64, 10) the box runs x and z 10.15 to 10.85, y 56 to 64.
        return new AABB(pos.getX() + 0.15, pos.getY() - REACH, pos.getZ() + 0.15,
            pos.getX() + 0.85, pos.getY(), pos.getZ() + 0.85);
    }

    /** No solid between the mouth and the top of the victim. */
    static boolean clearDrop(Level level, BlockPos pos, LivingEntity victim) {
        // The 0.001 nudge keeps a head that ends exactly on a block boundary in the cell below it,
        // e.g. maxY 65.0 gives top 64, not 65.
        int top = (int) Math.floor(victim.getBoundingBox().maxY - 0.001);
        BlockPos.MutableBlockPos at = pos.mutable();
        // Scans from the cell under the mouth down to, but not including, the victim's head cell,
        // so a victim whose head is in the cell right below the mouth always counts as clear.
        for (int y = pos.getY() - 1; y > top; y--) {
            at.setY(y);
            // Any block that stops motion shields the victim; non-colliding blocks such as plants
            // let the drop through.
            if (level.getBlockState(at).blocksMotion()) return false;
        }
        return true;
    }

    /** True when the victim is inside the column, below the mouth, with a
     *  clear drop between them. */
    public static boolean isUnder(Level level, BlockPos pos, LivingEntity victim) {
        // The 0.01 slack admits heads that end flush with the bottom of the block; anything
        // reaching into the block itself is not under it.
        return victim.getBoundingBox().intersects(column(pos))
            && victim.getBoundingBox().maxY <= pos.getY() + 0.01
            && clearDrop(level, pos, victim);
    }

    /** Called by the vibration ear when a walker is heard; trips the switch
     *  if the walker triggers this trap and stands under it. */
    public boolean feel(ServerLevel level, BlockPos pos, BlockState state, LivingEntity walker) {
        // Order matters: the cheap owner/victim rule runs first, the block scan in clearDrop only
        // for walkers that pass it, and trigger only fires once both hold.
        return Traps3Rules.triggers(owned(state), walker)
            && isUnder(level, pos, walker)
            && trigger(level, pos, state);
    }

    @Override
    protected void onTell(ServerLevel level, BlockPos pos, BlockState state) {
        level.playSound(null, pos, SoundEvents.POINTED_DRIPSTONE_DRIP_LAVA, SoundSource.BLOCKS, 0.9F, 1.4F);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.25F, 1.9F);
        level.sendParticles(ParticleTypes.DRIPPING_HONEY, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
            4, 0.2, 0.05, 0.2, 0.0);
    }

    @Override
    protected int strike(ServerLevel level, BlockPos pos, BlockState state) {
        boolean owned = owned(state);
        // Same tests as isUnder, but with the victim rule instead of the trigger rule, since the
        // victim set is rechecked at strike time after the tell.
        List<LivingEntity> under = level.getEntitiesOfClass(LivingEntity.class, column(pos),
            victim -> Traps3Rules.isVictim(owned, victim)
                && victim.getBoundingBox().maxY <= pos.getY() + 0.01
                && clearDrop(level, pos, victim));

        // The highest head in the column takes the strike.
        LivingEntity hit = null;
        for (LivingEntity e : under) {
            // Strict greater-than keeps the first of equal heights, so ties go to the order
            // getEntitiesOfClass returns.
            if (hit == null || e.getBoundingBox().maxY > hit.getBoundingBox().maxY) hit = e;
        }

        level.sendParticles(ParticleTypes.FALLING_HONEY, pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
            3, 0.08, 0.0, 0.08, 0.0);
        // Recorded even when nothing was hit.
        Traps3CaptureCommand.strike("snottite", hit);
        if (hit != null) {
            Traps3Rules.hurt(level, hit, Traps3Rules.ACID, ACID);
            Traps3Rules.wear(hit, EquipmentSlot.HEAD, HELMET_WEAR, null);
            level.sendParticles(ParticleTypes.SMOKE, hit.getX(), hit.getBoundingBox().maxY, hit.getZ(),
                8, 0.2, 0.05, 0.2, 0.01);
            level.playSound(null, hit.blockPosition(), SoundEvents.GENERIC_BURN, SoundSource.BLOCKS, 0.6F, 1.6F);
        }
        // Refill time is returned even on a miss, so a dodged drop still spends the trap.
        return REFILL_TICKS;
    }

    // --- other triggers -----------------------------------------------------

    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (level instanceof ServerLevel server) {
            // Trips from any projectile, with no owner or victim check; trigger decides whether
            // the current phase allows it.
            trigger(server, hit.getBlockPos(), state);
        }
    }

    /**
     * Breaking an unowned, unspent snottite by hand splashes the breaker with
     * acid. Cutting tools and creative mode are spared.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server
            && !owned(state) && phase(state) != Traps3Phase.SPENT
            && !player.isCreative() && !PuffballBlock.isCuttingTool(player.getMainHandItem())
            && active()) {
            // Fixed 2.0 damage here, the same as SPLASH, not the ACID strike value.
            Traps3Rules.hurt(server, player, Traps3Rules.ACID, 2.0F);
            server.sendParticles(ParticleTypes.FALLING_HONEY, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                6, 0.3, 0.1, 0.3, 0.0);
        }
        // Always falls through to the normal break, whether or not the breaker was splashed.
        return super.playerWillDestroy(level, pos, state, player);
    }

    // --- reading it --------------------------------------------------------

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Traps3Phase phase = phase(state);
        // TELL drips every client tick; READY drips about one tick in 14; any other phase shows
        // nothing.
        int chance = phase == Traps3Phase.TELL ? 1 : phase == Traps3Phase.READY ? 14 : 0;
        if (chance > 0 && random.nextInt(chance) == 0) {
            level.addParticle(
                phase == Traps3Phase.TELL ? ParticleTypes.FALLING_HONEY : ParticleTypes.DRIPPING_HONEY,
                pos.getX() + 0.25 + random.nextDouble() * 0.5, pos.getY() + 0.25,
                pos.getZ() + 0.25 + random.nextDouble() * 0.5, 0.0, 0.0, 0.0);
        }
    }
}
