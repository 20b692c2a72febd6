// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A test on a block state, as processor rules and ores use. */
public abstract class RuleTest {
    /**
     * The two kinds data files name: {"predicate_type": "minecraft:tag_match", "tag": a block tag} and
     * {"predicate_type": "minecraft:block_match", "block": a block}.
     */
    public static final Codec<RuleTest> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.<Written>create(i -> i.group(
            Codec.STRING.fieldOf("predicate_type").forGetter(Written::type),
            TagKey.codec(Registries.BLOCK).optionalFieldOf("tag").forGetter(Written::tag),
            BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("block").forGetter(Written::block)).apply(i, Written::new))
        .comapFlatMap(RuleTest::read, RuleTest::write));

    public abstract boolean test(BlockState state, RandomSource random);

    private record Written(String type, Optional<TagKey<Block>> tag, Optional<Block> block) {
    }

    /**
     * This stub reads only these two kinds; the game also has always_true, random_block_match and
     * blockstate_match tests.
     */
    private static DataResult<RuleTest> read(Written w) {
        if (w.type().endsWith("tag_match") && w.tag().isPresent()) return DataResult.success(new TagMatchTest(w.tag().get()));
        if (w.type().endsWith("block_match") && w.block().isPresent()) return DataResult.success(new BlockMatchTest(w.block().get()));
        return DataResult.error(() -> "Unknown rule test " + w.type());
    }

    private static Written write(RuleTest test) {
        if (test instanceof TagMatchTest t) return new Written("minecraft:tag_match", Optional.of(t.tag()), Optional.empty());
        if (test instanceof BlockMatchTest b) return new Written("minecraft:block_match", Optional.empty(), Optional.of(b.block()));
        throw new IllegalArgumentException("Unwritable rule test " + test);
    }
}
