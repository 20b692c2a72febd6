// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired once per pack type; collects the repository sources listeners add. */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final List<Consumer<Consumer<Pack>>> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addRepositorySource(Consumer<Consumer<Pack>> source) {
        sources.add(source);
    }

    /** A built-in pack from the mod's resources at packLocation, offered for that pack type only. */
    public void addPackFinders(Identifier packLocation, PackType packType, Component packNameDisplay, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
        if (this.packType != packType) {
            return;
        }
        // Not rebuilt: resource packs are not read; the finder is kept with the others.
        addRepositorySource(out -> {
        });
    }

    public List<Consumer<Consumer<Pack>>> getSources() {
        return sources;
    }
}
