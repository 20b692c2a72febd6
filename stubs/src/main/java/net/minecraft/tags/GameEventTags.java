// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gameevent.GameEvent;

/** The vanilla GameEvent tags the mod names, filled with the vanilla ids (a "#" entry is another tag). */
public final class GameEventTags {
    private GameEventTags() {
    }

    public static final TagKey<GameEvent> VIBRATIONS = create("vibrations");

    private static TagKey<GameEvent> create(String name) {
        return TagKey.create(Registries.GAME_EVENT, Identifier.withDefaultNamespace(name));
    }

    static {
        // Fixed here; the game loads tag contents from data packs on reload.
        MappedRegistry<GameEvent> registry = MappedRegistry.forKey(Registries.GAME_EVENT);
        registry.addToTag(VIBRATIONS, "block_attach", "block_change", "block_close", "block_destroy", "block_detach", "block_open",
            "block_place", "container_close", "container_open", "drink", "eat", "elytra_glide", "entity_damage", "entity_die",
            "entity_interact", "entity_place", "equip", "explode", "flap", "fluid_pickup", "fluid_place", "hit_ground",
            "item_interact_finish", "lightning_strike", "note_block_play", "prime_fuse", "projectile_land", "projectile_shoot",
            "shear", "splash", "step", "swim", "teleport", "unequip");
    }
}
