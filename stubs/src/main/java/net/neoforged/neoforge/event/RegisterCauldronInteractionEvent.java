// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Lets mods add cauldron interactions (mod bus). */
public abstract class RegisterCauldronInteractionEvent extends Event implements IModBusEvent {
    protected RegisterCauldronInteractionEvent() {
    }

    /** Adds an item's interaction to the interaction map of one cauldron content ("minecraft:water" ...). */
    public static class Interaction extends RegisterCauldronInteractionEvent {
        public void register(Identifier map, Item item, CauldronInteraction interaction) {
            CauldronInteractions.Dispatcher dispatcher = CauldronInteractions.byName(map);
            if (dispatcher == null) {
                throw new IllegalArgumentException("Unknown cauldron interaction map " + map);
            }
            dispatcher.put(item, interaction);
        }
    }
}
