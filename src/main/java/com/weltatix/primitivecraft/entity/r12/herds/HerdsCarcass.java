/*
 * The body falls under its own simple physics and syncs its scale, tusk flag and meat count to
 * clients, while the loot list is a plain field that is saved with the entity but not synced.
 * setup fills the body from a dead animal, and scaleFor and defaultLoot can supply its size and
 * fallback drops. Eaters call bite, which takes one meat and one food item, while a player's click
 * or hit calls butcher, which hands over all loot. Both paths end in pickedClean, which records
 * when the body emptied. tick then discards the body after the configured lifetime, or a quarter
 * of that lifetime after it was emptied.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A herd animal's body, sized to the animal and holding its loot in the entity's saved data.
 * Eaters take bites of the meat; a player right-clicking or hitting it collects the loot. Once
 * picked clean it lingers for a quarter of its lifetime before disappearing.
 */
public class HerdsCarcass extends Entity {

    /**
     * Synced so that clients size the body through getDimensions.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(HerdsCarcass.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_TUSKS =
            SynchedEntityData.defineId(HerdsCarcass.class, EntityDataSerializers.BOOLEAN);
    /**
     * Bites left. It is kept apart from the loot stacks: bites continue after the food stacks run
     * out, and when this reaches zero pickedClean strips any food that remains.
     */
    private static final EntityDataAccessor<Integer> DATA_MEAT =
            SynchedEntityData.defineId(HerdsCarcass.class, EntityDataSerializers.INT);

    private final List<ItemStack> loot = new ArrayList<>();
    private int age;
    /**
     * Age at which the body was first picked clean, or -1 before that. The clean-body timer in
     * tick counts from it.
     */
    private int cleanAge = -1;

    public HerdsCarcass(EntityType<? extends HerdsCarcass> type, Level level) {
        super(type, level);
    }

    /** Dresses the body from the dead animal: size, mammoth flag and the kill's loot. */
    public void setup(float scale, boolean tusks, List<ItemStack> drops) {
        // The clamp bounds both the hitbox and the meat bonus below, whatever the animal's size.
        entityData.set(DATA_SCALE, Mth.clamp(scale, 0.5F, 2.4F));
        entityData.set(DATA_TUSKS, tusks);
        loot.clear();
        // Empty stacks are skipped and the rest are copied, so later shrinking never touches the
        // caller's list.
        for (ItemStack s : drops) if (!s.isEmpty()) loot.add(s.copy());
        int food = 0;
        for (ItemStack s : loot) if (s.has(DataComponents.FOOD)) food += s.getCount();
        // Food items plus twice the scale, bounded to 2..12. For example, scale 1.2 with 5 food
        // items gives 5 + round(2.4) = 7, and scale 0.5 with no food gives 1, raised to 2.
        entityData.set(DATA_MEAT, Math.max(2, Math.min(12, food + Math.round(2 * scale))));
        // Recomputes the hitbox for the new scale on the server; clients follow through
        // onSyncedDataUpdated.
        refreshDimensions();
    }

    /** The animal's own size reduced to a carcass scale. */
    public static float scaleFor(LivingEntity animal) {
        // Averages width relative to 0.9 and height relative to 1.4. An animal 0.9 wide and 1.4
        // tall maps to 1.0, and one 1.8 wide and 2.8 tall maps to 2.0.
        return 0.5F * (animal.getBbWidth() / 0.9F + animal.getBbHeight() / 1.4F);
    }

    /** Fallback loot of meat, bones and hide, sized by the carcass scale. */
    public static List<ItemStack> defaultLoot(float scale, boolean tusks, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        // nextInt(3) yields 0..2, so the multiplier is 2..4. For example, scale 1.5 with a roll of
        // 2 gives round(6.0) = 6 meat, never below 1 and capped at one stack of 64.
        int meat = Math.max(1, Math.round(scale * (2 + random.nextInt(3))));
        out.add(new ItemStack(tusks ? (ItemLike) ModItems.RAW_MAMMOTH_MEAT.get()
                : (ItemLike) ModBeasts.RAW_GAME_MEAT.get(), Math.min(64, meat)));
        // Always at least one bone, plus up to round(2 * scale) more.
        out.add(new ItemStack(Items.BONE, 1 + Math.round(scale * random.nextInt(3))));
        // A roll of 0 gives no hide, and the stack is then left out rather than added empty.
        int hide = Math.round(scale * random.nextInt(3));
        if (hide > 0) out.add(new ItemStack(Items.LEATHER, hide));
        return out;
    }

    public float scale() {
        return entityData.get(DATA_SCALE);
    }

    public boolean tusks() {
        return entityData.get(DATA_TUSKS);
    }

    public int meat() {
        return entityData.get(DATA_MEAT);
    }

    public boolean hasMeat() {
        return meat() > 0;
    }

    public List<ItemStack> loot() {
        // An unmodifiable copy of the list, though the ItemStacks in it are the live ones.
        return List.copyOf(loot);
    }

    /** Takes one morsel of meat off the body. Returns whether there was meat. */
    public boolean bite(LivingEntity eater) {
        // On the client, or once meat is gone, nothing changes and false is returned.
        if (!(level() instanceof ServerLevel level) || !hasMeat()) return false;
        int left = meat() - 1;
        entityData.set(DATA_MEAT, left);
        // Only the first food stack in loot order loses an item; if no food stack remains, the
        // bite lowers only the meat count.
        for (ItemStack s : loot) {
            if (s.has(DataComponents.FOOD)) {
                s.shrink(1);
                break;
            }
        }
        // A stack shrunk to zero stays in the list as empty until it is removed here.
        loot.removeIf(ItemStack::isEmpty);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.BEEF),
                getX(), getY() + 0.4 * scale(), getZ(), 6, 0.3 * scale(), 0.2, 0.3 * scale(), 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EAT.value(), SoundSource.NEUTRAL,
                0.6F, 0.8F + 0.2F * random.nextFloat());
        // The last bite empties the body and starts its shorter removal timer.
        if (left <= 0) pickedClean();
        return true;
    }

    private void pickedClean() {
        entityData.set(DATA_MEAT, 0);
        // Bones and any other non-food, non-leather loot stay available to collect after eaters
        // finish.
        loot.removeIf(s -> s.has(DataComponents.FOOD) || s.is(Items.LEATHER));
        // Only the first emptying is recorded, so later bites or butchering don't push back
        // removal.
        if (cleanAge < 0) cleanAge = age;
    }

    /** Hands all loot to the player, dropping what does not fit, and leaves the body picked clean. */
    private void butcher(ServerLevel level, Player player) {
        for (ItemStack s : loot) {
            ItemStack drop = s.copy();
            // Each stack is added as a copy. Anything the inventory refuses is spawned half a
            // block above the body.
            if (!player.getInventory().add(drop)) {
                spawnAtLocation(level, drop, new Vec3(0, 0.5, 0));
            }
        }
        loot.clear();
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.BONE_BLOCK_BREAK, SoundSource.PLAYERS,
                0.8F, 0.9F);
        // After this the loot is empty, so a further right-click passes and a further hit removes
        // the body.
        pickedClean();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        // Loot lives only on the server, so the client returns SUCCESS without checking it.
        if (!(level() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        if (loot.isEmpty()) return InteractionResult.PASS;
        butcher(level, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Damage from anything but a player is refused with false, and an already-removed body
        // ignores further hits.
        if (!(source.getEntity() instanceof Player player) || isRemoved()) return false;
        if (!loot.isEmpty()) {
            butcher(level, player);
        } else {
            // Nothing left to collect: a hit yields one bone and removes the body.
            spawnAtLocation(level, new ItemStack(Items.BONE));
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BONE_BLOCK_BREAK, SoundSource.PLAYERS,
                    0.8F, 1.1F);
            discard();
        }
        return true;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public void tick() {
        // Gravity of 0.04 comes from getDefaultGravity. Drag then keeps 60% of horizontal and 98%
        // of vertical speed each tick, and on the ground vertical speed drops to zero and
        // horizontal speed halves again.
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().multiply(0.6, 0.98, 0.6));
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.5, 0, 0.5));

        // Age and removal run only on the server.
        if (!level().isClientSide()) {
            age++;
            // Minutes are converted at 1200 ticks each. For example, 10 minutes gives life 12000,
            // and a body picked clean at age 3000 is discarded at age 6001, the first tick more
            // than 3000 past cleanAge.
            int life = HerdsConfig.num(HerdsConfig.CARCASS_MINUTES) * 1200;
            if (age > life || (cleanAge >= 0 && age - cleanAge > life / 4)) discard();
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The entity type's base size scaled by the synced value, from 0.5 to 2.4 after setup's
        // clamp.
        return getType().getDimensions().scale(scale());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients resize when a new scale arrives; other synced keys need no resize.
        if (DATA_SCALE.equals(key)) refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        entityData.define(DATA_SCALE, 1.0F);
        entityData.define(DATA_TUSKS, false);
        // These defaults match the fallbacks used when reading saved data.
        entityData.define(DATA_MEAT, 6);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Scale", scale());
        output.putBoolean("Tusks", tusks());
        output.putInt("Meat", meat());
        output.putInt("Age", age);
        // Saved so that a body already picked clean keeps its shorter timer across reloads.
        output.putInt("CleanAge", cleanAge);
        output.store("Loot", ItemStack.CODEC.listOf(), List.copyOf(loot));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        entityData.set(DATA_SCALE, input.getFloatOr("Scale", 1.0F));
        entityData.set(DATA_TUSKS, input.getBooleanOr("Tusks", false));
        entityData.set(DATA_MEAT, input.getIntOr("Meat", 6));
        age = input.getIntOr("Age", 0);
        cleanAge = input.getIntOr("CleanAge", -1);
        loot.clear();
        // Loaded stacks are copied into the list, which was cleared just before.
        input.read("Loot", ItemStack.CODEC.listOf()).ifPresent(list -> list.forEach(s -> loot.add(s.copy())));
        // Applies the loaded scale to the hitbox.
        refreshDimensions();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Render distance is left wholly to HerdsFarRender.
        return HerdsFarRender.shouldRender(this, distance);
    }
}
