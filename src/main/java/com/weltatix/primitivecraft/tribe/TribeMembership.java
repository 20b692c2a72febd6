/*
 * Holds one person's tribe tie as an immutable record with an optional tribe id, a list of taught
 * skill names and a career-xp count. Each change returns a new instance built from the old one,
 * and NONE is the starting value. CODEC stores the three parts as optional map fields, so data
 * with missing fields still decodes to the empty defaults.
 */
package com.weltatix.primitivecraft.tribe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * A person's tie to their tribe: the tribe they belong to, the skills they were taught and their
 * career experience.
 */
public record TribeMembership(Optional<UUID> tribe, List<String> taught, int careerXp) {

    /**
     * The starting value has no tribe, no skills and zero xp, and it matches what CODEC decodes
     * from a map with none of its fields.
     */
    public static final TribeMembership NONE =
            new TribeMembership(Optional.empty(), List.of(), 0);

    /**
     * Missing keys decode as defaults: an absent "tribe" gives Optional.empty(), an absent
     * "taught" an empty list and an absent "career_xp" zero.
     */
    public static final MapCodec<TribeMembership> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    UUIDUtil.CODEC.optionalFieldOf("tribe").forGetter(TribeMembership::tribe),
                    Codec.STRING.listOf().optionalFieldOf("taught", List.of())
                            .forGetter(TribeMembership::taught),
                    Codec.INT.optionalFieldOf("career_xp", 0)
                            .forGetter(TribeMembership::careerXp))
                    .apply(i, TribeMembership::new));

    /**
     * Replaces any tribe already set while keeping the taught skills and the xp.
     */
    public TribeMembership joining(UUID tribe) {
        return new TribeMembership(Optional.of(tribe), taught, careerXp);
    }

    /** Adds a taught skill; a skill already known leaves the membership unchanged. */
    public TribeMembership taughtTo(String skill) {
        // contains() compares by equals, so teaching "fire" twice returns the same instance with a
        // single entry.
        if (taught.contains(skill)) return this;
        List<String> skills = new ArrayList<>(taught);
        skills.add(skill);
        // List.copyOf gives an unmodifiable list, so the stored skills cannot be changed through
        // the record.
        return new TribeMembership(tribe, List.copyOf(skills), careerXp);
    }

    /**
     * Sets the xp rather than adding to it, and takes any int without a range check.
     */
    public TribeMembership withCareerXp(int xp) {
        return new TribeMembership(tribe, taught, xp);
    }
}
