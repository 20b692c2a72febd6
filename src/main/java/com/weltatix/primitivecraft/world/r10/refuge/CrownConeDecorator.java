package com.weltatix.primitivecraft.world.r10.refuge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/** Tree decorator that caps the crown with a block from the provider, set directly above
 *  the highest log. */
public class CrownConeDecorator extends TreeDecorator
{
    public static final MapCodec<CrownConeDecorator> CODEC = BlockStateProvider.CODEC
            .fieldOf("provider")
            .xmap(CrownConeDecorator::new, d -> d.provider);

    private final BlockStateProvider provider;

    public CrownConeDecorator(BlockStateProvider provider)
    {
        this.provider = provider;
    }

    @Override
    protected TreeDecoratorType<?> type()
    {
        return ModR10Refuge.CROWN_CONE.get();
    }

    @Override
    public void place(Context ctx)
    {
        // Pick the highest log; on equal heights the first one wins.
        BlockPos top = null;
        for (var log : ctx.logs())
        {
            // Strict greater-than keeps the first log met among those at equal height.
            if (top == null || log.getY() > top.getY()) top = log;
        }
        // A tree with no logs gets no cap.
        if (top != null)
        {
            BlockPos above = top.above();
            // The provider is sampled at the cap position, so position-based providers see the
            // real target.
            ctx.setBlock(above, this.provider.getState(ctx.level(), ctx.random(), above));
        }
    }
}
