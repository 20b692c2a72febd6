// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** The colour handler registration events (client, mod bus). */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {
    }

    /** Collects the tint sources of blocks. */
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        private final Map<Block, List<BlockTintSource>> sources = new LinkedHashMap<>();

        public void register(List<BlockTintSource> tintSources, Block... blocks) {
            for (Block block : blocks) {
                sources.put(block, List.copyOf(tintSources));
            }
        }

        public Map<Block, List<BlockTintSource>> getSources() {
            return sources;
        }
    }
}
