/*
 * Runs a four-stage mushroom cycle stored in AGE. Random ticks grow a cap from 0 toward RIPE only
 * in low block light, and an INKY cap collapses back to 0 at random. A RIPE or INKY cap can be
 * harvested with an empty hand through a loot table. A nearby grazer mob resets a grown cap to 0
 * before any growth is tried. In this class every stage change goes through setAge, which also
 * raises a block-change game event.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ink caps.
 *
 * <p>Grow in low block light, can be harvested once ripe, and are eaten by nearby
 * fungus grazers. An inky cap collapses back to nothing.
 */
public class InkCapBlock extends VegetationBlock implements BonemealableBlock {

    public static final MapCodec<InkCapBlock> CODEC = simpleCodec(InkCapBlock::new);

    /**
     * Ages run 0, 1, RIPE (2) and INKY (3); harvesting works from RIPE upward, and INKY is the
     * last stage before collapse.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    public static final int RIPE = 2;
    public static final int INKY = 3;
    /**
     * The highest block-light level at which a cap still grows; sky light is not counted.
     */
    public static final int DARK_MAX = 9;

    public static final ResourceKey<LootTable> HARVEST =
            ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("harvest/ink_cap"));

    /**
     * One shape per age, indexed by AGE, with heights of 4, 9, 13 and 11 pixels, so an inky cap is
     * lower than a ripe one.
     */
    private static final VoxelShape[] SHAPES = {
            Block.column(10.0D, 0.0D, 4.0D),
            Block.column(12.0D, 0.0D, 9.0D),
            Block.column(14.0D, 0.0D, 13.0D),
            Block.column(14.0D, 0.0D, 11.0D),
    };

    public InkCapBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends VegetationBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(AGE)];
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // The block below must be in the INK_CAP_GROUND tag for the cap to be placed or to
        // survive.
        return state.is(Traps2Things.INK_CAP_GROUND);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Every cap is ticked, since each age has something to do: growth, grazing or collapse.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // With inkCaps disabled, random ticks neither grow, collapse nor graze a cap; harvest and
        // bone meal still act.
        if (!Traps2Config.enabled("inkCaps")) {
            return;
        }
        int age = state.getValue(AGE);

        // A nearby grazer eats any cap past its first stage.
        if (age >= 1 && grazed(level, pos, state)) {
            return;
        }

        // Traced for one cap: at age 2 it has a one-in-three chance to reach age 3, and from then
        // on each tick has an even chance to reset it to 0.
        if (age == INKY) {
            // An inky cap collapses back to nothing half the time.
            if (random.nextInt(2) == 0) {
                setAge(level, pos, state, 0);
            }
        } else if (random.nextInt(3) == 0 && level.getBrightness(LightLayer.BLOCK, pos) <= DARK_MAX) {
            // Grows only in low block light.
            setAge(level, pos, state, age + 1);
        }
    }

    /** Lets a nearby fungus grazer eat the cap, healing it; true if one did. */
    public boolean grazed(ServerLevel level, BlockPos pos, BlockState state) {
        // The search box is the block inflated by 2.5 on every side, six blocks across, and only
        // live mobs in the FUNGUS_GRAZERS tag count.
        List<Mob> grazers = level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(2.5D),
                m -> m.isAlive() && m.typeHolder().is(Traps2Things.FUNGUS_GRAZERS));
        if (grazers.isEmpty()) {
            return false;
        }
        // Only the first grazer in the list eats; it gains 2 health, one heart, and turns to face
        // the cap.
        Mob grazer = grazers.getFirst();
        grazer.heal(2.0F);
        grazer.getLookControl().setLookAt(pos.getX() + 0.5D, pos.getY() + 0.3D, pos.getZ() + 0.5D);
        level.playSound(null, pos, SoundEvents.GENERIC_EAT.value(), SoundSource.NEUTRAL, 0.6F, 1.4F);
        // grazed does not check age itself; randomTick calls it only for ages 1 and up.
        setAge(level, pos, state, 0);
        return true;
    }

    private void setAge(ServerLevel level, BlockPos pos, BlockState state, int age) {
        BlockState next = state.setValue(AGE, age);
        // UPDATE_CLIENTS sends the new age to clients without neighbour updates, and the game
        // event lets listeners such as sculk sensors notice the change.
        level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(next));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        int age = state.getValue(AGE);
        // Caps below RIPE fall through to the default behaviour, while RIPE and INKY caps can both
        // be harvested.
        if (age < RIPE) {
            return super.useWithoutItem(state, level, pos, player, hit);
        }
        if (level instanceof ServerLevel server) {
            // Drops come from the HARVEST loot table and pop out at the cap's position; the cap
            // then restarts at age 0 instead of breaking.
            dropFromBlockInteractLootTable(server, HARVEST, state, null, null, player,
                    (s, stack) -> popResource(s, pos, stack));
            server.playSound(null, pos, SoundEvents.FUNGUS_BREAK, SoundSource.BLOCKS, 1.0F,
                    0.9F + server.getRandom().nextFloat() * 0.3F);
            setAge(server, pos, state, 0);
        }
        // SUCCESS is returned on both client and server once the cap is ripe, so the client swings
        // without waiting for the server.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal works up to and including RIPE, so it can push a ripe cap into the inky stage,
        // and it ignores both light and the inkCaps switch.
        return state.getValue(AGE) < INKY;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Each use adds one stage; the min keeps age within the property's 0 to 3 range.
        setAge(level, pos, state, Math.min(INKY, state.getValue(AGE) + 1));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // Inky caps drip dark dust downward on one tick in three, ripe caps give off a small
        // rising puff on one tick in twelve, and younger caps show nothing.
        if (age == INKY && random.nextInt(3) == 0) {
            // Ink dripping from the gills.
            level.addParticle(new DustParticleOptions(0x15121A, 0.6F),
                    pos.getX() + 0.2D + random.nextDouble() * 0.6D, pos.getY() + 0.45D,
                    pos.getZ() + 0.2D + random.nextDouble() * 0.6D, 0.0D, -0.05D, 0.0D);
        } else if (age == RIPE && random.nextInt(12) == 0) {
            level.addParticle(new DustParticleOptions(0xE6E0D2, 0.4F),
                    pos.getX() + 0.5D, pos.getY() + 0.7D, pos.getZ() + 0.5D, 0.0D, 0.01D, 0.0D);
        }
    }
}
