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
        // Foxes, goats, wolves, turtles and frogs get the plain animal rule here, while Minecraft
        // gives each its own rule.
        for (EntityType<? extends Animal> type : java.util.List.<EntityType<? extends Animal>>of(EntityType.ARMADILLO, EntityType.CHICKEN,
                EntityType.COW, EntityType.FOX, EntityType.GOAT, EntityType.HORSE, EntityType.DONKEY, EntityType.LLAMA, EntityType.PIG,
                EntityType.POLAR_BEAR, EntityType.SHEEP, EntityType.WOLF, EntityType.CAT,
                EntityType.PANDA, EntityType.FROG, EntityType.TURTLE, EntityType.BEE)) {
            SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Animal::checkAnimalSpawnRules);
        }
        // Husks and pillagers get the plain monster rule here, unlike Minecraft, which has a rule
        // of its own for each.
        for (EntityType<? extends Monster> type : java.util.List.<EntityType<? extends Monster>>of(EntityType.SPIDER, EntityType.CAVE_SPIDER,
                EntityType.ZOMBIE, EntityType.HUSK, EntityType.SKELETON, EntityType.CREEPER, EntityType.ENDERMAN, EntityType.WITCH,
                EntityType.ENDERMITE, EntityType.ZOMBIE_VILLAGER, EntityType.PILLAGER, EntityType.VINDICATOR,
                EntityType.EVOKER, EntityType.ILLUSIONER, EntityType.RAVAGER)) {
            SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Monster::checkMonsterSpawnRules);
        }
        // Minecraft gives guardians and drowned their own water spawn rules; here they share the
        // plain monster rule.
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
        // The ocelot's rule is two draws in three; its ground (grass or leaves) is its obstruction check.
        SpawnPlacements.register(EntityType.OCELOT, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING,
                (type, level, reason, pos, random) -> random.nextInt(3) != 0);
        // The rabbit: its own ground tag, in the light.
        SpawnPlacements.register(EntityType.RABBIT, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.getBlockState(pos.below()).is(net.minecraft.tags.BlockTags.RABBITS_SPAWNABLE_ON)
                        && level.getRawBrightness(pos, 0) > 8);
        // The silverfish: any light, and (but from a spawner) no player within 5 blocks.
        SpawnPlacements.register(EntityType.SILVERFISH, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)
                        && (EntitySpawnReason.isSpawner(reason)
                                || level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5.0, true) == null));
        SpawnPlacements.register(EntityType.SQUID, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> true);
        SpawnPlacements.register(EntityType.DOLPHIN, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> true);
        // This is always true here; Minecraft spawns an axolotl only above a block in its
        // spawnable-on tag.
        SpawnPlacements.register(EntityType.AXOLOTL, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> true);
        // The bat: under the surface (WORLD_SURFACE heightmap), half the draws, dark (raw light at most a draw of 0..3),
        // on its ground tag, then the mob rule.
        SpawnPlacements.register(EntityType.BAT, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> pos.getY() < level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY()
                        && !random.nextBoolean()
                        && level.getMaxLocalRawBrightness(pos) <= random.nextInt(4)
                        && level.getBlockState(pos.below()).is(net.minecraft.tags.BlockTags.BATS_SPAWNABLE_ON)
                        && Mob.checkMobSpawnRules(type, level, reason, pos, random));
        // This applies the generic mob rule only; Minecraft's slime rule also ties slimes to slime
        // chunks or swamps.
        SpawnPlacements.register(EntityType.SLIME, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::checkMobSpawnRules);
    }
}
