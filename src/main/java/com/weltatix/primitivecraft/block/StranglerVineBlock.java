package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Strangler vine — a mat of vines on the ground that lies in wait. A {@link Grip#PRIMED} vine
 * grips whatever living thing steps into it and holds it fast, squeezing now and then; after
 * {@link #GRIP_TICKS} it goes {@link Grip#SLACK} and lets go, and {@link #RECOVER_TICKS} later it
 * is primed again. Shears or a knife cut it at once; torn by hand it is slow to break.
 */
public class StranglerVineBlock extends SturdyFloorBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<StranglerVineBlock> CODEC = simpleCodec(StranglerVineBlock::new);

    /**
     * The vine's state. The serialized names are the lowercase constant names, so renaming a
     * constant changes the block-state strings in saved worlds and model files.
     */
    public enum Grip implements StringRepresentable {
        /** Lying in wait. */
        PRIMED,
        /** Holding what it caught. */
        GRIPPING,
        /** Spent: it lets go and catches nothing until primed again. */
        SLACK;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The name "grip" appears in block-state strings next to the constant names, so renaming it
     * also changes saved worlds and model files.
     */
    public static final EnumProperty<Grip> GRIP = EnumProperty.create("grip", Grip.class);

    /** How long the vine holds before it goes slack, in ticks. */
    public static final int GRIP_TICKS = 100;
    /** How long a slack vine takes to prime itself again, in ticks. */
    public static final int RECOVER_TICKS = 40;
    /** Damage dealt by one squeeze. */
    public static final float DAMAGE = 1.0F;
    /** Ticks between squeezes while gripping. */
    public static final int SQUEEZE_INTERVAL = 20;

    /** What a gripped creature keeps of its motion: next to nothing. */
    private static final Vec3 HOLD = new Vec3(0.05, 0.05, 0.05);

    /** A mat of vines 4 high over the ground. */
    private static final VoxelShape SHAPE = Block.column(16.0, 0.0, 4.0);

    public StranglerVineBlock(Properties properties) {
        super(properties);
        // A newly placed vine starts primed.
        this.registerDefaultState(this.stateDefinition.any().setValue(GRIP, Grip.PRIMED));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(GRIP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Who the vine catches: anything living, except a player who sneaks over it with care. */
    public static boolean grabs(Entity entity) {
        // Dead or spectating entities are never caught, and a sneaking player is neither held nor
        // hurt.
        return entity instanceof LivingEntity living
                && living.isAlive()
                && !living.isSpectator()
                && !(entity instanceof Player player && player.isShiftKeyDown());
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        Grip grip = state.getValue(GRIP);
        // A slack vine neither holds nor hurts, so anything it has freed can walk out.
        if (grip == Grip.SLACK || !grabs(entity)) return;
        // Holding runs on both sides so the client's predicted motion agrees with the server's.
        entity.makeStuckInBlock(state, HOLD);
        if (!(level instanceof ServerLevel server)) return;

        if (grip == Grip.PRIMED) {
            // The vine snaps shut and starts counting down to slack.
            server.setBlock(pos, state.setValue(GRIP, Grip.GRIPPING), Block.UPDATE_CLIENTS);
            // The countdown is scheduled only on the snap. More entities stepping into a gripping
            // vine do not restart the 100 ticks.
            server.scheduleTick(pos, this, GRIP_TICKS);
            server.playSound(null, pos, SoundEvents.VINE_STEP, SoundSource.BLOCKS, 1.0F, 0.6F);
        } else if (server.getGameTime() % SQUEEZE_INTERVAL == 0) {
            // The squeeze is keyed to world time, so every gripped entity is squeezed on the same
            // ticks: once every 20, about 5 times in a 100-tick grip. The snap itself deals no
            // damage.
            entity.hurtServer(server, ModFlora.damage(server, ModFlora.STRANGLER_DAMAGE), DAMAGE);
        }
    }

    /** Gripping goes slack when its time is up; slack primes again after its rest. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        switch (state.getValue(GRIP)) {
            case GRIPPING -> {
                level.setBlock(pos, state.setValue(GRIP, Grip.SLACK), Block.UPDATE_CLIENTS);
                // With slack lasting 40 ticks, one full cycle from snap to primed again takes 140
                // ticks.
                level.scheduleTick(pos, this, RECOVER_TICKS);
            }
            case SLACK -> level.setBlock(pos, state.setValue(GRIP, Grip.PRIMED), Block.UPDATE_CLIENTS);
            // A primed vine has no pending timer, so a stray tick leaves it as it is.
            case PRIMED -> {
            }
        }
    }

    /** Shears or a knife cut the vine at once; anything else breaks it at the usual, slow pace. */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A progress of 1.0 per tick breaks the vine on the first tick of mining.
        return PuffballBlock.isCuttingTool(player.getMainHandItem())
                ? 1.0F
                : super.getDestroyProgress(state, player, level, pos);
    }
}
