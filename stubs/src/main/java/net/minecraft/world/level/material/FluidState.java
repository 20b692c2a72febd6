// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with an amount (1..8; 8 is full) and whether it is falling. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean isFalling() {
        return falling;
    }

    public int getAmount() {
        return amount;
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    /** The height of the fluid surface in the block: full when the same fluid is above. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0.0F;
        return type.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : getOwnHeight();
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }

    @Override
    public String toString() {
        return type + "[amount=" + amount + (falling ? ",falling" : "") + "]";
    }
}
