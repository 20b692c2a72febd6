/*
 * Keeps a per-world saved tally of Great Mammoth kills: a flag set by the first kill and a running
 * count. get fetches the one stored instance from the server's data storage, creating an empty one
 * when none exists. recordKill and resetForTest change both fields, then call setDirty so the
 * storage writes the new values out.
 */
package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-world record of Great Mammoth kills: whether one was ever killed, and how many times.
 */
public class GreatMammothKills extends SavedData {

    /**
     * A save missing either key still loads, with false or 0 in its place.
     */
    public static final Codec<GreatMammothKills> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("previously_killed", false).forGetter(d -> d.previouslyKilled),
            Codec.INT.optionalFieldOf("kills", 0).forGetter(d -> d.kills)
    ).apply(i, GreatMammothKills::new));
    /**
     * Binds the storage id, the empty-instance factory and CODEC; get hands it to computeIfAbsent.
     */
    public static final SavedDataType<GreatMammothKills> TYPE = new SavedDataType<>(
            PrimitiveCraft.id("great_mammoth_kills"), GreatMammothKills::new, CODEC);

    private boolean previouslyKilled;
    private int kills;

    public GreatMammothKills() {
        this(false, 0);
    }

    public GreatMammothKills(boolean previouslyKilled, int kills) {
        this.previouslyKilled = previouslyKilled;
        this.kills = kills;
    }

    /**
     * Returns the existing instance, or builds one through the no-arg constructor when the world
     * has none yet.
     */
    public static GreatMammothKills get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean previouslyKilled() {
        return previouslyKilled;
    }

    public int kills() {
        return kills;
    }

    /** Records one kill and marks the data dirty. */
    public void recordKill() {
        this.previouslyKilled = true;
        this.kills++;
        // Without setDirty the change stays in memory and is not written to the save.
        this.setDirty();
    }

    /** Clears the kill flag and counter, for testing. */
    public void resetForTest() {
        this.previouslyKilled = false;
        this.kills = 0;
        this.setDirty();
    }
}
