// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** The advancements the server knows (those of the data packs, and what is added). */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Loads the data packs' advancements (data/NS/advancement/PATH.json); their criteria are kept as written. */
    public ServerAdvancementManager() {
        net.minecraft.core.DataFiles.advancements().forEach((id, json) -> {
            Map<String, Object> criteria = new LinkedHashMap<>();
            if (json.has("criteria")) json.getAsJsonObject("criteria").entrySet().forEach(e -> criteria.put(e.getKey(), e.getValue()));
            add(new AdvancementHolder(id, new Advancement(criteria)));
        });
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public void add(AdvancementHolder holder) {
        advancements.put(holder.id(), holder);
    }
}
