// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;

/** The spawn placements the host registers for the vanilla types the mod compares with. */
final class VanillaSpawnPlacements {
    private VanillaSpawnPlacements() {
    }

    static void registerAll() {
        for (EntityType<? extends Animal> type : java.util.List.<EntityType<? extends Animal>>of(EntityType.ARMADILLO, EntityType.CHICKEN,
                EntityType.COW, EntityType.FOX, EntityType.GOAT, EntityType.HORSE, EntityType.DONKEY, EntityType.LLAMA, EntityType.PIG,
                EntityType.POLAR_BEAR, EntityType.RABBIT, EntityType.SHEEP, EntityType.WOLF, EntityType.CAT, EntityType.OCELOT,
                EntityType.PANDA, EntityType.FROG, EntityType.TURTLE, EntityType.BEE)) {
            SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Animal::checkAnimalSpawnRules);
        }
        for (EntityType<? extends Monster> type : java.util.List.<EntityType<? extends Monster>>of(EntityType.SPIDER, EntityType.CAVE_SPIDER,
                EntityType.ZOMBIE, EntityType.HUSK, EntityType.SKELETON, EntityType.CREEPER, EntityType.ENDERMAN, EntityType.WITCH,
                EntityType.SILVERFISH, EntityType.ENDERMITE, EntityType.ZOMBIE_VILLAGER, EntityType.PILLAGER, EntityType.VINDICATOR,
                EntityType.EVOKER, EntityType.ILLUSIONER, EntityType.RAVAGER)) {
            SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Monster::checkMonsterSpawnRules);
        }
        for (EntityType<? extends Monster> type : java.util.List.<EntityType<? extends Monster>>of(EntityType.GUARDIAN,
                EntityType.ELDER_GUARDIAN, EntityType.DROWNED)) {
            SpawnPlacements.register(type, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Monster::checkMonsterSpawnRules);
        }
        for (EntityType<? extends WaterAnimal> type : java.util.List.<EntityType<? extends WaterAnimal>>of(EntityType.COD,
                EntityType.SALMON, EntityType.TROPICAL_FISH, EntityType.PUFFERFISH)) {
            SpawnPlacements.register(type, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    WaterAnimal::checkSurfaceWaterAnimalSpawnRules);
        }
        SpawnPlacements.register(EntityType.SQUID, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> true);
        SpawnPlacements.register(EntityType.DOLPHIN, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> true);
        SpawnPlacements.register(EntityType.AXOLOTL, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> true);
        SpawnPlacements.register(EntityType.BAT, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> pos.getY() < level.getSeaLevel());
        SpawnPlacements.register(EntityType.SLIME, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::checkMobSpawnRules);
    }
}
