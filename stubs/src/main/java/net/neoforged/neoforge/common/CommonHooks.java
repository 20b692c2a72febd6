// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** The host's common hooks the mod calls directly. */
public final class CommonHooks {
    private CommonHooks() {
    }

    /** Whether a living entity may break the block at pos: griefing allowed, a block there, not unbreakable. */
    public static boolean canEntityDestroy(ServerLevel level, BlockPos pos, LivingEntity entity) {
        // Unlike NeoForge, this stub does not first return false when the position is not loaded.
        BlockState state = level.getBlockState(pos);
        return EventHooks.canEntityGrief(level, entity) && !state.isAir() && state.getDestroySpeed(level, pos) >= 0
                && EventHooks.onEntityDestroyBlock(entity, pos, state);
    }

    /** Posts a right click on a block and gives the event back (cancelled when a listener handled it). */
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos,
            BlockHitResult hitVec) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitVec));
    }
}
