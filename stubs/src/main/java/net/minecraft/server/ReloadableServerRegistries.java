// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** The registries a data reload refills (loot tables): the stand-in reads them from its one set of registries. */
public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        /** The loot table, or the empty table when there is none with that key. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = RegistryAccess.global().lookupOrThrow(Registries.LOOT_TABLE).getValue(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
