// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/** The vanilla points of interest (job sites, beds, the bell), registered under their ids. */
public final class PoiTypes {
    public static final ResourceKey<Registry<PoiType>> REGISTRY_KEY = ResourceKey.createRegistryKey(
            Identifier.withDefaultNamespace("point_of_interest_type"));
    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    public static final ResourceKey<PoiType> ARMORER = register("armorer", 1, Blocks.BLAST_FURNACE);
    public static final ResourceKey<PoiType> BUTCHER = register("butcher", 1, Blocks.SMOKER);
    public static final ResourceKey<PoiType> CARTOGRAPHER = register("cartographer", 1, Blocks.CARTOGRAPHY_TABLE);
    public static final ResourceKey<PoiType> CLERIC = register("cleric", 1, Blocks.BREWING_STAND);
    public static final ResourceKey<PoiType> FARMER = register("farmer", 1, Blocks.COMPOSTER);
    public static final ResourceKey<PoiType> FISHERMAN = register("fisherman", 1, Blocks.BARREL);
    public static final ResourceKey<PoiType> FLETCHER = register("fletcher", 1, Blocks.FLETCHING_TABLE);
    /**
     * Only the empty cauldron is a leatherworker site here. Minecraft also counts the water, lava
     * and powder snow cauldrons.
     */
    public static final ResourceKey<PoiType> LEATHERWORKER = register("leatherworker", 1, Blocks.CAULDRON);
    public static final ResourceKey<PoiType> LIBRARIAN = register("librarian", 1, Blocks.LECTERN);
    public static final ResourceKey<PoiType> MASON = register("mason", 1, Blocks.STONECUTTER);
    public static final ResourceKey<PoiType> SHEPHERD = register("shepherd", 1, Blocks.LOOM);
    public static final ResourceKey<PoiType> TOOLSMITH = register("toolsmith", 1, Blocks.SMITHING_TABLE);
    public static final ResourceKey<PoiType> WEAPONSMITH = register("weaponsmith", 1, Blocks.GRINDSTONE);
    public static final ResourceKey<PoiType> HOME = registerStates("home", 1, bedHeads());
    /**
     * Only these fifteen types exist here. Minecraft also registers others, such as beehives,
     * nether portals, lodestones and lightning rods.
     */
    public static final ResourceKey<PoiType> MEETING = register("meeting", 32, Blocks.BELL);

    private PoiTypes() {
    }

    private static Set<BlockState> bedHeads() {
        Set<BlockState> states = new HashSet<>();
        // Only white and red bed heads count as homes here. In Minecraft, the head of a bed of any
        // of the sixteen colours does.
        for (Block block : new Block[] {Blocks.WHITE_BED, Blocks.RED_BED}) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                if (state.getValue(BedBlock.PART) == BedPart.HEAD) {
                    states.add(state);
                }
            }
        }
        return states;
    }

    private static ResourceKey<PoiType> register(String name, int maxTickets, Block block) {
        return registerStates(name, maxTickets, Set.copyOf(block.getStateDefinition().getPossibleStates()));
    }

    private static ResourceKey<PoiType> registerStates(String name, int maxTickets, Set<BlockState> states) {
        ResourceKey<PoiType> key = ResourceKey.create(REGISTRY_KEY, Identifier.withDefaultNamespace(name));
        // Every type gets a valid range of 1 here. In Minecraft, the bell's meeting point has a
        // range of 6.
        Holder<PoiType> holder = Registry.registerForHolder(MappedRegistry.forKey(REGISTRY_KEY), key, new PoiType(states, maxTickets, 1));
        for (BlockState state : states) {
            TYPE_BY_STATE.put(state, holder);
        }
        return key;
    }

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return Optional.ofNullable(TYPE_BY_STATE.get(state));
    }
}
