package com.weltatix.primitivecraft.block.cave;

import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Flesh frozen into the ice at a kill site, with the packed-ice numbers of its siblings. Its
 * {@link #KIND} records which beast it came from, so a mammoth's and a rhino's carcass look
 * different.
 */
public class FrozenFleshBlock extends Block {

    /**
     * The beast the flesh came from. The serialized names are the lowercase constant names, so
     * renaming a constant changes the block-state strings in saved worlds and model files.
     */
    public enum Kind implements StringRepresentable {
        /**
         * Each constant is one more block state, and each state needs its own model variant.
         */
        MAMMOTH,
        RHINO;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The property name "kind" is part of every saved block-state string and model variant key, so
     * it is as fixed as the constant names.
     */
    public static final EnumProperty<Kind> KIND = EnumProperty.create("kind", Kind.class);
    public static final MapCodec<FrozenFleshBlock> CODEC = simpleCodec(FrozenFleshBlock::new);

    public FrozenFleshBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A placed block is mammoth flesh unless a feature says otherwise.
        this.registerDefaultState(this.stateDefinition.any().setValue(KIND, Kind.MAMMOTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Block calls this from its own constructor, before the constructor here sets the default;
     * leaving KIND out would make that setValue throw.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(KIND);
    }
}
