// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/** A resource or data pack: where it is, how to open it, its pack.mcmeta metadata, and packs riding with it. */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;
    private final List<Pack> children;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this(location, resources, metadata, selectionConfig, List.of());
    }

    private Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig,
                 List<Pack> children) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
        this.children = List.copyOf(children);
    }

    /** Reads pack.mcmeta through the supplier; null when it is missing or unreadable. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
                                         PackSelectionConfig selectionConfig) {
        try (PackResources pack = resources.openPrimary(location)) {
            IoSupplier<InputStream> meta = pack.getRootResource("pack.mcmeta");
            if (meta == null) return null;
            try (InputStream in = meta.get()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("pack");
                // A plain string description keeps its JSON quotes here, unlike Minecraft, which
                // decodes it as a text component. A pack.mcmeta without a pack object still gives
                // a pack here, with an empty description, where Minecraft gives null; the pack
                // format is not read or checked.
                String description = json != null && json.has("description") ? json.get("description").toString() : "";
                return new Pack(location, resources, new Metadata(Component.literal(description)), selectionConfig);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public PackLocationInfo location() {
        return location;
    }

    public Component getTitle() {
        return location.title();
    }

    public Metadata metadata() {
        return metadata;
    }

    public PackSelectionConfig selectionConfig() {
        return selectionConfig;
    }

    public List<Pack> getChildren() {
        return children;
    }

    public Pack withChildren(List<Pack> children) {
        return new Pack(location, resources, metadata, selectionConfig, children);
    }

    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    public enum Position {
        TOP,
        BOTTOM
    }

    /** What pack.mcmeta says (the stand-in keeps the description). */
    public record Metadata(Component description) {
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }
}
