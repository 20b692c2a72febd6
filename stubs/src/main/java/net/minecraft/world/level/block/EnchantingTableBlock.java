// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The enchanting table; bookshelves two blocks away with air between power it. */
public class EnchantingTableBlock extends Block {
    public static final List<BlockPos> BOOKSHELF_OFFSETS;

    static {
        List<BlockPos> list = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                if (Math.abs(x) == 2 || Math.abs(z) == 2) {
                    for (int y = 0; y <= 1; y++) list.add(new BlockPos(x, y, z));
                }
            }
        }
        BOOKSHELF_OFFSETS = Collections.unmodifiableList(list);
    }

    public EnchantingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * A codec returning this block, unlike the real one, which builds a block from properties.
     */
    @Override
    protected MapCodec<? extends EnchantingTableBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    /** A bookshelf at the offset counts when the block halfway between it and the table lets it through. */
    public static boolean isValidBookShelf(Level level, BlockPos tablePos, BlockPos offset) {
        return level.getBlockState(tablePos.offset(offset)).is(net.minecraft.tags.BlockTags.ENCHANTMENT_POWER_PROVIDER)
                && level.getBlockState(tablePos.offset(offset.getX() / 2, offset.getY(), offset.getZ() / 2))
                        .is(net.minecraft.tags.BlockTags.ENCHANTMENT_POWER_TRANSMITTER);
    }
}
