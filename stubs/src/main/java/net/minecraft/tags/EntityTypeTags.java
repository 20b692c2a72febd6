// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/** The vanilla EntityType tags the mod names, filled with the vanilla ids (a "#" entry is another tag). */
public final class EntityTypeTags {
    private EntityTypeTags() {
    }

    public static final TagKey<EntityType<?>> AQUATIC = create("aquatic");
    public static final TagKey<EntityType<?>> ARROWS = create("arrows");
    public static final TagKey<EntityType<?>> ARTHROPOD = create("arthropod");
    public static final TagKey<EntityType<?>> AXOLOTL_ALWAYS_HOSTILES = create("axolotl_always_hostiles");
    public static final TagKey<EntityType<?>> BEEHIVE_INHABITORS = create("beehive_inhabitors");
    public static final TagKey<EntityType<?>> CAN_BREATHE_UNDER_WATER = create("can_breathe_under_water");
    public static final TagKey<EntityType<?>> CAN_EQUIP_SADDLE = create("can_equip_saddle");
    public static final TagKey<EntityType<?>> DISMOUNTS_UNDERWATER = create("dismounts_underwater");
    public static final TagKey<EntityType<?>> FALL_DAMAGE_IMMUNE = create("fall_damage_immune");
    public static final TagKey<EntityType<?>> FOLLOWABLE_FRIENDLY_MOBS = create("followable_friendly_mobs");
    public static final TagKey<EntityType<?>> FROG_FOOD = create("frog_food");
    public static final TagKey<EntityType<?>> NO_ANGER_FROM_WIND_CHARGE = create("no_anger_from_wind_charge");
    public static final TagKey<EntityType<?>> POWDER_SNOW_WALKABLE_MOBS = create("powder_snow_walkable_mobs");
    public static final TagKey<EntityType<?>> SENSITIVE_TO_BANE_OF_ARTHROPODS = create("sensitive_to_bane_of_arthropods");
    public static final TagKey<EntityType<?>> SENSITIVE_TO_IMPALING = create("sensitive_to_impaling");
    public static final TagKey<EntityType<?>> SENSITIVE_TO_SMITE = create("sensitive_to_smite");
    public static final TagKey<EntityType<?>> UNDEAD = create("undead");
    public static final TagKey<EntityType<?>> WITHER_FRIENDS = create("wither_friends");

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
    }

    static {
        // Entity type tags are filled once here and cannot change. In the game their members come
        // from data packs at load and on each reload, and other mods or packs can add entries, so
        // a type missing from a list here may still be in the tag in a running game.
        MappedRegistry<EntityType<?>> registry = MappedRegistry.forKey(Registries.ENTITY_TYPE);
        registry.addToTag(AQUATIC, "turtle", "axolotl", "guardian", "elder_guardian", "cod", "pufferfish", "salmon",
            "tropical_fish", "dolphin", "squid", "glow_squid", "tadpole", "nautilus", "zombie_nautilus");
        registry.addToTag(ARROWS, "arrow", "spectral_arrow");
        registry.addToTag(CAN_EQUIP_SADDLE, "horse", "skeleton_horse", "zombie_horse", "donkey", "mule", "pig", "strider", "camel",
            "camel_husk", "nautilus", "zombie_nautilus");
        registry.addToTag(ARTHROPOD, "bee", "endermite", "silverfish", "spider", "cave_spider");
        registry.addToTag(AXOLOTL_ALWAYS_HOSTILES, "drowned", "guardian", "elder_guardian");
        registry.addToTag(BEEHIVE_INHABITORS, "bee");
        registry.addToTag(CAN_BREATHE_UNDER_WATER, "#undead", "axolotl", "frog", "guardian", "elder_guardian", "turtle",
            "glow_squid", "cod", "pufferfish", "salmon", "squid", "tropical_fish", "tadpole", "armor_stand", "copper_golem");
        registry.addToTag(DISMOUNTS_UNDERWATER, "camel", "chicken", "donkey", "happy_ghast", "horse", "llama", "mule", "pig",
            "ravager", "spider", "strider", "trader_llama", "zombie_horse");
        registry.addToTag(FALL_DAMAGE_IMMUNE, "copper_golem", "iron_golem", "snow_golem", "shulker", "allay", "bat", "bee",
            "blaze", "cat", "chicken", "ghast", "happy_ghast", "phantom", "magma_cube", "ocelot", "parrot", "wither", "breeze");
        registry.addToTag(FOLLOWABLE_FRIENDLY_MOBS, "armadillo", "bee", "camel", "cat", "chicken", "cow", "donkey", "fox", "goat",
            "happy_ghast", "horse", "llama", "mule", "ocelot", "panda", "parrot", "pig", "polar_bear", "rabbit", "sheep",
            "sniffer", "strider", "villager", "wolf");
        registry.addToTag(FROG_FOOD, "slime", "magma_cube");
        registry.addToTag(NO_ANGER_FROM_WIND_CHARGE, "breeze", "skeleton", "bogged", "stray", "zombie", "husk", "spider",
            "cave_spider", "slime");
        registry.addToTag(POWDER_SNOW_WALKABLE_MOBS, "rabbit", "endermite", "silverfish", "fox");
        registry.addToTag(SENSITIVE_TO_BANE_OF_ARTHROPODS, "#arthropod");
        registry.addToTag(SENSITIVE_TO_IMPALING, "#aquatic");
        registry.addToTag(SENSITIVE_TO_SMITE, "#undead");
        registry.addToTag(UNDEAD, "skeleton_horse", "zombie_horse", "skeleton", "stray", "wither_skeleton", "bogged", "zombie",
            "husk", "drowned", "zombie_villager", "zombified_piglin", "zoglin", "phantom", "wither", "parched", "camel_husk",
            "zombie_nautilus");
        registry.addToTag(WITHER_FRIENDS, "#undead");
    }
}
