// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A spring: the fluid (its "state" read by its block: {"Name": "minecraft:water"}), whether it needs a block below,
 * how many of its sides must be rock (of the valid blocks) and how many open.
 */
public record SpringConfiguration(BlockState state, boolean requiresBlockBelow, int rockCount, int holeCount, HolderSet<Block> validBlocks)
        implements FeatureConfiguration {
    /**
     * Looks the name up as a block and drops "Properties"; vanilla reads a fluid state, properties
     * included.
     */
    public static final Codec<SpringConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("Name").codec().xmap(
                    name -> net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(net.minecraft.resources.Identifier.parse(name)).defaultBlockState(),
                    state -> net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString())
                    .fieldOf("state").forGetter(SpringConfiguration::state),
            Codec.BOOL.optionalFieldOf("requires_block_below", true).forGetter(SpringConfiguration::requiresBlockBelow),
            Codec.INT.optionalFieldOf("rock_count", 4).forGetter(SpringConfiguration::rockCount),
            Codec.INT.optionalFieldOf("hole_count", 1).forGetter(SpringConfiguration::holeCount),
            RegistryCodecs.homogeneousList(Registries.BLOCK).fieldOf("valid_blocks").forGetter(SpringConfiguration::validBlocks))
            .apply(i, SpringConfiguration::new));
}
