// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of vanilla loot tables the mod names. */
public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> ARMADILLO_SHED = key("gameplay/armadillo_shed");
    public static final ResourceKey<LootTable> ARMADILLO_BRUSH = key("brush/armadillo");
    public static final ResourceKey<LootTable> CHICKEN_LAY = key("gameplay/chicken_lay");
    public static final ResourceKey<LootTable> VILLAGE_WEAPONSMITH = key("chests/village/village_weaponsmith");

    private BuiltInLootTables() {
    }

    private static ResourceKey<LootTable> key(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(path));
    }
}
