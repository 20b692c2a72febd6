package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GreatTeratornModel;
import com.weltatix.primitivecraft.config.GreatTeratornConfig;
import com.weltatix.primitivecraft.entity.boss.GreatTeratorn;
import com.weltatix.primitivecraft.entity.boss.GreatTeratornAnimation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Arrays;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The Great Teratorn's renderer, drawn at {@link #MESH_SCALE}. Besides the body it builds a
 * ground shadow: every surface column beneath the beast that lies below it is emitted as a
 * one-block quad at its ground height, textured with the shadow mask, so the shadow follows
 * the terrain instead of sitting on a single plane.
 */
public class GreatTeratornRenderer
		extends MobRenderer<GreatTeratorn, GreatTeratornRenderState, GreatTeratornModel> {

	public static final ModelLayerLocation LAYER =
			new ModelLayerLocation(PrimitiveCraft.id("great_teratorn"), "main");

	private static final Identifier TEXTURE =
			PrimitiveCraft.id("textures/entity/great_teratorn/great_teratorn.png");
	private static final Identifier SHADOW_TEXTURE =
			PrimitiveCraft.id("textures/entity/great_teratorn/great_teratorn_shadow.png");
	private static final RenderType SHADOW = RenderTypes.entityShadow(SHADOW_TEXTURE);

	/** Uniform visual scale of the model. */
	public static final float MESH_SCALE = 2.0F;

	/** Edge length in blocks of the shadow mask at ground level; it grows slightly with altitude. */
	public static final float SHADOW_SPAN = 18.0F;
	/** Upper bound on shadow quads per frame. */
	public static final int MAX_PIECES = 784;

	public GreatTeratornRenderer(EntityRendererProvider.Context context) {
		// 2.6 is the vanilla round shadow radius, separate from the terrain shadow built here.
		super(context, new GreatTeratornModel(context.bakeLayer(LAYER)), 2.6F);
	}

	@Override
	public GreatTeratornRenderState createRenderState() {
		return new GreatTeratornRenderState();
	}

	@Override
	public Identifier getTextureLocation(GreatTeratornRenderState state) {
		return TEXTURE;
	}

	@Override
	public void extractRenderState(GreatTeratorn entity, GreatTeratornRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		GreatTeratornAnimation anim = entity.anim;
		// Channels 0 to 13 are copied; the state's ch array must hold at least 14 entries.
		for (int c = 0; c < 14; c++) state.ch[c] = anim.get(c, partialTicks);
		state.beat = Mth.lerp(partialTicks, anim.beatO, anim.beat);
		state.walkPhase = Mth.lerp(partialTicks, anim.walkPhaseO, anim.walkPhase);
		state.bank = Mth.lerp(partialTicks, anim.bankO, anim.bank);
		state.pitch = Mth.lerp(partialTicks, anim.pitchO, anim.pitch);
		// Hurt flash only while alive.
		state.hasRedOverlay = entity.hurtTime > 0 && !entity.isDeadOrDying();
		// Held at zero so the inherited death handling never tilts or fades the body, matching
		// setupRotations.
		state.deathTime = 0.0F;
		// Shadow fades in above ~1.5 blocks and out again as the beast climbs higher.
		float height = (float) anim.height;
		// First factor falls from 0.62 to 0 as height goes 0 to about 43 blocks; second ramps 0 to
		// 1 over heights 1.5 to 4.5. At height 10: 0.62 - 0.143 = 0.477, times 1, gives about
		// 0.48.
		float alpha = Mth.clamp(0.62F - height / 70.0F, 0.0F, 0.62F)
				* Mth.clamp((height - 1.5F) / 3.0F, 0.0F, 1.0F);
		state.shadowAlpha = GreatTeratornConfig.groundShadow() && !entity.isDeadOrDying() ? alpha : 0.0F;
		state.shadowDrop = height;
		state.pieceCount = 0;
		// Below this threshold no columns are scanned, so pieceCount stays 0 and submit draws
		// nothing.
		if (state.shadowAlpha > 0.01F) shadowPieces(entity, state, partialTicks);
	}

	/**
	 * Scans the columns around the beast's interpolated position and records one quad per
	 * column whose surface lies under the mask and not above the beast. Positions are stored
	 * relative to the entity in {@code state.pieces}.
	 */
	private void shadowPieces(GreatTeratorn entity, GreatTeratornRenderState state, float partialTicks) {
		Level level = entity.level();
		double ex = Mth.lerp(partialTicks, entity.xo, entity.getX());
		double ey = Mth.lerp(partialTicks, entity.yo, entity.getY());
		double ez = Mth.lerp(partialTicks, entity.zo, entity.getZ());
		// At drop 20 the span is 18 × 1.24 = 21.6 blocks.
		state.shadowSpan = SHADOW_SPAN * (1.0F + 0.012F * state.shadowDrop);
		state.shadowYaw = state.bodyRot;
		// 0.72 is just over half the diagonal ratio (about 0.707), so the square scan covers the
		// mask at any yaw. Span 18 gives r = 13, a 27 × 27 grid of 729 columns, under MAX_PIECES;
		// 784 is 28 × 28.
		int r = Mth.ceil(state.shadowSpan * 0.72F);
		int n = 0;
		// Stopping at MAX_PIECES keeps writes inside state.pieces, which needs room for MAX_PIECES
		// × 3 floats.
		for (int dx = -r; dx <= r && n < MAX_PIECES; dx++) {
			for (int dz = -r; dz <= r && n < MAX_PIECES; dz++) {
				int bx = Mth.floor(ex) + dx;
				int bz = Mth.floor(ez) + dz;
				// The column centre is tested against the mask, while the stored corner below is
				// the column's minimum x/z.
				double cx = bx + 0.5 - ex;
				double cz = bz + 0.5 - ez;
				float[] uv = uv(cx, cz, state.shadowYaw, state.shadowSpan);
				// Skip columns outside the mask's UV square, with a small margin.
				if (uv[0] < -0.03F || uv[0] > 1.03F || uv[1] < -0.03F || uv[1] > 1.03F) continue;
				// MOTION_BLOCKING gives the first free y above the top blocking block, so the quad
				// sits on the block's upper face.
				int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
				if (top > ey + 0.5) continue; // a roof over the beast (cave lid, awning)
				state.pieces[n * 3] = (float)(bx - ex);
				// Lifted 0.015 above the surface to avoid z-fighting with the block face.
				state.pieces[n * 3 + 1] = (float)(top - ey + 0.015);
				state.pieces[n * 3 + 2] = (float)(bz - ez);
				n++;
			}
		}
		state.pieceCount = n;
	}

	/** Maps an offset from the beast to the shadow mask's UV, in the beast's yaw frame. */
	private static float[] uv(double ox, double oz, float yawDeg, float span) {
		float yaw = yawDeg * Mth.DEG_TO_RAD;
		// fx, fz is the beast's forward vector for this yaw; lx, lz is its sideways axis. corner
		// repeats this mapping in float and must stay in step with it.
		double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
		double lx = fz, lz = -fx;
		float u = (float)((ox * lx + oz * lz) / span + 0.5);
		// Offsets ahead of the beast give smaller v; an offset of span/2 straight ahead lands on v
		// = 0.
		float v = (float)(0.5 - (ox * fx + oz * fz) / span);
		return new float[]{u, v};
	}

	@Override
	public void submit(GreatTeratornRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
			CameraRenderState camera) {
		super.submit(state, poseStack, collector, camera);
		if (state.shadowAlpha <= 0.01F || state.pieceCount <= 0) return;
		int color = ARGB.white(state.shadowAlpha);
		int count = state.pieceCount;
		// Copy the pieces: the geometry callback runs later and the state object is reused.
		float[] p = Arrays.copyOf(state.pieces, count * 3);
		float yaw = state.shadowYaw;
		float span = state.shadowSpan;
		collector.submitCustomGeometry(poseStack, SHADOW, (pose, buffer) -> {
			float y0 = yaw;
			for (int i = 0; i < count; i++) {
				float x = p[i * 3], y = p[i * 3 + 1], z = p[i * 3 + 2];
				// Corners run (x,z), (x,z+1), (x+1,z+1), (x+1,z) to form one block-sized quad
				// facing up.
				corner(pose, buffer, color, x, y, z, y0, span);
				corner(pose, buffer, color, x, y, z + 1, y0, span);
				corner(pose, buffer, color, x + 1, y, z + 1, y0, span);
				corner(pose, buffer, color, x + 1, y, z, y0, span);
			}
		});
	}

	/** One full-bright shadow vertex, UV'd onto the mask in the beast's yaw frame. */
	private static void corner(PoseStack.Pose pose, VertexConsumer buffer, int color,
			float x, float y, float z, float yawDeg, float span) {
		float yaw = yawDeg * Mth.DEG_TO_RAD;
		float fx = -Mth.sin(yaw);
		float fz = Mth.cos(yaw);
		float u = (x * fz + z * -fx) / span + 0.5F;
		float v = 0.5F - (x * fx + z * fz) / span;
		// 15728880 is packed full block and sky light, so the shadow does not darken with the
		// local light level.
		buffer.addVertex(pose, x, y, z).setColor(color)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(15728880)
				.setNormal(pose, 0, 1, 0);
	}

	@Override
	protected void setupRotations(GreatTeratornRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
		// Body yaw only; no vanilla death tilt.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
	}

	@Override
	protected void scale(GreatTeratornRenderState state, PoseStack poseStack) {
		poseStack.scale(MESH_SCALE, MESH_SCALE, MESH_SCALE);
	}

	/** Widened around the large model and extended down to the ground so the shadow isn't culled. */
	@Override
	protected AABB getBoundingBoxForCulling(GreatTeratorn entity) {
		AABB box = entity.getBoundingBox().inflate(10, 4, 10);
		// Capped at 80 blocks so a very high flight does not stretch the culling box without
		// limit.
		double drop = Math.min(80, entity.anim.height + 1);
		return box.expandTowards(0, -drop, 0);
	}
}
