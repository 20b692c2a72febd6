// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

/** The environment attributes the mod reads. */
public final class EnvironmentAttributes {
    /**
     * Only the three attributes registered below can be looked up by id, so the map codec rejects
     * every other attribute id that Minecraft would accept.
     */
    private static final Map<Identifier, EnvironmentAttribute<?>> BY_ID = new LinkedHashMap<>();

    public static final EnvironmentAttribute<Integer> SKY_COLOR = register("visual/sky_color", 0, Codec.INT);
    public static final EnvironmentAttribute<Integer> FOG_COLOR = register("visual/fog_color", 0, Codec.INT);
    public static final EnvironmentAttribute<Boolean> MONSTERS_BURN = register("gameplay/monsters_burn", false, Codec.BOOL);

    private EnvironmentAttributes() {
    }

    private static <V> EnvironmentAttribute<V> register(String path, V defaultValue, Codec<V> codec) {
        EnvironmentAttribute<V> attribute = new EnvironmentAttribute<>(Identifier.withDefaultNamespace(path), defaultValue, codec);
        BY_ID.put(attribute.id(), attribute);
        return attribute;
    }

    static EnvironmentAttribute<?> byId(Identifier id) {
        return BY_ID.get(id);
    }
}
