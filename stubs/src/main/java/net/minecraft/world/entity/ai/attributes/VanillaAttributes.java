// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.AbstractCow;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.animal.turtle.Turtle;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Illusioner;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

/** The attribute suppliers of the vanilla living entity types (what the host registers for them). */
final class VanillaAttributes {
    private VanillaAttributes() {
    }

    static void registerAll(Map<EntityType<?>, AttributeSupplier> map) {
        map.put(EntityType.ARMADILLO, Armadillo.createAttributes().build());
        map.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        map.put(EntityType.AXOLOTL, Axolotl.createAttributes().build());
        map.put(EntityType.BAT, Bat.createAttributes().build());
        map.put(EntityType.BEE, Bee.createAttributes().build());
        map.put(EntityType.CAT, Cat.createAttributes().build());
        map.put(EntityType.CAVE_SPIDER, CaveSpider.createCaveSpider().build());
        map.put(EntityType.CHICKEN, Chicken.createAttributes().build());
        map.put(EntityType.COD, AbstractFish.createAttributes().build());
        map.put(EntityType.COW, AbstractCow.createAttributes().build());
        map.put(EntityType.CREEPER, Creeper.createAttributes().build());
        map.put(EntityType.DOLPHIN, Dolphin.createAttributes().build());
        map.put(EntityType.DONKEY, AbstractHorse.createBaseHorseAttributes().build());
        map.put(EntityType.DROWNED, Drowned.createAttributes().build());
        map.put(EntityType.ELDER_GUARDIAN, ElderGuardian.createAttributes().build());
        map.put(EntityType.ENDERMAN, EnderMan.createAttributes().build());
        map.put(EntityType.ENDER_DRAGON, net.minecraft.world.entity.boss.enderdragon.EnderDragon.createAttributes().build());
        map.put(EntityType.ENDERMITE, Endermite.createAttributes().build());
        map.put(EntityType.EVOKER, Evoker.createAttributes().build());
        map.put(EntityType.FOX, Fox.createAttributes().build());
        map.put(EntityType.FROG, Frog.createAttributes().build());
        map.put(EntityType.GLOW_SQUID, Squid.createAttributes().build());
        map.put(EntityType.GOAT, Goat.createAttributes().build());
        map.put(EntityType.GUARDIAN, Guardian.createAttributes().build());
        map.put(EntityType.HOGLIN, Hoglin.createAttributes().build());
        map.put(EntityType.HORSE, AbstractHorse.createBaseHorseAttributes().build());
        map.put(EntityType.HUSK, Zombie.createAttributes().build());
        map.put(EntityType.ILLUSIONER, Illusioner.createAttributes().build());
        map.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        map.put(EntityType.LLAMA, AbstractHorse.createBaseHorseAttributes().build());
        map.put(EntityType.NAUTILUS, AbstractNautilus.createAttributes().build());
        map.put(EntityType.OCELOT, Ocelot.createAttributes().build());
        map.put(EntityType.PANDA, Panda.createAttributes().build());
        map.put(EntityType.PHANTOM, Monster.createMonsterAttributes().build());
        map.put(EntityType.PIG, Pig.createAttributes().build());
        map.put(EntityType.PILLAGER, Pillager.createAttributes().build());
        map.put(EntityType.PLAYER, Player.createAttributes().build());
        map.put(EntityType.POLAR_BEAR, PolarBear.createAttributes().build());
        map.put(EntityType.PUFFERFISH, AbstractFish.createAttributes().build());
        map.put(EntityType.RABBIT, Rabbit.createAttributes().build());
        map.put(EntityType.RAVAGER, Ravager.createAttributes().build());
        map.put(EntityType.SALMON, AbstractFish.createAttributes().build());
        map.put(EntityType.SHEEP, Sheep.createAttributes().build());
        map.put(EntityType.SILVERFISH, Silverfish.createAttributes().build());
        map.put(EntityType.SKELETON, AbstractSkeleton.createAttributes().build());
        map.put(EntityType.SLIME, Monster.createMonsterAttributes().build());
        map.put(EntityType.SPIDER, Spider.createAttributes().build());
        map.put(EntityType.SQUID, Squid.createAttributes().build());
        map.put(EntityType.TRADER_LLAMA, AbstractHorse.createBaseHorseAttributes().build());
        map.put(EntityType.TROPICAL_FISH, AbstractFish.createAttributes().build());
        map.put(EntityType.TURTLE, Turtle.createAttributes().build());
        map.put(EntityType.VEX, Vex.createAttributes().build());
        map.put(EntityType.VILLAGER, Villager.createAttributes().build());
        map.put(EntityType.VINDICATOR, Vindicator.createAttributes().build());
        map.put(EntityType.WANDERING_TRADER, Mob.createMobAttributes().build());
        map.put(EntityType.WARDEN, Warden.createAttributes().build());
        map.put(EntityType.WITCH, Witch.createAttributes().build());
        map.put(EntityType.WITHER, WitherBoss.createAttributes().build());
        map.put(EntityType.WOLF, Wolf.createAttributes().build());
        map.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        map.put(EntityType.ZOMBIE_VILLAGER, Zombie.createAttributes().build());
    }
}
