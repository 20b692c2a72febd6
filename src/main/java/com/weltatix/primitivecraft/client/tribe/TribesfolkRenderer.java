/*
 * Draws villagers, zombie villagers, wandering traders, witches and four illager kinds with one
 * shared tribesfolk model, by filling a TribesfolkRenderState for each entity. extractRenderState
 * runs the inherited and armed-entity extraction, swaps mapped hand items for primitive gear
 * models, resets the tribe-specific fields and then calls the subclass hook extractTribe, which
 * sets skin, overlays, gesture and flags. The layers added in the constructor then read that
 * state: Overlays draws the collected overlay textures, and the head and hand layers draw what is
 * left in headItem and the hand item states. Rival also adds a gear layer and turns the illager
 * arm pose and crossbow use into gestures and atlatl fields.
 */
package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModTribe;
import com.weltatix.primitivecraft.tribe.TribeLand;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Illusioner;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Renders villagers, zombie villagers, wandering traders, illagers and witches as tribesfolk.
 *
 * Some held items are drawn as primitive gear instead (see {@link #HELD_AS}); the swap in
 * {@link #extractRenderState} is purely visual, the entity's actual items are untouched.
 */
public abstract class TribesfolkRenderer<T extends Mob>
        extends AgeableMobRenderer<T, TribesfolkRenderState, TribesfolkModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("tribesfolk"), "main");
    public static final ModelLayerLocation CHILD_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("tribesfolk_child"), "main");

    /**
     * Held items → the primitive gear drawn in their place. The entity still holds the
     * original item — only what we draw changes.
     */
    private static final Map<Item, Identifier> HELD_AS = Map.of(
            Items.CROSSBOW, PrimitiveCraft.id("atlatl"),
            Items.IRON_AXE, PrimitiveCraft.id("volcanic_glass_axe"),
            Items.BOW, PrimitiveCraft.id("sling"),
            Items.IRON_SWORD, PrimitiveCraft.id("volcanic_glass_knife"));

    /**
     * Every subclass goes through this constructor, so all tribesfolk share the same models and
     * layers, added in this order: overlays first, then head item, then held items.
     */
    protected TribesfolkRenderer(EntityRendererProvider.Context context) {
        // AgeableMobRenderer uses the first model for adults and the second for babies; 0.5F is
        // the base shadow radius.
        super(context,
                new TribesfolkModel(context.bakeLayer(LAYER)),
                new TribesfolkModel(context.bakeLayer(CHILD_LAYER)),
                0.5F);
        addLayer(new Overlays(this));
        addLayer(new CustomHeadLayer<>(
                this, context.getModelSet(), context.getPlayerSkinRenderCache()));
        addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public TribesfolkRenderState createRenderState() {
        return new TribesfolkRenderState();
    }

    @Override
    public Identifier getTextureLocation(TribesfolkRenderState state) {
        return state.skin;
    }

    @Override
    protected void scale(TribesfolkRenderState state, PoseStack pose) {
        pose.scale(state.modelScale, state.modelScale, state.modelScale);
    }

    @Override
    protected float getShadowRadius(TribesfolkRenderState state) {
        // Babies cast half the shadow
        float shadow = super.getShadowRadius(state);
        // If super returns 0.5, a baby gets 0.25.
        return state.isBaby ? shadow * 0.5F : shadow;
    }

    @Override
    protected boolean isShaking(TribesfolkRenderState state) {
        // Also shake while a fevered villager is converting
        return super.isShaking(state) || state.converting;
    }

    @Override
    public void extractRenderState(T entity, TribesfolkRenderState state, float partialTick) {
        // The base extraction must run first: the armed extraction after it fills the hand item
        // states that the loop below overwrites for mapped items.
        super.extractRenderState(entity, state, partialTick);
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, itemModelResolver, partialTick);
        // draw mapped held items as their primitive counterparts
        for (HumanoidArm arm : HumanoidArm.values()) {
            // The lookup uses only the held Item, so every stack of a mapped item gets the same
            // replacement; an empty hand or unmapped item gives null and keeps the model the armed
            // extraction built.
            Identifier primitive = HELD_AS.get(entity.getItemHeldByArm(arm).getItem());
            if (primitive != null) {
                // A fresh stack of the gear item is made only for drawing; the entity's own stack
                // is not touched.
                ItemStack as = new ItemStack(BuiltInRegistries.ITEM.getValue(primitive));
                // Writes into the state of the same arm with the matching third-person context, so
                // a crossbow in the left hand becomes an atlatl drawn in the left hand.
                itemModelResolver.updateForLiving(
                        arm == HumanoidArm.RIGHT ? state.rightHandItemState : state.leftHandItemState,
                        as,
                        arm == HumanoidArm.RIGHT ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                                : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                        entity);
            }
        }

        // The overlay list belongs to the state and is refilled here; without clearing, any
        // entries already in it would be drawn again alongside the new ones.
        state.overlays.clear();
        state.riding = entity.isPassenger();
        state.aggressive = entity.isAggressive();
        // Reset the tribe-specific fields; extractTribe sets what applies
        state.swing = entity.getAttackAnim(partialTick);
        // Defaults to holding out whatever is in the main hand, or idle when it is empty;
        // extractTribe may replace this, as Fevered does with REACH.
        state.gesture = entity.getMainHandItem().isEmpty()
                ? TribesfolkRenderState.Gesture.IDLE : TribesfolkRenderState.Gesture.HOLD_OUT;
        // These fields are set only by some subclasses, so they are reset here for all; otherwise
        // a value already in the state would carry over to a renderer that never sets it.
        state.unhappy = false;
        state.converting = false;
        state.gear = null;
        state.standard = false;
        state.atlatl = false;
        state.dartLoaded = false;
        state.atlatlDraw = 0.0F;
        // Called last, so whatever the subclass sets wins over the defaults above.
        extractTribe(entity, state, partialTick);
    }

    /** Each tribe's own addition to the state. Runs after the reset above. */
    protected abstract void extractTribe(T entity, TribesfolkRenderState state, float partialTick);

    /**
     * Skin from the villager's type and a face picked by its UUID, plus profession and level
     * overlays where there are any.
     */
    static void dressVillager(VillagerData data, UUID id, TribesfolkRenderState state) {
        state.skin = TribeTextures.base(TribeTextures.dress(data.type()), TribeTextures.face(id));
        // Profession is added before level, so level gets the higher order number in Overlays;
        // either one is skipped when TribeTextures returns null for it.
        Identifier profession = TribeTextures.profession(data.profession());
        if (profession != null) {
            state.overlays.add(profession);
        }
        Identifier level = TribeTextures.level(data);
        if (level != null) {
            state.overlays.add(level);
        }
    }

    /** Hides the items in both hands. */
    static void clearHands(TribesfolkRenderState state) {
        // With both item states cleared, ItemInHandLayer has nothing to draw; callers run this
        // after the HELD_AS swap, so it hides swapped gear as well.
        state.rightHandItemState.clear();
        state.leftHandItemState.clear();
    }

    /** Draws each overlay texture on the parent model, in list order. */
    static class Overlays extends RenderLayer<TribesfolkRenderState, TribesfolkModel> {

        Overlays(RenderLayerParent<TribesfolkRenderState, TribesfolkModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int packed,
                           TribesfolkRenderState state, float yRot, float xRot) {
            for (int i = 0; i < state.overlays.size(); i++) {
                // Index i goes in as order i + 1, so the first overlay gets 1 and each later one
                // the next number; -1 as the colour is opaque white, leaving the textures
                // untinted.
                coloredCutoutModelCopyLayerRender(getParentModel(), state.overlays.get(i), pose,
                        collector, packed, state, -1, i + 1);
            }
        }
    }

    /** Ordinary villagers. */
    public static class Tribesperson extends TribesfolkRenderer<Villager> {

        public Tribesperson(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        protected void extractTribe(Villager villager, TribesfolkRenderState state, float partialTick) {
            dressVillager(villager.getVillagerData(), villager.getUUID(), state);
            // Unhappy only while the counter is above zero; otherwise the reset value false stays.
            state.unhappy = villager.getUnhappyCounter() > 0;
        }
    }

    /** Zombie villagers: the villager's dress with a fever overlay, reaching out. */
    public static class Fevered extends TribesfolkRenderer<ZombieVillager> {

        public Fevered(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        protected void extractTribe(ZombieVillager zombie, TribesfolkRenderState state, float partialTick) {
            dressVillager(zombie.getVillagerData(), zombie.getUUID(), state);
            // Added after dressVillager, so the fever overlay is last in the list and gets the
            // highest order number.
            state.overlays.add(TribeTextures.of("fever"));
            state.converting = zombie.isConverting();
            // Always REACH, replacing the HOLD_OUT or IDLE default whatever the zombie holds.
            state.gesture = TribesfolkRenderState.Gesture.REACH;
        }
    }

    /** Wandering traders; drinking while using an item. */
    public static class Trader extends TribesfolkRenderer<WanderingTrader> {

        public Trader(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        protected void extractTribe(WanderingTrader trader, TribesfolkRenderState state, float partialTick) {
            state.skin = TribeTextures.of("wandering_trader");
            state.unhappy = trader.getUnhappyCounter() > 0;
            // When no item is in use, the gesture stays the default set before extractTribe.
            if (trader.isUsingItem()) {
                state.gesture = TribesfolkRenderState.Gesture.DRINK;
            }
        }
    }

    /** Witches; drinking while drinking a potion. */
    public static class HerbWoman extends TribesfolkRenderer<Witch> {

        public HerbWoman(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        protected void extractTribe(Witch witch, TribesfolkRenderState state, float partialTick) {
            state.skin = TribeTextures.of("herb_woman");
            if (witch.isDrinkingPotion()) {
                state.gesture = TribesfolkRenderState.Gesture.DRINK;
            }
        }
    }

    /**
     * The rival roles: one body, skin and gear chosen by the rival band ({@code STEPPE} when
     * none is set), gesture taken from the illager's arm pose.
     */
    public static class Rival<T extends AbstractIllager> extends TribesfolkRenderer<T> {

        /**
         * Role name passed with the band to TribeTextures.rival to pick the skin; in this class it
         * is used for nothing else.
         */
        private final String role;

        public Rival(EntityRendererProvider.Context context, String role) {
            super(context);
            this.role = role;
            // Only rivals get this gear layer, added after the shared layers from the base
            // constructor.
            this.addLayer(new TribeGearModel.Layer(this, context.getModelSet()));
        }

        @Override
        protected void extractTribe(T rival, TribesfolkRenderState state, float partialTick) {
            // An illager with no rival band attached is drawn as STEPPE.
            TribeLand band = rival.getExistingDataOrNull(ModTribe.RIVAL_BAND);
            if (band == null) {
                band = TribeLand.STEPPE;
            }
            state.skin = TribeTextures.rival(band, role);
            state.gear = TribeTextures.gear(band);
            // A banner on the head is drawn as a standard instead of a head item
            if (rival.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof BannerItem) {
                // Clearing headItem keeps CustomHeadLayer from drawing the banner; the standard
                // flag is set in its place.
                state.headItem.clear();
                state.standard = true;
            }
            AbstractIllager.IllagerArmPose pose = rival.getArmPose();
            // chargeDuration is nonzero only during CROSSBOW_CHARGE; elsewhere it is 0.
            state.ticksUsing = rival.getTicksUsingItem(partialTick);
            state.chargeDuration = pose == AbstractIllager.IllagerArmPose.CROSSBOW_CHARGE
                    ? CrossbowItem.getChargeDuration(rival.getUseItem(), rival) : 0;
            // The switch covers every arm pose, so each pose maps to one gesture; an attacker with
            // an empty main hand reaches rather than swinging.
            state.gesture = switch (pose) {
                case ATTACKING -> rival.getMainHandItem().isEmpty()
                        ? TribesfolkRenderState.Gesture.REACH
                        : TribesfolkRenderState.Gesture.ATTACK_ARMED;
                case SPELLCASTING -> TribesfolkRenderState.Gesture.SPELL;
                case BOW_AND_ARROW -> TribesfolkRenderState.Gesture.BOW;
                case CROSSBOW_HOLD -> TribesfolkRenderState.Gesture.CROSSBOW_HOLD;
                case CROSSBOW_CHARGE -> TribesfolkRenderState.Gesture.CROSSBOW_CHARGE;
                case CELEBRATING -> TribesfolkRenderState.Gesture.CELEBRATE;
                case CROSSED, NEUTRAL -> TribesfolkRenderState.Gesture.IDLE;
            };
            // vindicators show their weapon only when aggressive
            if (rival instanceof Vindicator && !rival.isAggressive()) {
                // Only a non-aggressive vindicator is cleared; an aggressive one keeps its hand
                // items drawn.
                clearHands(state);
            }
            // casters never show held items
            if (rival instanceof Evoker || rival instanceof Illusioner) {
                clearHands(state);
            }
            // Only the main hand is checked, so a crossbow held only in the off hand does not
            // switch to atlatl drawing.
            ItemStack crossbow = rival.getMainHandItem().getItem() instanceof CrossbowItem
                    ? rival.getMainHandItem()
                    : ItemStack.EMPTY;
            if (!crossbow.isEmpty()) {
                // The hand item states are emptied even though HELD_AS already mapped the
                // crossbow, and the atlatl flag is set instead.
                clearHands(state);
                state.atlatl = true;
                boolean load = pose == AbstractIllager.IllagerArmPose.CROSSBOW_CHARGE;
                // A dart shows while loading, once the crossbow is charged, or while carried; an
                // aggressive rival with an uncharged crossbow that is not charging shows none.
                state.dartLoaded = load || CrossbowItem.isCharged(crossbow) || !rival.isAggressive();
                // a crossbow is drawn as an atlatl: loading (following the charge), aiming or carried
                if (load) {
                    state.gesture = TribesfolkRenderState.Gesture.ATLATL_LOAD;
                    // The draw follows the charge as a fraction clamped to 1, so 30 ticks into a
                    // 25-tick charge still gives 1; a zero duration gives 1 without dividing.
                    state.atlatlDraw = state.chargeDuration > 0
                            ? Math.min(1.0F, state.ticksUsing / state.chargeDuration) : 1.0F;
                } else if (rival.isAggressive()) {
                    // Not loading and aggressive means aiming, whether or not a dart is loaded.
                    state.gesture = TribesfolkRenderState.Gesture.ATLATL_AIM;
                } else {
                    state.gesture = TribesfolkRenderState.Gesture.ATLATL_CARRY;
                }
            }
        }

        /**
         * Each factory fixes the illager type and the role string used for its skin.
         */
        public static Rival<Vindicator> axeWarrior(EntityRendererProvider.Context c) {
            return new Rival<>(c, "axe_warrior");
        }

        public static Rival<Pillager> dartThrower(EntityRendererProvider.Context c) {
            return new Rival<>(c, "dart_thrower");
        }

        public static Rival<Evoker> shaman(EntityRendererProvider.Context c) {
            return new Rival<>(c, "rival_shaman");
        }

        public static Rival<Illusioner> trickster(EntityRendererProvider.Context c) {
            return new Rival<>(c, "trickster");
        }
    }
}
