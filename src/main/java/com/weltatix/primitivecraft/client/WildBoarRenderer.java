/*
 * Renders a herd animal with separate adult and young models and three textures. The constructor
 * bakes two layers into two model instances and gives the base renderer a shadow radius of 0.6.
 * Each frame, extractRenderState fills a State: the base fields, shared gait values via readGait,
 * and boar-specific flags and attack amounts sampled at the partial tick. getTextureLocation then
 * picks the texture from the filled State.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.WildBoarModel;
import com.weltatix.primitivecraft.entity.herd.WildBoar;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Renders wild boars with separate tusker, sow and piglet textures.
 */
public class WildBoarRenderer
        extends AgeableMobRenderer<WildBoar, WildBoarRenderer.State, WildBoarModel> {

    /**
     * Baked into the adult model.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wild_boar"), "main");
    /**
     * Baked into the separate model the base class uses for babies.
     */
    public static final ModelLayerLocation PIGLET_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wild_boar_piglet"), "main");
    private static final Identifier TUSKER = PrimitiveCraft.id(
            "textures/entity/wild_boar/wild_boar_tusker.png");
    private static final Identifier SOW = PrimitiveCraft.id(
            "textures/entity/wild_boar/wild_boar_sow.png");
    private static final Identifier PIGLET = PrimitiveCraft.id(
            "textures/entity/wild_boar/wild_boar_piglet.png");

    /** Shared gait amounts plus boar-specific animation amounts. */
    public static class State extends HerdRenderState {
        /**
         * Set from isTusker, and used only to choose between the tusker and sow textures.
         */
        public boolean tusker;
        public boolean saddled;
        public float charge;
        public float gore;
        public float root;
    }

    /** Uses a separate baked model for piglets. */
    public WildBoarRenderer(EntityRendererProvider.Context context) {
        super(context, new WildBoarModel(context.bakeLayer(LAYER)),
                new WildBoarModel(context.bakeLayer(PIGLET_LAYER)), 0.6f);
    }

    /** Creates the boar render state. */
    @Override
    public State createRenderState() {
        return new State();
    }

    /** Selects the piglet texture before the adult tusker or sow texture. */
    @Override
    public Identifier getTextureLocation(State state) {
        // A baby always gets PIGLET, even if tusker is set. Otherwise, a tusker gets TUSKER and
        // any other adult gets SOW.
        return state.isBaby ? PIGLET : state.tusker ? TUSKER : SOW;
    }

    /** Copies gait and attack animation inputs for this frame. */
    @Override
    public void extractRenderState(
            WildBoar entity, State state, float delta) {
        // Runs first so base fields such as isBaby are filled before getTextureLocation reads
        // them.
        super.extractRenderState(entity, state, delta);
        state.readGait(entity, delta);
        state.tusker = entity.isTusker();
        // True when the saddle slot holds any non-empty stack.
        state.saddled = !entity.getItemBySlot(EquipmentSlot.SADDLE).isEmpty();
        // The three attack amounts are sampled at the same delta, so they stay in step with the
        // gait values from readGait.
        state.charge = entity.getChargeAnim(delta);
        state.gore = entity.getGoreAnim(delta);
        state.root = entity.getRootAnim(delta);
    }
}
