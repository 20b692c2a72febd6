// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the vanilla damage types, and their plain definitions (the host reads these from data). */
public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> DEFAULTS = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire", "inFire", 0.1F, DamageEffects.BURNING);
    public static final ResourceKey<DamageType> CAMPFIRE = key("campfire", "inFire", 0.1F, DamageEffects.BURNING);
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "onFire", 0.0F, DamageEffects.BURNING);
    public static final ResourceKey<DamageType> LAVA = key("lava", "lava", 0.1F, DamageEffects.BURNING);
    public static final ResourceKey<DamageType> HOT_FLOOR = key("hot_floor", "hotFloor", 0.1F, DamageEffects.BURNING);
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall", "inWall", 0.0F);
    public static final ResourceKey<DamageType> CRAMMING = key("cramming", "cramming", 0.0F);
    public static final ResourceKey<DamageType> DROWN = key("drown", "drown", 0.0F, DamageEffects.DROWNING);
    public static final ResourceKey<DamageType> STARVE = key("starve", "starve", 0.0F);
    public static final ResourceKey<DamageType> CACTUS = key("cactus", "cactus", 0.1F, DamageEffects.POKING);
    /**
     * Fall gets the default death message here, because the stub record has no death-message
     * field. Minecraft gives fall its fall-variant messages.
     */
    public static final ResourceKey<DamageType> FALL = key("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill", "genericKill", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = key("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> WITHER = key("wither", "wither", 0.0F);
    public static final ResourceKey<DamageType> DRY_OUT = key("dry_out", "dryout", 0.1F);
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush", "sweetBerryBush", 0.1F, DamageEffects.POKING);
    public static final ResourceKey<DamageType> FREEZE = key("freeze", "freeze", 0.0F, DamageEffects.FREEZING);
    public static final ResourceKey<DamageType> STALAGMITE = key("stalagmite", "stalagmite", 0.0F);
    public static final ResourceKey<DamageType> FALLING_BLOCK = key("falling_block", "fallingBlock", 0.1F);
    public static final ResourceKey<DamageType> FALLING_STALACTITE = key("falling_stalactite", "fallingStalactite", 0.1F);
    public static final ResourceKey<DamageType> STING = key("sting", "sting", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> ARROW = key("arrow", "arrow", 0.1F);
    public static final ResourceKey<DamageType> TRIDENT = key("trident", "trident", 0.1F);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile", "mob", 0.1F);
    public static final ResourceKey<DamageType> THROWN = key("thrown", "thrown", 0.1F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> THORNS = key("thorns", "thorns", 0.1F, DamageEffects.THORNS);
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion", "explosion.player", 0.1F);
    public static final ResourceKey<DamageType> WITHER_SKULL = key("wither_skull", "witherSkull", 0.1F);
    public static final ResourceKey<DamageType> FIREBALL = key("fireball", "fireball", 0.1F, DamageEffects.BURNING);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt", "lightningBolt", 0.1F);

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String id, String msgId, float exhaustion) {
        return key(id, msgId, exhaustion, DamageEffects.HURT);
    }

    private static ResourceKey<DamageType> key(String id, String msgId, float exhaustion, DamageEffects effects) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(id));
        // Every type made here gets WHEN_CAUSED_BY_LIVING_NON_PLAYER scaling. In Minecraft,
        // explosion and player_explosion use ALWAYS scaling.
        DEFAULTS.put(key, new DamageType(msgId, exhaustion, effects));
        return key;
    }

    /** The vanilla damage types by key. */
    public static Map<ResourceKey<DamageType>, DamageType> defaults() {
        return DEFAULTS;
    }

    /** Puts every vanilla damage type missing from the registry into it. */
    public static void bootstrap(Registry<DamageType> registry) {
        for (Map.Entry<ResourceKey<DamageType>, DamageType> e : DEFAULTS.entrySet()) {
            if (!registry.containsKey(e.getKey())) {
                Registry.register(registry, e.getKey(), e.getValue());
            }
        }
    }
}
