// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** A villager's type, profession and level (1 to 5). */
public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    public static final int MIN_VILLAGER_LEVEL = 1;
    public static final int MAX_VILLAGER_LEVEL = 5;

    /** Plains, no profession, level 1. */
    public static VillagerData createDefault() {
        return new VillagerData(MappedRegistry.<VillagerType>forKey(Registries.VILLAGER_TYPE).getOrThrow(VillagerType.PLAINS),
                MappedRegistry.<VillagerProfession>forKey(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.NONE), 1);
    }

    public VillagerData withType(Holder<VillagerType> type) {
        return new VillagerData(type, this.profession, this.level);
    }

    public VillagerData withType(HolderGetter.Provider registries, ResourceKey<VillagerType> type) {
        return this.withType(registries.getOrThrow(type));
    }

    public VillagerData withProfession(Holder<VillagerProfession> profession) {
        return new VillagerData(this.type, profession, this.level);
    }

    public VillagerData withProfession(HolderGetter.Provider registries, ResourceKey<VillagerProfession> profession) {
        return this.withProfession(registries.getOrThrow(profession));
    }

    public VillagerData withLevel(int level) {
        // The level is stored as given here; vanilla raises values below 1 to 1.
        return new VillagerData(this.type, this.profession, level);
    }
}
