// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** An item that places its block where it is used. */
public class BlockItem extends Item {
    /** The first item made for each block (what Block.asItem gives when no item has the block's id). */
    public static final java.util.Map<Block, Item> BY_BLOCK = new java.util.concurrent.ConcurrentHashMap<>();

    private final Supplier<Block> block;

    public BlockItem(Block block, Properties properties) {
        this(() -> block, properties);
        BY_BLOCK.putIfAbsent(block, this);
    }

    /** The block is looked up when first needed (vanilla items are made before their blocks here). */
    BlockItem(Supplier<Block> block, Properties properties) {
        super(properties);
        this.block = new Supplier<>() {
            private Block resolved;

            @Override
            public Block get() {
                if (resolved == null) {
                    resolved = block.get();
                }
                return resolved;
            }
        };
    }

    public Block getBlock() {
        return block.get();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Sets the block's placement state at the context's position and uses up one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        // No survival or entity-collision check here, unlike the host, which refuses such spots.
        BlockState state = getPlacementState(context);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        net.minecraft.world.item.component.BlockItemStateProperties props =
                context.getItemInHand().get(net.minecraft.core.component.DataComponents.BLOCK_STATE);
        if (props != null) {
            state = props.apply(state);
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState before = level.getBlockState(pos);
        if (!level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        Player player = context.getPlayer();
        // NeoForge: listeners may cancel the placement, which puts the old block back.
        if (player != null) {
            BlockState against = level.getBlockState(context.getClickedPos().relative(context.getClickedFace().getOpposite()));
            BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(level, pos, level.getBlockState(pos), against, player);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                level.setBlock(pos, before, Block.UPDATE_ALL_IMMEDIATE);
                return InteractionResult.FAIL;
            }
        }
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        // No place sound or game event here, unlike the host.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    protected BlockState getPlacementState(BlockPlaceContext context) {
        return getBlock().getStateForPlacement(context);
    }

    @Override
    public String getDescriptionId() {
        return super.getDescriptionId();
    }
}
