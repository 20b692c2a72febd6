// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.armadillo;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Armadillo extends Animal {
    public Armadillo(EntityType<? extends Armadillo> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.14);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return (Armadillo) this.getType().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.SPIDER_EYE);
    }

    private ArmadilloState state = ArmadilloState.IDLE;

    public boolean isScared() {
        return this.state != ArmadilloState.IDLE;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isScared()) {
            // curled up, the shell takes the brunt
            amount = (amount - 1.0F) / 2.0F;
        }
        return super.hurtServer(level, source, amount);
    }

    /** Hurt by a living attacker it rolls up (if it can stay rolled up); an environmental hurt rolls it out. */
    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        super.actuallyHurt(level, source, amount);
        if (!this.isNoAi() && !this.isDeadOrDying()) {
            if (source.getEntity() instanceof net.minecraft.world.entity.LivingEntity) {
                if (this.canStayRolledUp()) {
                    this.rollUp();
                }
            } else if (source.is(net.minecraft.tags.DamageTypeTags.PANIC_ENVIRONMENTAL_CAUSES)) {
                this.rollOut();
            }
        }
    }

    public boolean canStayRolledUp() {
        return !this.isPanicking() && !this.isInLiquid() && !this.isLeashed() && !this.isPassenger() && !this.isVehicle();
    }

    public void rollUp() {
        if (this.state == ArmadilloState.IDLE) {
            this.state = ArmadilloState.ROLLING;
        }
    }

    public void rollOut() {
        this.state = ArmadilloState.IDLE;
    }

    public ArmadilloState getState() {
        return this.state;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.state == ArmadilloState.ROLLING && this.tickCount % ArmadilloState.ROLLING.animationDuration() == 0) {
            this.state = ArmadilloState.SCARED;
        }
    }

    public enum ArmadilloState {
        IDLE(0),
        ROLLING(10),
        SCARED(50),
        UNROLLING(30);

        private final int animationDuration;

        ArmadilloState(int animationDuration) {
            this.animationDuration = animationDuration;
        }

        public int animationDuration() {
            return this.animationDuration;
        }
    }

    /**
     * These are plain goals in this stub, whereas Minecraft's armadillo runs its behaviour through
     * a brain rather than this goal list.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 2.0));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.2, this::isFood, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** Ticks until the next shed scute (5 to 10 minutes). */
    public int scuteTime = this.random.nextInt(6000) + 6000;

    /** Sheds a scute now and then, from the shed gift table. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (this.isAlive() && !this.isBaby() && --this.scuteTime <= 0) {
            this.dropFromGiftLootTable(level, net.minecraft.world.level.storage.loot.BuiltInLootTables.ARMADILLO_SHED, this::spawnAtLocation);
            this.scuteTime = this.random.nextInt(6000) + 6000;
        }
    }

    /** A brush takes a scute off a grown armadillo and wears by 16. */
    @Override
    public net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.BRUSH) && this.brushOffScute(player, stack)) {
            stack.hurtAndBreak(16, player, hand.asEquipmentSlot());
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return this.isScared() ? net.minecraft.world.InteractionResult.FAIL : super.mobInteract(player, hand);
    }

    /** Drops the brush table's items; babies have none to give. */
    public boolean brushOffScute(net.minecraft.world.entity.Entity by, ItemStack tool) {
        if (this.isBaby()) return false;
        if (this.level() instanceof ServerLevel level) {
            this.dropFromEntityInteractLootTable(level, net.minecraft.world.level.storage.loot.BuiltInLootTables.ARMADILLO_BRUSH, by, tool,
                this::spawnAtLocation);
        }
        return true;
    }

    /** Curled up while scared (or rolling). */
    public boolean shouldHideInShell() {
        return this.state == ArmadilloState.ROLLING || this.state == ArmadilloState.SCARED;
    }
}
