// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/** The vanilla DamageType tags the mod names, filled with the vanilla ids (a "#" entry is another tag). */
public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    public static final TagKey<DamageType> ALWAYS_HURTS_ENDER_DRAGONS = create("always_hurts_ender_dragons");
    public static final TagKey<DamageType> ALWAYS_TRIGGERS_SILVERFISH = create("always_triggers_silverfish");
    public static final TagKey<DamageType> AVOIDS_GUARDIAN_THORNS = create("avoids_guardian_thorns");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> BYPASSES_SHIELD = create("bypasses_shield");
    public static final TagKey<DamageType> BYPASSES_WOLF_ARMOR = create("bypasses_wolf_armor");
    public static final TagKey<DamageType> IS_DROWNING = create("is_drowning");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    public static final TagKey<DamageType> IS_FALL = create("is_fall");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<DamageType> NO_KNOCKBACK = create("no_knockback");
    public static final TagKey<DamageType> PANIC_CAUSES = create("panic_causes");
    public static final TagKey<DamageType> PANIC_ENVIRONMENTAL_CAUSES = create("panic_environmental_causes");
    public static final TagKey<DamageType> WITHER_IMMUNE_TO = create("wither_immune_to");

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    static {
        // Each tag's members are fixed here when the class loads. In the game a TagKey holds no
        // members of its own: each tag's contents are read from data packs on load and on every
        // reload, so other packs or mods can add to a tag or replace it, and code that depends on
        // this set can behave differently in the game.
        MappedRegistry<DamageType> registry = MappedRegistry.forKey(Registries.DAMAGE_TYPE);
        registry.addToTag(ALWAYS_HURTS_ENDER_DRAGONS, "#is_explosion");
        registry.addToTag(ALWAYS_TRIGGERS_SILVERFISH, "magic");
        registry.addToTag(AVOIDS_GUARDIAN_THORNS, "magic", "thorns", "#is_explosion");
        registry.addToTag(BYPASSES_ARMOR, "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither",
            "dragon_breath", "starve", "fall", "ender_pearl", "freeze", "fell_out_of_world", "magic", "indirect_magic",
            "sonic_boom", "outside_border", "generic_kill", "stalagmite", "falling_stalactite");
        registry.addToTag(BYPASSES_INVULNERABILITY, "fell_out_of_world", "generic_kill");
        registry.addToTag(BYPASSES_SHIELD, "#bypasses_armor", "falling_anvil", "falling_stalactite");
        registry.addToTag(BYPASSES_WOLF_ARMOR, "#bypasses_invulnerability", "cramming", "drown", "dry_out", "freeze", "in_wall",
            "indirect_magic", "magic", "outside_border", "starve", "thorns", "wither");
        registry.addToTag(IS_DROWNING, "drown");
        registry.addToTag(IS_EXPLOSION, "fireworks", "explosion", "player_explosion", "bad_respawn_point");
        registry.addToTag(IS_FALL, "fall", "ender_pearl", "stalagmite");
        registry.addToTag(IS_FIRE, "in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");
        registry.addToTag(IS_PROJECTILE, "arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull",
            "thrown", "wind_charge", "spit");
        registry.addToTag(NO_KNOCKBACK, "explosion", "player_explosion", "bad_respawn_point", "in_fire", "lightning_bolt",
            "on_fire", "lava", "hot_floor", "in_wall", "cramming", "drown", "starve", "cactus", "fall", "ender_pearl",
            "fly_into_wall", "fell_out_of_world", "generic", "magic", "wither", "dragon_breath", "dry_out", "sweet_berry_bush",
            "freeze", "stalagmite", "outside_border", "generic_kill", "campfire");
        registry.addToTag(PANIC_CAUSES, "#panic_environmental_causes", "arrow", "dragon_breath", "explosion", "fireball",
            "fireworks", "mob_attack", "mob_attack_no_aggro", "mob_projectile", "player_attack", "player_explosion", "sonic_boom",
            "spit", "sting", "thrown", "trident", "unattributed_fireball", "wind_charge", "wither_skull");
        registry.addToTag(PANIC_ENVIRONMENTAL_CAUSES, "cactus", "freeze", "hot_floor", "in_fire", "lava", "lightning_bolt",
            "on_fire");
        registry.addToTag(WITHER_IMMUNE_TO, "drown");
    }
}
