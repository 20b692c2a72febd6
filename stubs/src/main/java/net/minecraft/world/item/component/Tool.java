// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Mining rules: the first rule that matches a block gives its speed / whether it drops. */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {

    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && rule.matches(state)) {
                return rule.speed().get();
            }
        }
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.matches(state)) {
                return rule.correctForDrops().get();
            }
        }
        return false;
    }

    /** Blocks named by a tag or by ids. */
    public record Rule(Optional<TagKey<Block>> tag, List<Identifier> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(TagKey<Block> tag, float speed) {
            return new Rule(Optional.of(tag), List.of(), Optional.of(speed), Optional.of(true));
        }

        public static Rule minesAndDrops(List<Identifier> blocks, float speed) {
            return new Rule(Optional.empty(), List.copyOf(blocks), Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(TagKey<Block> tag) {
            return new Rule(Optional.of(tag), List.of(), Optional.empty(), Optional.of(false));
        }

        public static Rule overrideSpeed(TagKey<Block> tag, float speed) {
            return new Rule(Optional.of(tag), List.of(), Optional.of(speed), Optional.empty());
        }

        public static Rule overrideSpeed(List<Identifier> blocks, float speed) {
            return new Rule(Optional.empty(), List.copyOf(blocks), Optional.of(speed), Optional.empty());
        }

        public boolean matches(BlockState state) {
            if (tag.isPresent() && state.is(tag.get())) {
                return true;
            }
            return !blocks.isEmpty() && blocks.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        }
    }
}
