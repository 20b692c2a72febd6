// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener that prepares its data from the resources, then applies it. */
public abstract class SimplePreparableReloadListener<T> {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    /** Runs one reload (prepare, then apply) at once (the stand-in's reload). */
    public void reloadNow(ResourceManager manager) {
        // Minecraft runs prepare off the main thread.
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }
}
