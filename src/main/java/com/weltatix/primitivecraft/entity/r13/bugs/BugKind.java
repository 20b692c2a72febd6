package com.weltatix.primitivecraft.entity.r13.bugs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.jspecify.annotations.Nullable;

/**
 * Every knob that separates one insect from another, in one enum. Behaviour does not live
 * here; {@link BugCritter} switches on {@link #habit} and reads the speeds and ranges.
 */
public enum BugKind {
	// id            w     h     eye    habit               stroll flee range variants
	STAG_BEETLE ("stag_beetle",  0.35f, 0.20f, 0.12f, Habit.CRAWL, 0.12, 0.20, 3.0, "male", "female"),
	MIGRATORY_LOCUST("migratory_locust", 0.35f, 0.25f, 0.18f, Habit.HOP,   0.15, 0.30, 4.0, "green", "brown"),
	WATER_STRIDER("water_strider", 0.60f, 0.15f, 0.08f, Habit.SKATE, 0.00, 0.00, 3.5),
	WILD_SILKMOTH("wild_silkmoth", 0.25f, 0.15f, 0.10f, Habit.LARVA, 0.08, 0.08, 0.0);

	public enum Habit {
		CRAWL,
		HOP,
		SKATE,
		LARVA
	}

	public final String id;
	/** Hitbox size. */
	public final float width;
	public final float height;
	/** Eye height. */
	public final float eye;
	public final Habit habit;
	/** Wander speed. */
	public final double stroll;
	/** Flee speed. */
	public final double flee;
	/** Distance, in blocks, at which a player scares it; zero means it never flees. */
	public final double fleeRange;
	/** At least one; two where sex or colour phase differs. */
	private final String[] variants;

	BugKind(String id, float w, float h, float eye, Habit habit, double stroll, double flee, double fleeRange,
			String... variants) {
		this.id = id;
		this.width = w;
		this.height = h;
		this.eye = eye;
		this.habit = habit;
		this.stroll = stroll;
		this.flee = flee;
		this.fleeRange = fleeRange;
		// A kind with no variant names gets one empty entry, so variants() always has length at
		// least 1 and the variant clamp in BugCritter stays non-negative.
		this.variants = variants.length == 0 ? new String[]{""} : variants;
	}

	public String[] variants() {
		// Returns a copy so callers can't change the shared array.
		return variants.clone();
	}

	public static @Nullable BugKind byId(String id) {
		// Linear scan; returns null for an unknown id and leaves it to callers to decide.
		for (BugKind k : values()) if (k.id.equals(id)) return k;
		return null;
	}

	/**
	 * Resolve a vanilla sound event by name. Returns null if the id is absent, so a missing
	 * cue degrades to silence instead of crashing.
	 */
	public static @Nullable SoundEvent sound(String id) {
		// Looks the name up in the default namespace only.
		return BuiltInRegistries.SOUND_EVENT.getOptional(Identifier.withDefaultNamespace(id)).orElse(null);
	}
}
