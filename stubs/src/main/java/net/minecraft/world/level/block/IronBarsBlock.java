// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class IronBarsBlock extends CrossCollisionBlock {
    public static final MapCodec<IronBarsBlock> CODEC = simpleCodec(IronBarsBlock::new);

    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Whether bars connect to that neighbour: other bars, panes and walls, or a sturdy face. */
    public final boolean attachsTo(net.minecraft.world.level.block.state.BlockState state, boolean faceSturdy) {
        // Unlike Minecraft, there are no exception blocks: any sturdy face connects.
        return faceSturdy || state.getBlock() instanceof IronBarsBlock || state.is(net.minecraft.tags.BlockTags.WALLS);
    }

    @Override
    public MapCodec<? extends IronBarsBlock> codec() {
        return CODEC;
    }
}
