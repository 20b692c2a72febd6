/*
 * A cave animal that picks up items in the packrat_hoard tag from the ground one at a time,
 * carries each in its main hand, and drops it off in a midden block whose block entity stores it.
 * Two nested goals share the rat's state. HoardGoal fills an empty hand. HomeGoal finds, creates
 * or walks back to the midden stored in home, and empties the hand there. carryTicks counts how
 * long the current item has been held; once it passes 600 with no midden nearby, the rat tries to
 * build its own. home is saved with the entity and keeps it from despawning, the rat cannot breed,
 * and natural spawns are limited to dark spots below the surface.
 */
package com.weltatix.primitivecraft.entity.r12u.warrens;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLayer;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLifeConfig;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Grotrat die verzamelbare spullen (tag {@link #HOARD}) van de grond oppakt
 * en naar zijn {@link PackratMiddenBlock} brengt; vindt hij er geen, dan legt
 * hij na een tijd zelf een midden aan.
 */
public class Packrat extends Animal {

    public static final String ID = "packrat";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final float WIDTH = 0.5f;
    public static final float HEIGHT = 0.4f;
    /**
     * Horizontal search radius for ground items; the vertical reach is fixed at 3.
     */
    public static final int HOARD_RANGE = 10;
    /**
     * Radius passed to PackratMiddenBlock.findNear when the stored midden is gone.
     */
    public static final int HOME_RANGE = 16;
    /** Wat de ratten verzamelen. */
    public static final TagKey<Item> HOARD =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("packrat_hoard"));

    /** Positie van zijn midden; wordt met de entiteit opgeslagen. */
    private @Nullable BlockPos home;

    /**
     * Counted up on the server while an item is held and reset to 0 on each pickup. It is not
     * saved, so a reload starts the count again.
     */
    private int carryTicks;

    public Packrat(EntityType<? extends Packrat> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Packrat> configure(EntityType.Builder<Packrat> b) {
        // Uses a larger tracking range (8) than the moth and beetle (5).
        return b.sized(WIDTH, HEIGHT).eyeHeight(0.3f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the rabbit's attribute set unchanged.
        return Rabbit.createAttributes();
    }

    /**
     * Natuurlijke spawns alleen als de config ze toestaat; daarna (behalve via
     * ei of spawner) alleen onder het oppervlak, in het donker en op grond waar
     * vleermuizen mogen spawnen.
     */
    public static boolean checkSpawnRules(EntityType<Packrat> type, LevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The config switch applies only to natural and chunk-generation spawns. Eggs and spawners
        // skip it, and also skip the cave checks below.
        if ((reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION)
                && !CaveLifeConfig.on(CaveLifeConfig.PACKRAT_SPAWNS)) {
            return false;
        }
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || EntitySpawnReason.isSpawner(reason)) {
            return true;
        }
        // All three checks must hold. For example, y=40 in a column whose surface is at y=70, with
        // raw light 5 and a block below tagged BATS_SPAWNABLE_ON, passes; the same spot at light 8
        // fails.
        return pos.getY() < level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY()
                && level.getMaxLocalRawBrightness(pos) <= 7
                && level.getBlockState(pos.below()).is(BlockTags.BATS_SPAWNABLE_ON);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 2.2));
        // Flees players within 8 blocks at speed 1.0, or 1.5 when they are near, unless the player
        // is sneaking. HoardGoal and HomeGoal both claim MOVE, so only one of them runs at a time.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 8.0f, 1.0, 1.5,
                e -> !((Player) e).isShiftKeyDown()));
        goalSelector.addGoal(3, new HoardGoal());
        goalSelector.addGoal(4, new HomeGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    // ── midden ────────────────────────────────────────────────

    public @Nullable BlockPos getHome() {
        return home;
    }

    public void setHome(@Nullable BlockPos home) {
        // Stores an immutable position, so a mutable BlockPos passed in cannot later change the
        // home.
        this.home = home == null ? null : home.immutable();
    }

    @Override
    public boolean requiresCustomPersistence() {
        // A rat with a home never despawns.
        return home != null || super.requiresCustomPersistence();
    }

    public boolean isCarrying() {
        // The main hand is the only slot used for carrying loot.
        return !getItemBySlot(EquipmentSlot.MAINHAND).isEmpty();
    }

    /** Of het thuis-middenblok nog staat. */
    public boolean hasMidden() {
        // The isLoaded check avoids reading an unloaded chunk. The result is false once the block
        // at home is anything other than a midden.
        return home != null && level().isLoaded(home)
                && level().getBlockState(home).getBlock() instanceof PackratMiddenBlock;
    }

    static boolean hoardable(ItemStack stack) {
        // Empty stacks never count, even though the tag check alone would decide the rest.
        return !stack.isEmpty() && stack.is(HOARD);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Counts only on the server, where the goals run.
        if (!level().isClientSide() && isCarrying()) {
            carryTicks++;
        }
    }

    /** Verzamelt hoardable spullen op de grond in de buurt. */
    class HoardGoal extends Goal {
        private @Nullable ItemEntity target;
        /**
         * Counted down on each canUse call, so the first scan happens after about 40 checks.
         */
        private int cooldown = 40;

        HoardGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The cooldown drops before the other tests. While the rat is carrying, it keeps
            // falling below zero without being reset, so the first check after the hand empties
            // scans at once.
            if (--cooldown > 0 || isCarrying() || !CaveLifeConfig.on(CaveLifeConfig.PACKRAT_HOARDS)) {
                return false;
            }
            // After a scan, the next one waits between 40 and 79 checks.
            cooldown = 40 + random.nextInt(40);
            // The search box reaches 10 blocks sideways and 3 up and down. Items with a pickup
            // delay, such as freshly dropped ones, are skipped.
            List<ItemEntity> items = level().getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(HOARD_RANGE, 3.0, HOARD_RANGE),
                    item -> item.isAlive() && !item.hasPickUpDelay() && hoardable(item.getItem()));
            ItemEntity best = null;
            double bestD = Double.MAX_VALUE;
            // Keeps the nearest item by squared distance; on a tie, the first one found wins.
            for (ItemEntity item : items) {
                double d = item.distanceToSqr(Packrat.this);
                if (d < bestD) {
                    bestD = d;
                    best = item;
                }
            }
            target = best;
            return best != null;
        }

        @Override
        public void start() {
            getNavigation().moveTo(target, 1.2);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the item is gone, has been picked up, or the path has finished or failed.
            return target != null && target.isAlive() && !isCarrying() && !getNavigation().isDone();
        }

        @Override
        public void tick() {
            if (target == null || !target.isAlive()) {
                return;
            }
            // 1.6 blocks squared is 2.56. split(1) takes one item, so a ground stack of 5 leaves 4
            // behind and that item entity stays. It is discarded only once the stack is empty.
            if (distanceToSqr(target) < 1.6 * 1.6) {
                ItemStack stack = target.getItem();
                setItemSlot(EquipmentSlot.MAINHAND, stack.split(1));
                setGuaranteedDrop(EquipmentSlot.MAINHAND);
                if (stack.isEmpty()) {
                    target.discard();
                }
                // Restarts the 600-tick wait that HomeGoal uses before building a midden.
                carryTicks = 0;
                playSound(SoundEvents.ITEM_PICKUP, 0.3f, 1.6f);
                // Clearing the target makes canContinueToUse fail on the next check, which ends
                // the goal.
                target = null;
            }
        }

        @Override
        public void stop() {
            target = null;
        }
    }

    /** Leegt de buit in zijn {@link PackratMiddenBlock} als hij er bij is; vindt/zet thuisblok. */
    class HomeGoal extends Goal {
        /**
         * Checks every 20 calls.
         */
        private int cooldown = 20;

        HomeGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (--cooldown > 0) {
                return false;
            }
            cooldown = 20;
            if (isCarrying()) {
                // A missing or replaced midden triggers a search within HOME_RANGE. The search may
                // return null, which clears home.
                if (!hasMidden()) {
                    home = PackratMiddenBlock.findNear(level(), blockPosition(), HOME_RANGE);
                }
                // 600 ticks is 30 seconds. If the current spot is unsuitable, startMidden returns
                // null and the rat tries again 20 checks later.
                if (home == null && carryTicks > 600) {
                    home = startMidden();
                }
                return home != null;
            }
            // Without loot, the rat heads home only when more than 16 blocks away (256 squared).
            // At 20 blocks it returns; at 10 it stays put.
            return home != null && home.distSqr(blockPosition()) > 16.0 * 16.0;
        }

        @Override
        public void start() {
            // Walks to the centre of the home block at speed 1.1. canUse has already ensured home
            // is not null.
            getNavigation().moveTo(home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5, 1.1);
        }

        @Override
        public boolean canContinueToUse() {
            return home != null && !getNavigation().isDone();
        }

        @Override
        public void tick() {
            // A local copy of the field, so the rest of tick works with one value.
            BlockPos home = Packrat.this.home;
            if (home == null) {
                return;
            }
            // Delivers within 2 blocks of the block's bottom centre (4 squared), and only if the
            // block entity there is a midden.
            if (isCarrying() && position().distanceToSqr(Vec3.atBottomCenterOf(home)) < 4.0
                    && level().getBlockEntity(home) instanceof PackratMiddenBlockEntity midden) {
                ItemStack held = getItemBySlot(EquipmentSlot.MAINHAND);
                // If add returns false, the item stays in hand and the rat tries again on the next
                // tick while in range. On success, stopping navigation ends the goal.
                if (midden.add(held)) {
                    setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    level().playSound(null, home, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.NEUTRAL, 0.6f, 1.4f);
                    getNavigation().stop();
                }
            }
        }

        /** Legt een nieuw midden op de eigen plek: lucht in een grotlaag met vaste grond eronder. */
        private @Nullable BlockPos startMidden() {
            Level level = level();
            BlockPos at = blockPosition();
            // Requires a cave layer at this spot, air in the rat's own block, and a sturdy upward
            // face on the block below.
            if (CaveLayer.at(level, at) == null || !level.getBlockState(at).isAir()
                    || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
                return null;
            }
            // Alleen als hij tegen iets aan-is (nis/holte, geen open vloer midden in de lucht).
            int walls = 0;
            // Counts horizontal neighbours whose face toward the rat is sturdy. Two is enough, for
            // example a corridor or a corner; an open floor with 0 or 1 walls is refused.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                walls += level.getBlockState(at.relative(d)).isFaceSturdy(level, at.relative(d), d.getOpposite()) ? 1 : 0;
            }
            if (walls < 2) {
                return null;
            }
            BlockState state = ModR12uWarrens.PACKRAT_MIDDEN.get().defaultBlockState();
            // Flag 3 sends a block update and syncs the change to clients. The returned position
            // becomes home.
            level.setBlock(at, state, 3);
            return at;
        }
    }

    // ── gedrag & geluid ──────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // A null home is written as an optional value, so reading it back with no entry gives
        // null.
        output.storeNullable("home", BlockPos.CODEC, home);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        home = input.read("home", BlockPos.CODEC).orElse(null);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected @Nullable SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // 1.3 times the inherited voice pitch.
        return super.getVoicePitch() * 1.3f; // stemmetje als een muis
    }

    @Override
    public int getAmbientSoundInterval() {
        // Overrides the base interval between ambient sounds with 160 ticks.
        return 160;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false; // ratten kweken niet
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Returns no offspring. Because isFood and canFallInLove both return false, feeding cannot
        // start breeding.
        return null;
    }

    @Override
    public boolean canFallInLove() {
        return false;
    }

    /** Sterft hij met buit in zijn pootjes, dan valt die. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // Any item still in the main hand is spawned at the rat's location, and the slot is then
        // emptied.
        ItemStack held = getItemBySlot(EquipmentSlot.MAINHAND);
        if (!held.isEmpty()) {
            spawnAtLocation(level, held);
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }
}
