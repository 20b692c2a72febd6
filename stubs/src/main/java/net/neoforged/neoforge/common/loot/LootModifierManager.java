// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The global loot modifiers: data/neoforge/loot_modifiers/global_loot_modifiers.json lists the
 * modifiers ("entries", each data/NS/loot_modifiers/PATH.json with a "type" naming a registered
 * modifier codec). Read once, when first needed (after registration); sorted by priority.
 */
public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {
    }

    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        // The modifiers are read once from the class path and kept for the rest of the run, unlike
        // NeoForge, which reads global loot modifiers from data packs as a reload listener; a
        // reload or a world's own data pack changes nothing here.
        if (modifiers == null) modifiers = load();
        return modifiers;
    }

    private static List<IGlobalLootModifier> load() {
        ClassLoader loader = LootModifierManager.class.getClassLoader();
        LinkedHashSet<Identifier> entries = new LinkedHashSet<>();
        for (JsonElement json : read(loader, "data/neoforge/loot_modifiers/global_loot_modifiers.json")) {
            JsonObject o = json.getAsJsonObject();
            if (o.has("replace") && o.get("replace").getAsBoolean()) entries.clear();
            for (JsonElement e : o.getAsJsonArray("entries")) entries.add(Identifier.parse(e.getAsString()));
        }
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (Identifier id : entries) {
            for (JsonElement json : read(loader, "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json")) {
                try {
                    Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
                    MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type);
                    if (codec == null) throw new IllegalStateException("unknown loot modifier type " + type);
                    out.add(codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow());
                } catch (RuntimeException e) {
                    System.err.println("[stand-in] skipped loot modifier " + id + ": " + e);
                }
                break;
            }
        }
        out.sort((a, b) -> Integer.compare(a instanceof LootModifier m ? m.priority() : 1000, b instanceof LootModifier m ? m.priority() : 1000));
        return Collections.unmodifiableList(out);
    }

    /** Every copy of one resource on the class path, parsed (the first class path entry first). */
    private static List<JsonElement> read(ClassLoader loader, String path) {
        List<JsonElement> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    out.add(JsonParser.parseReader(r));
                }
            }
        } catch (IOException e) {
            System.err.println("[stand-in] cannot read " + path + ": " + e);
        }
        return out;
    }
}
