// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.blockpredicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A test on the block at a position (offset from it), as placement filters use. The kinds data files name:
 * matching_blocks, matching_block_tag, matching_fluids is not read; would_survive, replaceable, solid, true,
 * all_of, any_of, not.
 */
public interface BlockPredicate extends BiPredicate<WorldGenLevel, BlockPos> {
    /**
     * Any three ints pass here, while the game reads block predicate offsets with
     * Vec3i.offsetCodec(16), which rejects a component beyond 16 either way.
     */
    Codec<Vec3i> OFFSET = Codec.INT.listOf().comapFlatMap(l -> l.size() == 3
            ? DataResult.success(new Vec3i(l.get(0), l.get(1), l.get(2)))
            : DataResult.<Vec3i>error(() -> "offset needs [x, y, z]"), v -> List.of(v.getX(), v.getY(), v.getZ()));
    /**
     * The game also has matching_fluids, has_sturdy_face, inside_world_bounds and unobstructed
     * predicates, which this stub has no codec for.
     */
    Map<String, MapCodec<? extends BlockPredicate>> KINDS = Map.of(
            "matching_blocks", RecordCodecBuilder.<MatchingBlocks>mapCodec(i -> i.group(
                    OFFSET.optionalFieldOf("offset", Vec3i.ZERO).forGetter(MatchingBlocks::offset),
                    RegistryCodecs.homogeneousList(Registries.BLOCK).fieldOf("blocks").forGetter(MatchingBlocks::blocks))
                    .apply(i, MatchingBlocks::new)),
            "matching_block_tag", RecordCodecBuilder.<MatchingBlockTag>mapCodec(i -> i.group(
                    OFFSET.optionalFieldOf("offset", Vec3i.ZERO).forGetter(MatchingBlockTag::offset),
                    TagKey.codec(Registries.BLOCK).fieldOf("tag").forGetter(MatchingBlockTag::tag))
                    .apply(i, MatchingBlockTag::new)),
            "would_survive", RecordCodecBuilder.<WouldSurvive>mapCodec(i -> i.group(
                    OFFSET.optionalFieldOf("offset", Vec3i.ZERO).forGetter(WouldSurvive::offset),
                    BlockState.CODEC.fieldOf("state").forGetter(WouldSurvive::state))
                    .apply(i, WouldSurvive::new)),
            "replaceable", OFFSET.optionalFieldOf("offset", Vec3i.ZERO).xmap(Replaceable::new, Replaceable::offset),
            "solid", OFFSET.optionalFieldOf("offset", Vec3i.ZERO).xmap(Solid::new, Solid::offset),
            "true", MapCodec.unit(() -> new True()),
            "all_of", Codec.lazyInitialized(() -> BlockPredicate.CODEC).listOf().fieldOf("predicates").xmap(AllOf::new, AllOf::predicates),
            "any_of", Codec.lazyInitialized(() -> BlockPredicate.CODEC).listOf().fieldOf("predicates").xmap(AnyOf::new, AnyOf::predicates),
            "not", Codec.lazyInitialized(() -> BlockPredicate.CODEC).fieldOf("predicate").xmap(Not::new, Not::predicate));
    Codec<BlockPredicate> CODEC = Codec.STRING.dispatch(BlockPredicate::kind, name -> {
        // Only the minecraft: namespace is stripped, so a name in another namespace counts as
        // unknown; an unknown kind throws IllegalArgumentException when read, where the game's
        // registry lookup reports a decode error instead.
        MapCodec<? extends BlockPredicate> kind = KINDS.get(name.startsWith("minecraft:") ? name.substring(10) : name);
        return kind != null ? kind : MapCodec.<BlockPredicate>unit(() -> {
            throw new IllegalArgumentException("Unknown block predicate " + name);
        });
    });

    /** Its kind, as written ("minecraft:..."). */
    String kind();

    record MatchingBlocks(Vec3i offset, HolderSet<Block> blocks) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return blocks.contains(level.getBlockState(pos.offset(offset)).getBlock().builtInRegistryHolder());
        }

        public String kind() {
            return "minecraft:matching_blocks";
        }
    }

    record MatchingBlockTag(Vec3i offset, TagKey<Block> tag) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return level.getBlockState(pos.offset(offset)).is(tag);
        }

        public String kind() {
            return "minecraft:matching_block_tag";
        }
    }

    record WouldSurvive(Vec3i offset, BlockState state) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return state.canSurvive(level, pos.offset(offset));
        }

        public String kind() {
            return "minecraft:would_survive";
        }
    }

    record Replaceable(Vec3i offset) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return level.getBlockState(pos.offset(offset)).canBeReplaced();
        }

        public String kind() {
            return "minecraft:replaceable";
        }
    }

    record Solid(Vec3i offset) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return level.getBlockState(pos.offset(offset)).isSolid();
        }

        public String kind() {
            return "minecraft:solid";
        }
    }

    record True() implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return true;
        }

        public String kind() {
            return "minecraft:true";
        }
    }

    record AllOf(List<BlockPredicate> predicates) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return predicates.stream().allMatch(p -> p.test(level, pos));
        }

        public String kind() {
            return "minecraft:all_of";
        }
    }

    record AnyOf(List<BlockPredicate> predicates) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return predicates.stream().anyMatch(p -> p.test(level, pos));
        }

        public String kind() {
            return "minecraft:any_of";
        }
    }

    record Not(BlockPredicate predicate) implements BlockPredicate {
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return !predicate.test(level, pos);
        }

        public String kind() {
            return "minecraft:not";
        }
    }
}
