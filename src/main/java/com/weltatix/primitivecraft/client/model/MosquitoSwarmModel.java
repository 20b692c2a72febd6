package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.MosquitoSwarmRenderer;
import com.weltatix.primitivecraft.entity.wild.MosquitoSwarm;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

public class MosquitoSwarmModel extends EntityModel<MosquitoSwarmRenderer.State> {
    private final ModelPart[] bugs = new ModelPart[MosquitoSwarmMesh.COUNT];
    private final ModelPart[] leftWings = new ModelPart[MosquitoSwarmMesh.COUNT];
    private final ModelPart[] rightWings = new ModelPart[MosquitoSwarmMesh.COUNT];

    public MosquitoSwarmModel(ModelPart root) {
        // Translucent rendering lets the wing and body textures carry alpha.
        super(root, RenderTypes::entityTranslucent);
        for (int i = 0; i < MosquitoSwarmMesh.COUNT; i++) {
            bugs[i] = root.getChild("m" + i);
            leftWings[i] = bugs[i].getChild("wing_left");
            rightWings[i] = bugs[i].getChild("wing_right");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(MosquitoSwarmMesh.create(), MosquitoSwarmMesh.TEXTURE_WIDTH, MosquitoSwarmMesh.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(MosquitoSwarmRenderer.State state) {
        super.setupAnim(state);

        // Cloud radius: grows when enveloping, shrinks during windup, swells with agitation and when hurt.
        float radius = (11.0F + 3.0F * state.envelop) * (1.0F - 0.5F * state.windup) * (1.0F + 0.15F * state.agitation) * (1.0F + 0.3F * state.hurt);

        // Enveloping stretches the cloud vertically and lowers it; agitation and windup speed up the orbits.
        float stretch = 1.05F + 0.3F * state.envelop;
        float fly = 1.0F + 0.8F * state.agitation + 0.6F * state.windup;
        float drop = 3.0F * state.envelop;
        float scatter = state.scatter;

        // Math.min stops the visible count from going past the 40 meshes the model holds.
        int shown = Math.min(MosquitoSwarmMesh.COUNT, MosquitoSwarm.visibleMosquitoes(state.health, scatter));
        // Per-entity time, offset by the swarm's seed so two swarms don't move in step.
        float t = state.ageInTicks + Math.floorMod(state.seed, 97) * 13.7F;

        for (int i = 0; i < MosquitoSwarmMesh.COUNT; i++) {
            ModelPart bug = bugs[i];
            // Visibility is set on every call, so a hidden mosquito becomes visible again once the
            // shown count rises.
            bug.visible = MosquitoSwarmMesh.RANK[i] < shown;
            if (!bug.visible) {
                continue;
            }

            // Orbit in the mosquito's own plane, widened by scatter.
            float theta = MosquitoSwarmMesh.PHASE[i] + MosquitoSwarmMesh.SPEED[i] * fly * t;
            float r = radius * MosquitoSwarmMesh.RADIUS[i] * (1.0F + 2.5F * scatter);
            float c = Mth.cos(theta);
            float s = Mth.sin(theta);

            float ux = MosquitoSwarmMesh.U_X[i], uy = MosquitoSwarmMesh.U_Y[i], uz = MosquitoSwarmMesh.U_Z[i];
            float vx = MosquitoSwarmMesh.V_X[i], vy = MosquitoSwarmMesh.V_Y[i], vz = MosquitoSwarmMesh.V_Z[i];

            float bob = MosquitoSwarmMesh.PHASE[i] * 2.0F + t * MosquitoSwarmMesh.BOB_FREQ[i];
            float px = r * (c * ux + s * vx) + 0.8F * Mth.sin(t * 1.9F + i * 1.3F);
            float py = r * (c * uy + s * vy) * stretch + MosquitoSwarmMesh.BOB[i] * Mth.sin(bob) + drop - 6.0F * MosquitoSwarmMesh.RADIUS[i] * scatter;
            float pz = r * (c * uz + s * vz) + 0.8F * Mth.cos(t * 1.7F + i * 2.1F);

            // Analytic tangent of the path, so the mosquito faces its flight direction.
            float w = MosquitoSwarmMesh.SPEED[i] * fly * r;
            float tx = w * (-s * ux + c * vx) + 1.52F * Mth.cos(t * 1.9F + i * 1.3F);
            float ty = w * (-s * uy + c * vy) * stretch + MosquitoSwarmMesh.BOB[i] * MosquitoSwarmMesh.BOB_FREQ[i] * Mth.cos(bob);
            float tz = w * (-s * uz + c * vz) - 1.36F * Mth.sin(t * 1.7F + i * 2.1F);
            // This is the length of the full tangent, so ty / horizontal is the sine of the climb
            // angle. The guard keeps a near-zero tangent from dividing by zero.
            float horizontal = Mth.sqrt(tx * tx + ty * ty + tz * tz);
            if (horizontal < 1.0e-4F) {
                horizontal = 1.0F;
            }

            // Position is added to the part's rest pose.
            bug.x += px;
            bug.y += py;
            bug.z += pz;
            // yRot and xRot are assigned, not added, so any rest rotation on the part is replaced.
            // Negating both components turns the model's front toward the direction of travel.
            bug.yRot = (float) Mth.atan2(-tx, -tz);
            // Pitch follows the climb, clamped, with a 0.35 rad nose-down bias.
            bug.xRot = Mth.clamp((float) Math.asin(Mth.clamp(ty / horizontal, -1.0F, 1.0F)), -0.6F, 0.6F) - 0.35F;

            // Scale is set every frame because the base reset puts it back to 1.
            bug.xScale = MosquitoSwarmMesh.SCALE;
            bug.yScale = MosquitoSwarmMesh.SCALE;
            bug.zScale = MosquitoSwarmMesh.SCALE;

            // Wings flap quickly with a per-mosquito phase, mirrored on the left side.
            float wing = 0.25F + 0.55F * Math.abs(Mth.sin(t * 11.0F + MosquitoSwarmMesh.WING_PHASE[i]));
            leftWings[i].zRot = -wing;
            rightWings[i].zRot = wing;
        }
    }
}
