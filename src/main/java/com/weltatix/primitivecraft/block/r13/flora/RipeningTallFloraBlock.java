package com.weltatix.primitivecraft.block.r13.flora;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A {@link TallFloraBlock} that also ripens: each variant names its own {@link #ripe()}
 * property, which every part of the stalk carries alike. A fully grown stalk ripens on random
 * ticks of its tip, by a chance of one in {@code ripenChance}; a variant built with a chance of
 * 0 does no ripening of its own and sets the property itself.
 */
public abstract class RipeningTallFloraBlock extends TallFloraBlock {

    /**
     * Kept so that rebuild can hand the same soil tag to the variant's constructor.
     */
    private final TagKey<Block> soil;
    private final int ripenChance;
    private final MapCodec<RipeningTallFloraBlock> codec;

    public RipeningTallFloraBlock(
        BlockBehaviour.Properties properties, int maxHeight, TagKey<Block> soil, boolean needsWater,
        int growChance, int ripenChance
    ) {
        super(properties, maxHeight, soil, needsWater, growChance);
        this.soil = soil;
        // A chance of 0 or less turns ripening off in randomTick.
        this.ripenChance = ripenChance;
        // The parent's codec would rebuild a plain TallFloraBlock. This one rebuilds the variant's
        // own class through the (properties, soil) constructor every variant has; the other
        // settings are fixed by that constructor.
        this.codec = simpleCodec(this::rebuild);
        // A boolean property lists true first, so the default must be set to unripe explicitly.
        this.registerDefaultState(this.defaultBlockState().setValue(this.ripe(), false));
    }

    /** The property that says this variant is ripe (or full, or open). */
    public abstract BooleanProperty ripe();

    @Override
    protected MapCodec<? extends VegetationBlock> codec() {
        return this.codec;
    }

    private RipeningTallFloraBlock rebuild(BlockBehaviour.Properties properties) {
        try {
            // getConstructor finds only public constructors, so a variant whose (Properties,
            // TagKey) constructor is not public fails here when the codec builds it.
            return this.getClass().getConstructor(BlockBehaviour.Properties.class, TagKey.class)
                .newInstance(properties, this.soil);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(this.getClass().getName()
                + " needs a public (Properties, TagKey) constructor to be rebuilt by its codec", e);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // ripe() returns a static constant of the variant, so it is already set while the parent
        // constructor builds the state definition.
        builder.add(this.ripe());
    }

    /** Whether the stalk through {@code pos} is ripe, as its tip says. */
    public boolean isRipe(BlockGetter level, BlockPos pos) {
        BlockState tip = level.getBlockState(this.top(level, pos));
        // A tip that is not this block counts as unripe.
        return tip.is(this) && tip.getValue(this.ripe());
    }

    /** Sets the ripe property on every part of the stalk through {@code pos}. */
    public void setRipe(Level level, BlockPos pos, boolean ripe) {
        BlockPos tip = this.top(level, pos);
        BlockPos.MutableBlockPos cursor = this.bottom(level, pos).mutable();
        // The walk runs from the rooted part to the tip, so every part agrees; a part that already
        // has the value is left alone, sending no update.
        while (cursor.getY() <= tip.getY()) {
            BlockState state = level.getBlockState(cursor);
            // Blocks in the column that are not this block are skipped and left unchanged.
            if (state.is(this) && state.getValue(this.ripe()) != ripe) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(cursor, state.setValue(this.ripe(), ripe), 3);
            }
            cursor.move(0, 1, 0);
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The parent's tick runs first, so the height test below sees any growth it made on this
        // tick.
        super.randomTick(state, level, pos, random);
        // Only a stalk at its full height ripens, and only variants with a ripening chance.
        if (this.ripenChance > 0
            && state.getValue(PART) == Part.UPPER
            && !this.isRipe(level, pos)
            && this.height(level, pos) >= this.maxHeight()
            && random.nextInt(this.ripenChance) == 0) {
            // The zero test runs before nextInt, which throws on a bound of 0.
            this.setRipe(level, pos, true);
        }
    }
}
