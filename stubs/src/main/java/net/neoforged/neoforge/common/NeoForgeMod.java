// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** What NeoForge itself registers that the mod uses. */
public final class NeoForgeMod {
    /** Multiplies an entity's speed in water. */
    public static final Holder<Attribute> SWIM_SPEED = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceKey.create(Registries.ATTRIBUTE, Identifier.fromNamespaceAndPath("neoforge", "swim_speed")),
            new Attribute("neoforge.swim_speed", 1.0, 0.0, 1024.0));

    private NeoForgeMod() {
    }
}
