// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Makes a bonemealable block grow. */
public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Unlike the host, a miss does not go on to grow water plants on the clicked face, and no
        // growth particles are shown.
        return applyBonemeal(context.getItemInHand(), context.getLevel(), context.getClickedPos(), context.getPlayer())
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** Grows the block at pos once (if it is a bonemealable block that is valid here) and uses up one item. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BonemealableBlock growable && growable.isValidBonemealTarget(level, pos, state)) {
            if (level instanceof ServerLevel server) {
                if (growable.isBonemealSuccess(server, server.getRandom(), pos, state)) {
                    growable.performBonemeal(server, server.getRandom(), pos, state);
                }
                stack.consume(1, player);
            }
            return true;
        }
        return false;
    }
}
