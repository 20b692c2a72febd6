// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.datafixers.kinds;

/** A value of kind F holding A (a {@code RecordCodecBuilder<O, A>} is an {@code App<Mu<O>, A>}). */
public interface App<F, A> {
}
