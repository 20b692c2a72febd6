package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.tribe.TribeLand;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;

import org.jspecify.annotations.Nullable;

/** Texture locations for the tribesfolk. */
public final class TribeTextures {
	/** Number of base faces per land. */
	public static final int FACES = 6;

	private TribeTextures() {
	}

	/** One of the faces a tribesfolk can wear. */
	public static Identifier base(TribeLand land, int face) {
		// The face index is not range-checked here; callers keep it in 0..FACES-1, as face() does.
		return PrimitiveCraft.id("textures/entity/tribe/base/" + land.getSerializedName() + "_" + face + ".png");
	}

	/** The texture for rival band {@code band}'s {@code role}. */
	public static Identifier rival(TribeLand band, String role) {
		return of("rival/" + band.getSerializedName() + "/" + role);
	}

	/** The gear texture a band carries. */
	public static Identifier gear(TribeLand band) {
		return of("rival/" + band.getSerializedName() + "/gear");
	}

	/**
	 * Every texture path here resolves under textures/entity/tribe/ with a .png suffix, e.g.
	 * "level/3" gives textures/entity/tribe/level/3.png.
	 */
	public static Identifier of(String path) {
		return PrimitiveCraft.id("textures/entity/tribe/" + path + ".png");
	}

	/** The land whose dress matches the villager type. */
	public static TribeLand dress(Holder<VillagerType> type) {
		return TribeLand.ofVillagerType(type);
	}

	/** Picks a face deterministically from the identity. */
	public static int face(UUID identity) {
		// floorMod keeps the result in 0..5 even when the hash is negative or the multiply
		// overflows; the same UUID always gives the same face.
		return Math.floorMod(identity.hashCode() * 31 + 7, FACES);
	}

	/** The profession patch for a vanilla profession; null for none or for professions of other namespaces. */
	public static @Nullable Identifier profession(Holder<VillagerProfession> profession) {
		// Unemployed villagers get no patch; other professions map by their key's path, so
		// "minecraft:farmer" gives profession/farmer.
		if (profession.is(VillagerProfession.NONE)) return null;
		// Unregistered holders have no key and, like other namespaces, yield null.
		return profession.unwrapKey()
			.filter(key -> key.identifier().getNamespace().equals("minecraft"))
			.map(key -> of("profession/" + key.identifier().getPath()))
			.orElse(null);
	}

	/** The level badge, clamped to 1..5; null for the unemployed and nitwits. */
	public static @Nullable Identifier level(VillagerData data) {
		if (data.profession().is(VillagerProfession.NONE) || data.profession().is(VillagerProfession.NITWIT)) return null;
		// Levels outside 1..5 are clamped, so level 0 shows badge 1 and level 9 shows badge 5.
		return of("level/" + Math.max(1, Math.min(5, data.level())));
	}
}
