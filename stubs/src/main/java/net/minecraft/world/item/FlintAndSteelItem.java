// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/** Lights what can be lit (campfires, candles), else sets fire in the air next to the clicked face; wears down. */
public class FlintAndSteelItem extends Item {
    private static final Set<String> ABILITIES = Set.of("firestarter_light");

    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState lit = level.getBlockState(pos).getToolModifiedState(context, ItemAbilities.FIRESTARTER_LIGHT, false);
        BlockPos target = pos;
        if (lit == null) {
            target = pos.relative(context.getClickedFace());
            // The host asks whether fire fits here and picks the fire type, such as soul fire on
            // soul soil. Here only air qualifies, and plain fire is placed.
            if (!level.getBlockState(target).isAir()) {
                return InteractionResult.FAIL;
            }
            lit = Blocks.FIRE.defaultBlockState();
        }
        level.setBlock(target, lit, Block.UPDATE_ALL_IMMEDIATE);
        if (context.getPlayer() != null) {
            context.getItemInHand().hurtAndBreak(1, context.getPlayer(), context.getHand().asEquipmentSlot());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
