// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
