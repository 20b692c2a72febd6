// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A fluid (empty, water, lava; each as source and flowing). Its states are an amount 1..8 and a
 * falling flag; the source state of a source fluid holds 8.
 */
public class Fluid {
    private final Holder.Reference<Fluid> builtInRegistryHolder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);
    private final Map<Integer, FluidState> states = new HashMap<>();
    private final boolean source;
    private final int tickDelay;
    private final java.util.function.Supplier<Block> block;
    private Fluid sourceFluid;
    private Fluid flowingFluid;

    Fluid(boolean source, int tickDelay, java.util.function.Supplier<Block> block) {
        this.source = source;
        this.tickDelay = tickDelay;
        this.block = block;
    }

    void pair(Fluid sourceFluid, Fluid flowingFluid) {
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
    }

    public final Holder.Reference<Fluid> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    /** The state for an amount (1..8, 0 for the empty fluid) and a falling flag. */
    synchronized FluidState state(int amount, boolean falling) {
        return states.computeIfAbsent(amount * 2 + (falling ? 1 : 0), k -> new FluidState(this, amount, falling));
    }

    public FluidState defaultFluidState() {
        if (this == Fluids.EMPTY) return state(0, false);
        return state(source ? 8 : 7, false);
    }

    public FluidState getSource(boolean falling) {
        return sourceFluid == null ? defaultFluidState() : sourceFluid.state(8, falling);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return flowingFluid == null ? defaultFluidState() : flowingFluid.state(amount, falling);
    }

    public Fluid getSource() {
        return sourceFluid == null ? this : sourceFluid;
    }

    public Fluid getFlowing() {
        return flowingFluid == null ? this : flowingFluid;
    }

    public boolean isSource(FluidState state) {
        return source && state.getAmount() == 8;
    }

    /**
     * Ignores the level: lava is always 30 here, but 10 in an ultrawarm dimension in the game.
     */
    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }

    public boolean isSame(Fluid other) {
        return other == this || (sourceFluid != null && other.getSource() == sourceFluid);
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder.is(tag);
    }

    /** The block a fluid state stands for: air for none, the liquid block with its level. */
    BlockState createLegacyBlock(FluidState state) {
        Block b = block.get();
        if (b == null) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        // Falling gives 8 here; the game gives 16 minus the amount, so falling amount 7 gives 9.
        int level = state.isSource() ? 0 : state.isFalling() ? 8 : 8 - Math.min(state.getAmount(), 8);
        return b.defaultBlockState().setValue(net.minecraft.world.level.block.LiquidBlock.LEVEL, level);
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
