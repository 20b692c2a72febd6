/*
 * Defines the client-side models and renderers for four deep-cave creatures: a segmented racer, a
 * gecko, a roach swarm and an olm. Each renderer bakes its model from the matching layer location,
 * so the layer definition built by that model's static create() must be registered under that
 * location. On each frame, extractRenderState copies entity flags and counters into a render
 * state. The model's setupAnim then poses its cached parts from that state only, never touching
 * the entity.
 */
package com.weltatix.primitivecraft.client.r14.deep;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r14.deep.CaveGecko;
import com.weltatix.primitivecraft.entity.r14.deep.CaveRacer;
import com.weltatix.primitivecraft.entity.r14.deep.GuanoRoaches;
import com.weltatix.primitivecraft.entity.r14.deep.Olm;

import java.util.Random;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Deep Caves life models. The racer is a chain of segments, each offset back
 * from its parent's tip and rotated at the joint, ending in the head.
 */
public final class DeepLifeModels {

	/**
	 * Each location pairs a mod id with the "main" layer; the renderers below bake their models
	 * from these.
	 */
	public static final ModelLayerLocation RACER_LAYER = new ModelLayerLocation(PrimitiveCraft.id("cave_racer"), "main");
	public static final ModelLayerLocation GECKO_LAYER = new ModelLayerLocation(PrimitiveCraft.id("cave_gecko"), "main");
	public static final ModelLayerLocation ROACH_LAYER = new ModelLayerLocation(PrimitiveCraft.id("guano_roaches"), "main");
	public static final ModelLayerLocation OLM_LAYER = new ModelLayerLocation(PrimitiveCraft.id("olm"), "main");

	/**
	 * Builds the texture path under the mod namespace, with the id repeated as folder and file
	 * name: "olm" gives textures/entity/olm/olm.png.
	 */
	private static Identifier texture(String id) {
		return PrimitiveCraft.id("textures/entity/" + id + "/" + id + ".png");
	}

	// ── Racer: 8-segment undulating cable ──

	public static class RacerState extends LivingEntityRenderState {
		public boolean hanging;
		/**
		 * Sign selects the hanging pose in setupAnim: positive is a lunge that ramps to full at
		 * 16, negative is disgorging, and zero is idle sniffing.
		 */
		public int strike;
		/**
		 * Roll in radians applied to the hanging body; the renderer interpolates it with
		 * partialTicks.
		 */
		public float sway;
	}

	public static class RacerModel extends EntityModel<RacerState> {
		static final int SEGMENTS = 8;
		/**
		 * Index 0 is the segment that carries the head, and index SEGMENTS - 1 is the tail
		 * attached to the root.
		 */
		private final ModelPart[] seg = new ModelPart[SEGMENTS];
		private final ModelPart head;
		private final ModelPart jaw;

		public RacerModel(ModelPart root) {
			super(root);
			// Walks the nested chain from the tail at the root down to s0, which holds the head,
			// so the names must match those made in create().
			ModelPart p = root.getChild("s" + (SEGMENTS - 1));
			seg[SEGMENTS - 1] = p;
			for (int k = SEGMENTS - 2; k >= 0; k--) {
				p = p.getChild("s" + k);
				seg[k] = p;
			}
			this.head = p.getChild("head");
			this.jaw = head.getChild("jaw");
		}

		/**
		 * Each segment box spans z -4..0 and its child is offset -4 on Z, so every segment starts
		 * at its parent's front face. Rotating one segment therefore swings everything in front of
		 * it.
		 */
		public static LayerDefinition create() {
			MeshDefinition mesh = new MeshDefinition();
			// Segment 7 (tail): offset Y +23.5 Z +14, back-to-front chain below.
			PartDefinition p = mesh.getRoot().addOrReplaceChild("s" + (SEGMENTS - 1),
					CubeListBuilder.create().texOffs(0, 16).addBox(-0.5F, -0.5F, -4, 1, 1, 4),
					PartPose.offset(0, 23.5F, 14));
			for (int k = SEGMENTS - 2; k >= 0; k--) {
				// Texture rows: s0 to s3 use v 0, s4 to s6 use v 8, and the tail uses v 16.
				// Widths: the tail is 1, s6 is 1.5 and the rest are 2.
				int v = k <= 3 ? 0 : 8;
				float w = k == SEGMENTS - 2 ? 1.5F : 2.0F;
				p = p.addOrReplaceChild("s" + k, CubeListBuilder.create()
						.texOffs(0, v).addBox(-w / 2, -w / 2, -4, w, w, 4),
						PartPose.offset(0, k == SEGMENTS - 2 ? 0 : 0, -4));
			}
			PartDefinition head = p.addOrReplaceChild("head",
					CubeListBuilder.create().texOffs(16, 0).addBox(-1.5F, -1, -4, 3, 1.5F, 4),
					PartPose.offset(0, 0, -4));
			// The jaw hangs 0.5 below the head pivot; its second box is a zero-height plate
			// reaching 2 units past the jaw's front.
			head.addOrReplaceChild("jaw", CubeListBuilder.create()
					.texOffs(16, 8).addBox(-1.5F, 0, -3.5F, 3, 0.5F, 3.5F)
					.texOffs(16, 14).addBox(-0.5F, 0.2F, -5.5F, 1, 0, 2),
					PartPose.offset(0, 0.5F, 0));
			return LayerDefinition.create(mesh, 64, 32);
		}

		@Override
		public void setupAnim(RacerState state) {
			super.setupAnim(state);
			float t = state.ageInTicks;
			if (!state.hanging) {
				// Walk speed is tripled and capped at 1. At speed 0.2, walk is 0.6 and the swing
				// amplitude is 0.12 + 0.26 * 0.6 = 0.276 rad.
				float walk = Math.min(1, state.walkAnimationSpeed * 3);
				// The time term keeps the wave moving slowly even when standing still.
				float pos = state.walkAnimationPos * 1.6F + t * 0.05F;
				for (int k = 0; k < SEGMENTS; k++) {
					// Each segment lags 0.85 rad behind the one in front, so the wave travels down
					// the body; nested rotations add up along the chain.
					seg[k].yRot = Mth.sin(pos - k * 0.85F) * (0.12F + 0.26F * walk);
				}
				// Counter-turns the head by 60% of s0's yaw, so it swings less than the segment it
				// rides on.
				head.yRot = -seg[0].yRot * 0.6F;
				head.xRot = -0.1F;
				return;
			}
			// Hanging pose: tail flush against the ceiling, body dropping.
			ModelPart tail = seg[SEGMENTS - 1];
			// Moves the tail root up and back so the chain starts at the ceiling rather than the
			// floor.
			tail.y = 2.5F;
			tail.z = 10;
			// Only the tail half (s4 to s7) keeps a slow yaw wobble, with a different phase per
			// segment from the + k term.
			for (int k = 4; k < SEGMENTS; k++) seg[k].yRot = Mth.sin(t * 0.05F + k) * 0.12F;
			// A quarter-turn pitch at s3 makes s0 to s3 and the head hang straight down from the
			// ceiling-held half.
			seg[3].xRot = Mth.HALF_PI;
			seg[3].zRot = state.sway;
			// s1 adds 70% more roll on top of what it inherits from s3.
			seg[1].zRot = state.sway * 0.7F;
			head.xRot = -0.35F;
			// During a strike, c scales every lunge angle. At strike 8, c is 0.5: s2 -0.5, s1
			// 0.75, s0 -0.5, head -0.1, jaw 0.2, and s3's sway is halved. In the idle branch the
			// jaw opens 0.15 only while the sine exceeds 0.95, a brief flick in each cycle of
			// about 9 ticks.
			if (state.strike > 0) {
				// Lunge, jaw gaping.
				float c = Math.min(1, state.strike / 16F);
				seg[2].xRot = -1.0F * c;
				seg[1].xRot = 1.5F * c;
				seg[0].xRot = -1F * c;
				head.xRot = -0.35F + 0.5F * c;
				jaw.xRot = 0.4F * c;
				// Sway fades as c rises, so a full lunge has no roll at s3.
				seg[3].zRot = state.sway * (1 - c);
			} else if (state.strike < 0) {
				// Disgorging.
				seg[3].xRot = Mth.HALF_PI - 0.5F;
				head.xRot = 0.2F;
				jaw.xRot = 0.9F;
			} else {
				// Sniffing bursts.
				jaw.xRot = (Mth.sin(t * 0.7F) > 0.95F) ? 0.15F : 0.0F;
			}
		}
	}

	public static class RacerRenderer extends MobRenderer<CaveRacer, RacerState, RacerModel> {
		private static final Identifier TEXTURE = texture("cave_racer");

		public RacerRenderer(EntityRendererProvider.Context context) {
			// The last argument is the shadow radius.
			super(context, new RacerModel(context.bakeLayer(RACER_LAYER)), 0.3F);
		}

		@Override
		public RacerState createRenderState() {
			return new RacerState();
		}

		@Override
		public Identifier getTextureLocation(RacerState state) {
			return TEXTURE;
		}

		@Override
		public void extractRenderState(CaveRacer entity, RacerState state, float partialTicks) {
			super.extractRenderState(entity, state, partialTicks);
			state.hanging = entity.isHanging();
			state.strike = entity.strikeClock();
			// Sway is sampled with partialTicks so it moves smoothly between ticks.
			state.sway = entity.sway(partialTicks);
		}
	}

	// ── Gecko: body/tail/legs on a shared sine, tail tip hidden when tailless ──

	public static class GeckoState extends LivingEntityRenderState {
		public boolean climbing;
		public boolean tailless;
	}

	public static class GeckoModel extends EntityModel<GeckoState> {
		private final ModelPart body;
		private final ModelPart head;
		private final ModelPart tail;
		private final ModelPart tailTip;
		private final ModelPart[] legs = new ModelPart[4];

		public GeckoModel(ModelPart root) {
			super(root);
			this.body = root.getChild("body");
			this.head = body.getChild("head");
			this.tail = body.getChild("tail");
			this.tailTip = tail.getChild("tip");
			// Legs are children of body, so they follow its yaw.
			for (int i = 0; i < 4; i++) legs[i] = body.getChild("leg" + i);
		}

		/**
		 * Head and tail attach at the body's front and back faces (z ±2.5), and the tip at the
		 * tail's end (z 4). Even leg indices sit at +x, and indices 0 and 1 at the front (z -1.8).
		 * Each leg is a zero-height plate rolled ±0.35 outward.
		 */
		public static LayerDefinition create() {
			MeshDefinition mesh = new MeshDefinition();
			PartDefinition body = mesh.getRoot().addOrReplaceChild("body",
					CubeListBuilder.create().texOffs(0, 0).addBox(-1, -1, -2.5F, 2, 1, 5),
					PartPose.offset(0, 23, 0));
			body.addOrReplaceChild("head",
					CubeListBuilder.create().texOffs(0, 7).addBox(-1.5F, -1, -3, 3, 1, 3),
					PartPose.offset(0, 0, -2.5F));
			PartDefinition tail = body.addOrReplaceChild("tail",
					CubeListBuilder.create().texOffs(14, 0).addBox(-0.5F, -1, 0, 1, 1, 4),
					PartPose.offset(0, 0, 2.5F));
			tail.addOrReplaceChild("tip",
					CubeListBuilder.create().texOffs(14, 6).addBox(-0.5F, -0.5F, 0, 1, 0.5F, 3),
					PartPose.offset(0, -0.25F, 4));
			for (int i = 0; i < 4; i++) {
				boolean left = i % 2 == 0;
				float z = i < 2 ? -1.8F : 1.8F;
				body.addOrReplaceChild("leg" + i,
						CubeListBuilder.create().texOffs(0, 12).addBox(left ? 0 : -2, 0, -0.5F, 2, 0, 1),
						PartPose.offsetAndRotation(left ? 1 : -1, -0.2F, z, 0, 0, (left ? 1 : -1) * 0.35F));
			}
			return LayerDefinition.create(mesh, 32, 16);
		}

		@Override
		public void setupAnim(GeckoState state) {
			super.setupAnim(state);
			float pos = state.walkAnimationPos;
			float speed = Math.min(1, state.walkAnimationSpeed);
			for (int i = 0; i < 4; i++) {
				// Diagonal gait; still when idle.
				float phase = (i == 0 || i == 3) ? 0 : Mth.PI;
				legs[i].yRot = Mth.cos(pos * 2 + phase) * 0.7F * speed;
			}
			// The body wiggles at the same frequency as the legs.
			body.yRot = Mth.cos(pos * 2) * 0.15F * speed;
			// The tail is a child of body, so subtracting body.yRot cancels the inherited wiggle
			// and leaves mostly its own time-based swish.
			tail.yRot = Mth.sin(state.ageInTicks * 0.12F) * 0.25F - body.yRot;
			// The tip inherits the tail yaw and adds 80% more, bending 1.8 times as far as the
			// tail.
			tailTip.yRot = tail.yRot * 0.8F;
			// Head turns by half of the state's yaw.
			head.yRot = state.yRot * Mth.DEG_TO_RAD * 0.5F;
			// Hiding only the tip leaves the tail stub visible when tailless.
			tailTip.visible = !state.tailless;
			if (state.climbing) {
				// Climbing pitches the body a quarter-turn up and raises its pivot from 23 to 20.
				body.xRot = -Mth.HALF_PI;
				body.y = 20;
			}
		}
	}

	public static class GeckoRenderer extends MobRenderer<CaveGecko, GeckoState, GeckoModel> {
		private static final Identifier TEXTURE = texture("cave_gecko");

		public GeckoRenderer(EntityRendererProvider.Context context) {
			super(context, new GeckoModel(context.bakeLayer(GECKO_LAYER)), 0.15F);
		}

		@Override
		public GeckoState createRenderState() {
			return new GeckoState();
		}

		@Override
		public Identifier getTextureLocation(GeckoState state) {
			return TEXTURE;
		}

		@Override
		public void extractRenderState(CaveGecko entity, GeckoState state, float partialTicks) {
			super.extractRenderState(entity, state, partialTicks);
			state.climbing = entity.isClimbing();
			state.tailless = entity.isTailless();
		}
	}

	// ── Roaches: instanced scuttle over the guano patch ──

	public static class RoachState extends LivingEntityRenderState {
		/**
		 * Only the first roaches parts are shown, so values above 14 show all 14.
		 */
		public int roaches;   // number of visible roaches
		public int seed;
	}

	public static class RoachModel extends EntityModel<RoachState> {
		private final ModelPart[] roach = new ModelPart[14];
		private final float[] bx = new float[14];
		private final float[] bz = new float[14];

		/**
		 * Stores each baked position as an anchor, so setupAnim places the parts relative to it
		 * each frame instead of adding to the last frame's offset.
		 */
		public RoachModel(ModelPart root) {
			super(root);
			for (int i = 0; i < roach.length; i++) {
				roach[i] = root.getChild("r" + i);
				bx[i] = roach[i].x;
				bz[i] = roach[i].z;
			}
		}

		public static LayerDefinition create() {
			MeshDefinition mesh = new MeshDefinition();
			PartDefinition root = mesh.getRoot();
			// A fixed seed gives the same scatter every time the layer is built: x and z within
			// ±6.5 and a random yaw.
			Random r = new Random(14L);
			for (int i = 0; i < 14; i++) {
				float x = (r.nextFloat() - 0.5F) * 13;
				float z = (r.nextFloat() - 0.5F) * 13;
				// A 1 x 0.5 x 2 body plus two zero-thickness plates.
				root.addOrReplaceChild("r" + i,
						CubeListBuilder.create()
								.texOffs(0, 0).addBox(-0.5F, -0.5F, -1, 1, 0.5F, 2)
								.texOffs(0, 4).addBox(-1, -0.1F, -0.8F, 2, 0, 1.6F)
								.texOffs(6, 0).addBox(-0.5F, -0.3F, -2, 1, 0, 1),
						PartPose.offsetAndRotation(x, 23.9F, z, 0, r.nextFloat() * Mth.TWO_PI, 0));
			}
			return LayerDefinition.create(mesh, 16, 8);
		}

		@Override
		public void setupAnim(RoachState state) {
			super.setupAnim(state);
			float t = state.ageInTicks;
			// Doubled walk speed, capped at 1, scales the circling rate from 1x to 3x.
			float speed = Math.min(1, state.walkAnimationSpeed * 2);
			for (int i = 0; i < roach.length; i++) {
				ModelPart p = roach[i];
				p.visible = i < state.roaches;
				// Each roach paths around its anchor; walk speed speeds the scuttle.
				float a = t * (0.08F + 0.03F * (i % 3)) * (1 + 2 * speed) + i * 1.7F + state.seed;
				// Each roach circles its anchor at radius 1.6.
				p.x = bx[i] + Mth.cos(a) * 1.6F;
				p.z = bz[i] + Mth.sin(a) * 1.6F;
				// Yaw turns with the angle so the roach keeps facing along its circle; parity
				// picks which of the two quarter-turn offsets is used.
				p.yRot = -a + (i % 2 == 0 ? Mth.HALF_PI : -Mth.HALF_PI);
			}
		}
	}

	public static class RoachRenderer extends MobRenderer<GuanoRoaches, RoachState, RoachModel> {
		private static final Identifier TEXTURE = texture("guano_roaches");

		public RoachRenderer(EntityRendererProvider.Context context) {
			super(context, new RoachModel(context.bakeLayer(ROACH_LAYER)), 0.0F);
		}

		@Override
		public RoachState createRenderState() {
			return new RoachState();
		}

		@Override
		public Identifier getTextureLocation(RoachState state) {
			return TEXTURE;
		}

		@Override
		public void extractRenderState(GuanoRoaches entity, RoachState state, float partialTicks) {
			super.extractRenderState(entity, state, partialTicks);
			state.roaches = entity.roaches();
			// For non-negative ids, this gives a phase offset from 0 to 16.
			state.seed = entity.getId() % 17;
		}
	}

	// ── Olm: blind cave salamander with feathery gills ──

	public static class OlmModel extends EntityModel<LivingEntityRenderState> {
		private final ModelPart body;
		private final ModelPart tail;
		private final ModelPart leftGills;
		private final ModelPart rightGills;

		/**
		 * Legs are built in create() but not kept, so they never animate.
		 */
		public OlmModel(ModelPart root) {
			super(root);
			this.body = root.getChild("body");
			this.tail = body.getChild("tail");
			ModelPart head = body.getChild("head");
			this.leftGills = head.getChild("left_gills");
			this.rightGills = head.getChild("right_gills");
		}

		public static LayerDefinition create() {
			MeshDefinition mesh = new MeshDefinition();
			PartDefinition body = mesh.getRoot().addOrReplaceChild("body",
					CubeListBuilder.create().texOffs(0, 0).addBox(-1, -1.5F, -3.5F, 2, 1.5F, 7),
					PartPose.offset(0, 23, 0));
			PartDefinition head = body.addOrReplaceChild("head",
					CubeListBuilder.create().texOffs(0, 9).addBox(-1, -1.5F, -3, 2, 1.5F, 3),
					PartPose.offset(0, 0, -3.5F));
			// The gills are zero-width plates yawed ±0.5 outward; the right one uses a mirrored
			// texture.
			head.addOrReplaceChild("left_gills", CubeListBuilder.create()
					.texOffs(10, 9).addBox(0, -1.5F, 0, 0, 2, 2),
					PartPose.offsetAndRotation(1, -0.5F, -0.8F, 0, 0.5F, 0));
			head.addOrReplaceChild("right_gills", CubeListBuilder.create()
					.texOffs(10, 9).mirror().addBox(0, -1.5F, 0, 0, 2, 2),
					PartPose.offsetAndRotation(-1, -0.5F, -0.8F, 0, -0.5F, 0));
			body.addOrReplaceChild("tail",
					CubeListBuilder.create().texOffs(0, 14).addBox(-0.5F, -1.5F, 0, 1, 1.5F, 5),
					PartPose.offset(0, 0, 3.5F));
			for (int i = 0; i < 4; i++) {
				boolean left = i % 2 == 0;
				body.addOrReplaceChild("leg" + i,
						CubeListBuilder.create().texOffs(14, 14).addBox(left ? 0 : -1.5F, 0, -0.5F, 1.5F, 0, 1),
						PartPose.offsetAndRotation(left ? 1 : -1, -0.3F, i < 2 ? -2.5F : 2.5F,
								0, 0, (left ? 1 : -1) * 0.3F));
			}
			return LayerDefinition.create(mesh, 32, 32);
		}

		@Override
		public void setupAnim(LivingEntityRenderState state) {
			super.setupAnim(state);
			float t = state.ageInTicks;
			// Slow sinusoidal swim; gills sway gently.
			float swim = 0.25F + Math.min(1, state.walkAnimationSpeed * 2) * 0.4F;
			body.yRot = Mth.sin(t * 0.2F) * 0.08F * swim;
			// The tail swings with amplitude swim, about eight times the body's, at a slightly
			// faster rate and shifted by 1 rad.
			tail.yRot = Mth.sin(t * 0.25F + 1) * swim;
			// Oscillates between 0.35 and 0.65 around the 0.5 set in create(); the right gill
			// mirrors it.
			leftGills.yRot = 0.5F + Mth.sin(t * 0.12F) * 0.15F;
			rightGills.yRot = -leftGills.yRot;
		}
	}

	/**
	 * No extractRenderState override is needed, since the base state already carries everything
	 * OlmModel reads.
	 */
	public static class OlmRenderer extends MobRenderer<Olm, LivingEntityRenderState, OlmModel> {
		private static final Identifier TEXTURE = texture("olm");

		public OlmRenderer(EntityRendererProvider.Context context) {
			super(context, new OlmModel(context.bakeLayer(OLM_LAYER)), 0.2F);
		}

		@Override
		public LivingEntityRenderState createRenderState() {
			return new LivingEntityRenderState();
		}

		@Override
		public Identifier getTextureLocation(LivingEntityRenderState state) {
			return TEXTURE;
		}
	}

	/**
	 * Private, so the holder class is never instantiated.
	 */
	private DeepLifeModels() {
	}
}
