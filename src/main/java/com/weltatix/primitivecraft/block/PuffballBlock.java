package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.SporeCloud;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * Puffball — a round fungus on the ground. Its {@link #STAGE} runs from a young button
 * ({@link #YOUNG}) to a ripe ball ({@link #RIPE}) to the spent skin left behind ({@link #SPENT}),
 * which on random ticks buds again. Cut cleanly with a cutting tool, a ripe ball comes away whole
 * as a puffball; anything living that blunders into it bursts it into a spore cloud.
 */
public class PuffballBlock extends VegetationBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<PuffballBlock> CODEC = simpleCodec(PuffballBlock::new);

    /**
     * The stage numbers double as indexes into SHAPES, so they must stay 0, 1 and 2 in this order.
     */
    public static final int YOUNG = 0;
    public static final int RIPE = 1;
    public static final int SPENT = 2;
    /**
     * The range runs from YOUNG to SPENT, so no other value can occur and every stage has a shape.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", YOUNG, SPENT);

    /** Radius of the spore cloud a burst releases, in blocks. */
    public static final float CLOUD_RADIUS = 3.0F;
    /** How long the spore cloud lasts, in ticks. */
    public static final int CLOUD_TICKS = 200;

    /** Knives cut as cleanly as shears. */
    private static final TagKey<Item> KNIVES = TagKey.create(Registries.ITEM, PrimitiveCraft.id("knives"));

    /** Shapes by stage: a button, a ball, a flattened skin. */
    private static final VoxelShape[] SHAPES = {
            Block.column(6.0, 0.0, 5.0),
            Block.column(12.0, 0.0, 10.0),
            Block.column(12.0, 0.0, 3.0)
    };

    public PuffballBlock(Properties properties) {
        super(properties);
        // A placed puffball is ripe.
        this.registerDefaultState(this.stateDefinition.any().setValue(STAGE, RIPE));
    }

    @Override
    protected MapCodec<? extends VegetationBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The array is indexed directly by stage, so a new stage needs a new shape here.
        return SHAPES[state.getValue(STAGE)];
    }

    /** A tool that cuts a puffball cleanly: shears, or a knife. */
    public static boolean isCuttingTool(ItemStack stack) {
        // SHEARS_DIG also admits items other than vanilla shears that can shear.
        return stack.is(Items.SHEARS) || stack.canPerformAction(ItemAbilities.SHEARS_DIG) || stack.is(KNIVES);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // A ripe ball waits to be cut or burst.
        return state.getValue(STAGE) != RIPE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The spent skin buds again and the bud swells into a ball, one step on average every
        // five random ticks.
        if (random.nextInt(5) != 0) return;
        // Spent becomes young and young becomes ripe. A ripe ball never gets here, because it does
        // not tick. Full regrowth from spent takes two steps, about ten random ticks on average.
        int next = state.getValue(STAGE) == SPENT ? YOUNG : RIPE;
        // Only clients are told, because the stage changes no support.
        level.setBlock(pos, state.setValue(STAGE, next), Block.UPDATE_CLIENTS);
    }

    /** A clean cut takes the ripe ball whole, leaving the spent skin. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Other items, or a ball that is young or spent, fall through to the empty-hand
        // interaction.
        if (!isCuttingTool(stack) || state.getValue(STAGE) != RIPE) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Clients report success so the hand swings; only the server drops and changes the block.
        if (level instanceof ServerLevel server) {
            // The drop is made here, not by the loot table, because the block stays as a spent
            // skin.
            popResource(server, pos, new ItemStack(ModFlora.PUFFBALL.get()));
            server.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 1.0F, 1.2F);
            BlockState spent = state.setValue(STAGE, SPENT);
            server.setBlock(pos, spent, Block.UPDATE_CLIENTS);
            // The slot follows the hand used, so the right stack loses durability and breaks.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            // The event names the player and the spent state as its context.
            server.gameEvent(GameEvent.SHEAR, pos, GameEvent.Context.of(player, spent));
        }
        return InteractionResult.SUCCESS;
    }

    /** Anything living that blunders into a ripe ball bursts it. */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Any living entity bursts it, players included. Items and other non-living entities pass
        // through.
        if (level instanceof ServerLevel server && entity instanceof LivingEntity && state.getValue(STAGE) == RIPE) {
            // burst does not check the stage itself. Callers must pass a ripe state of this block,
            // because setValue throws for a state without STAGE.
            burst(server, pos, state);
        }
    }

    /** The ripe ball bursts into a spore cloud, leaving the spent skin. */
    public static void burst(ServerLevel level, BlockPos pos, BlockState state) {
        // Spent first, so a second touch in the same tick finds nothing to burst.
        level.setBlock(pos, state.setValue(STAGE, SPENT), Block.UPDATE_CLIENTS);
        // The cloud starts at the bottom centre of the cell.
        SporeCloud.release(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, CLOUD_RADIUS, CLOUD_TICKS);
        // No entity is named as the cause, even when a touch set off the burst.
        level.gameEvent(null, GameEvent.BLOCK_CHANGE, pos);
    }
}
