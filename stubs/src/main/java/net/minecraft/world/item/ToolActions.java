// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.ItemAbility;

/** The block changes axes, shovels and hoes make (by block id), shared by those items. */
final class ToolActions {
    static final Map<String, String> STRIPPABLES = Map.ofEntries(
            Map.entry("oak_log", "stripped_oak_log"), Map.entry("spruce_log", "stripped_spruce_log"),
            Map.entry("birch_log", "stripped_birch_log"), Map.entry("jungle_log", "stripped_jungle_log"),
            Map.entry("acacia_log", "stripped_acacia_log"), Map.entry("dark_oak_log", "stripped_dark_oak_log"),
            Map.entry("pale_oak_log", "stripped_pale_oak_log"), Map.entry("mangrove_log", "stripped_mangrove_log"),
            Map.entry("cherry_log", "stripped_cherry_log"), Map.entry("oak_wood", "stripped_oak_wood"),
            Map.entry("spruce_wood", "stripped_spruce_wood"), Map.entry("birch_wood", "stripped_birch_wood"),
            Map.entry("jungle_wood", "stripped_jungle_wood"), Map.entry("acacia_wood", "stripped_acacia_wood"),
            Map.entry("dark_oak_wood", "stripped_dark_oak_wood"), Map.entry("pale_oak_wood", "stripped_pale_oak_wood"),
            Map.entry("crimson_stem", "stripped_crimson_stem"), Map.entry("warped_stem", "stripped_warped_stem"),
            Map.entry("bamboo_block", "stripped_bamboo_block"));
    static final Map<String, String> FLATTENABLES = Map.of(
            "grass_block", "dirt_path", "dirt", "dirt_path", "podzol", "dirt_path", "coarse_dirt", "dirt_path",
            "mycelium", "dirt_path", "rooted_dirt", "dirt_path");
    static final Map<String, String> TILLABLES = Map.of(
            "grass_block", "farmland", "dirt_path", "farmland", "dirt", "farmland", "coarse_dirt", "dirt", "rooted_dirt", "dirt");

    private ToolActions() {
    }

    /** The vanilla block the table maps this state's block to, with the shared properties (e.g. axis) kept; or null. */
    static BlockState convert(BlockState state, Map<String, String> table) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String target = id == null || !id.getNamespace().equals("minecraft") ? null : table.get(id.getPath());
        Block block = target == null ? null : BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(target));
        if (block == null) {
            return null;
        }
        BlockState out = block.defaultBlockState();
        for (Property<?> property : state.getProperties()) {
            if (out.hasProperty(property)) {
                out = copy(state, out, property);
            }
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    /**
     * Uses the tool on the clicked block: the block's own (event-aware) tool change, else the vanilla table;
     * sets it, wears the tool by one and succeeds, or passes when nothing changes.
     */
    static InteractionResult use(UseOnContext context, ItemAbility ability, Map<String, String> table, boolean needsAirAbove) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Here needsAirAbove covers every table entry alike, and rooted dirt gives no hanging
        // roots. The vanilla hoe skips the air check for rooted dirt and drops hanging roots.
        if (needsAirAbove && (context.getClickedFace() == net.minecraft.core.Direction.DOWN || !level.getBlockState(pos.above()).isAir())) {
            return InteractionResult.PASS;
        }
        BlockState changed = state.getToolModifiedState(context, ability, false);
        if (changed == null) {
            changed = convert(state, table);
        }
        if (changed == null || changed == state) {
            return InteractionResult.PASS;
        }
        // This stub plays no tool sound and sends no game event when the block changes. The
        // vanilla axe, shovel and hoe play their use sound and emit a block-change event.
        level.setBlock(pos, changed, Block.UPDATE_ALL_IMMEDIATE);
        Player player = context.getPlayer();
        if (player != null) {
            context.getItemInHand().hurtAndBreak(1, player, context.getHand().asEquipmentSlot());
        }
        return InteractionResult.SUCCESS;
    }
}
