// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A player: inventory (hands are its selected and offhand slots), abilities, food, cooldowns. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    private final GameProfile gameProfile;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.name());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    /**
     * Reads the instabuild ability flag in this stub, while the game decides isCreative from the
     * player's game mode.
     */
    public boolean isCreative() {
        return this.abilities.instabuild;
    }

    /**
     * Always false in this stub, so the spectator checks in aiStep, canInteractWithLevel and
     * projectile hit tests never exclude a player; the game follows the spectator game mode.
     */
    @Override
    public boolean isSpectator() {
        return false;
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        this.cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** After moving, touches the entities next to it (picking up items and arrows). */
    @Override
    public void aiStep() {
        super.aiStep();
        if (this.getHealth() > 0.0F && !this.isSpectator() && this.level() != null) {
            for (Entity e : this.level().getEntities(this, this.getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                e.playerTouch(this);
            }
        }
    }

    /** A melee hit: the attack damage attribute, the attack knockback attribute's push, then the held item's hit hooks. */
    public void attack(Entity target) {
        // Only a flat hit in this stub; the game also scales the damage by the attack cooldown and
        // adds criticals, sweeping and enchantment damage.
        if (!(this.level() instanceof ServerLevel level) || !target.isAttackable()) {
            return;
        }
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = this.getMainHandItem();
        if (target.hurtServer(level, this.damageSources().playerAttack(this), damage) && target instanceof LivingEntity living) {
            float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F) {
                living.knockback(knockback * 0.5F, Math.sin(this.getYRot() * (Math.PI / 180.0)), -Math.cos(this.getYRot() * (Math.PI / 180.0)));
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            weapon.hurtEnemy(living, this);
            weapon.postHurtEnemy(living, this);
            this.setLastHurtMob(target);
        }
        this.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    public boolean hasInfiniteMaterials() {
        return this.isCreative();
    }

    public void onUpdateAbilities() {
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelectedItem();
            case OFFHAND -> this.inventory.getItem(40);
            case FEET -> this.inventory.getItem(36);
            case LEGS -> this.inventory.getItem(37);
            case CHEST -> this.inventory.getItem(38);
            case HEAD -> this.inventory.getItem(39);
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.setItem(this.inventory.getSelectedSlot(), stack);
            case OFFHAND -> this.inventory.setItem(40, stack);
            case FEET -> this.inventory.setItem(36, stack);
            case LEGS -> this.inventory.setItem(37, stack);
            case CHEST -> this.inventory.setItem(38, stack);
            case HEAD -> this.inventory.setItem(39, stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    /** Each worn piece that wears when its wearer is hurt loses a quarter of the hit, at least 1, and breaks when used up. */
    @Override
    protected void hurtArmor(DamageSource source, float damage) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack stack = this.getItemBySlot(slot);
            Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
            if (damage > 0.0F && equippable != null && equippable.damageOnHurt()) {
                stack.hurtAndBreak((int) Math.max(1.0F, damage / 4.0F), this, slot);
            }
        }
    }

    /**
     * The randomly flag is ignored here, so the item always leaves straight along the look
     * direction, while the game throws it in a random direction when the flag is set.
     */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = this.getLookAngle().scale(0.3);
        item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        this.level().addFreshEntity(item);
        return item;
    }

    /** The ammunition for a weapon: the first stack (offhand, then inventory) the weapon accepts; creative players get an arrow. */
    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem bow)) {
            return ItemStack.EMPTY;
        }
        java.util.function.Predicate<ItemStack> ammo = bow.getSupportedHeldProjectiles();
        if (ammo.test(this.getOffhandItem())) {
            return this.getOffhandItem();
        }
        ammo = bow.getAllSupportedProjectiles();
        for (int i = 0; i < this.inventory.getContainerSize(); i++) {
            ItemStack s = this.inventory.getItem(i);
            if (ammo.test(s)) {
                return s;
            }
        }
        return this.hasInfiniteMaterials() ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
    }

    public boolean isSecondaryUseActive() {
        return this.isShiftKeyDown();
    }

    /**
     * A fixed 4.5 in this stub, whereas the game reads the block interaction range attribute, so
     * changes to that attribute have no effect here.
     */
    public double blockInteractionRange() {
        return 4.5;
    }

    public boolean canInteractWithLevel() {
        return !this.isSpectator();
    }

    /**
     * Only launches the player along its look at damage / 8 per tick (damage 8 gives speed 1); the
     * game also starts a timed spin attack holding the ticks, damage and item, which this stub
     * ignores.
     */
    public void startAutoSpinAttack(int ticks, float damage, ItemStack item) {
        this.setDeltaMovement(this.getLookAngle().scale(damage / 8.0));
    }

    public void awardStat(Stat<?> stat) {
    }

    public void awardStat(Identifier stat) {
    }

    /** Messages to the player are printed (there is no screen). */
    public void sendOverlayMessage(Component message) {
        System.out.println("[" + this.getName().getString() + " overlay] " + message.getString());
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[" + this.getName().getString() + "] " + message.getString());
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    /** A player the game mode makes invulnerable (creative, spectator) is nobody's enemy. */
    @Override
    public boolean canBeSeenAsEnemy() {
        return !this.abilities.invulnerable && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean isPushable() {
        return !this.abilities.flying && super.isPushable();
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public String toString() {
        return "Player[" + this.getName().getString() + "]";
    }
}
