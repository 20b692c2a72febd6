// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;

/** A villager job, with the point of interest that is its job site (none for the unemployed and nitwits). */
public record VillagerProfession(String name, ResourceKey<PoiType> jobSite) {
    /**
     * Each job keeps one job-site key here; vanilla professions also hold POI rules for held and
     * acquirable sites, wanted items, secondary blocks and a work sound.
     */
    public static final ResourceKey<VillagerProfession> NONE = register("none", null);
    public static final ResourceKey<VillagerProfession> ARMORER = register("armorer", PoiTypes.ARMORER);
    public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher", PoiTypes.BUTCHER);
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer", PoiTypes.CARTOGRAPHER);
    public static final ResourceKey<VillagerProfession> CLERIC = register("cleric", PoiTypes.CLERIC);
    public static final ResourceKey<VillagerProfession> FARMER = register("farmer", PoiTypes.FARMER);
    public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman", PoiTypes.FISHERMAN);
    public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher", PoiTypes.FLETCHER);
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker", PoiTypes.LEATHERWORKER);
    public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian", PoiTypes.LIBRARIAN);
    public static final ResourceKey<VillagerProfession> MASON = register("mason", PoiTypes.MASON);
    public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit", null);
    public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd", PoiTypes.SHEPHERD);
    public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith", PoiTypes.TOOLSMITH);
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith", PoiTypes.WEAPONSMITH);

    private static ResourceKey<VillagerProfession> register(String name, ResourceKey<PoiType> jobSite) {
        ResourceKey<VillagerProfession> key = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
        Registry.register(MappedRegistry.forKey(Registries.VILLAGER_PROFESSION), key, new VillagerProfession(name, jobSite));
        return key;
    }
}
