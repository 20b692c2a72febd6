package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.DewlashModel;
import com.weltatix.primitivecraft.entity.plant.Dewlash;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the dewlash through the shared rooted-plant pipeline ({@link RootedPlantRenderer}), then submits the
 * capture strand from the active leaf's tip to its target through a {@code SubmitNodeCollector} custom-geometry
 * pass.
 */
public class DewlashRenderer
    extends RootedPlantRenderer<Dewlash, DewlashRenderer.State, DewlashModel> {

  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("dewlash"), "main");
  private static final Identifier TEXTURE =
      PrimitiveCraft.id("textures/entity/dewlash/dewlash.png");
  private static final Identifier STRAND_TEXTURE =
      PrimitiveCraft.id("textures/entity/dewlash/dewlash_strand.png");
  private static final RenderType STRAND = RenderTypes.entityTranslucent(STRAND_TEXTURE);

  /** Quads per ribbon along the strand. */
  private static final int SEGMENTS = 12;
  /** Strand half-width, across and up. */
  private static final float HALF_WIDTH = 0.035F;
  /** Leaf tip offset from the plant: outward reach and height. */
  private static final double TIP_OUT = 1.15;
  private static final double TIP_UP = 0.38;

  /** The extracted form of one dewlash plus the live capture geometry the strand draws between. */
  public static class State extends RootedPlantRenderState {
    /** Low 6 bits of the plant's sub-state. */
    public int snapped;
    /** Index of the active leaf. */
    public int active;
    /** HOLDING's phase (1 reels, otherwise glued). */
    public int phase;
    /** Whether the plant is recovering from a hold. */
    public boolean cage;
    /** Leaf clasp amount, from {@link Dewlash#getClasp}. */
    public float clasp;
    /** Yaw of the strand target relative to the body (radians). */
    public float aim;
    /** A strand is drawn this frame. */
    public boolean strand;
    /** How far (0..1) the strand has flown out. */
    public float strandProgress;
    /** Strand ends relative to the plant: the leaf tip and the target's centre. */
    public Vec3 strandStart = Vec3.ZERO;
    public Vec3 strandEnd = Vec3.ZERO;

    /** Pose name for the current state. */
    public String pose() {
      return switch (plantState) {
        case TELL -> "tell";
        case STRIKE -> "strike";
        case HOLDING -> phase == 1 ? "reel" : "glued";
        case DIGESTING -> "digesting";
        case RECOVERING -> "recovering";
        default -> "dormant";
      };
    }
  }

  public DewlashRenderer(EntityRendererProvider.Context context) {
    super(context, new DewlashModel(context.bakeLayer(LAYER)), 0.7F);
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public Identifier getTextureLocation(State state) {
    return TEXTURE;
  }

  @Override
  public void extractRenderState(Dewlash plant, State state, float partialTicks) {
    super.extractRenderState(plant, state, partialTicks);
    // Only the low six bits are kept; higher bits of the sub-state are dropped.
    state.snapped = plant.getSubState() & 0x3f;
    state.active = plant.getActiveLeaf();
    state.phase = plant.getPhase();
    state.cage = plant.isRecoveringFromHold();
    state.clasp = plant.getClasp(partialTicks);
    // The strand fields are reset first so an early return below leaves no strand from an earlier
    // frame.
    state.strand = false;
    state.aim = 0.0F;

    Entity target = plant.getStrandTarget();
    if (target == null || plant.isDeadOrDying()) {
      return;
    }

    Vec3 origin = plant.getPosition(partialTicks);
    // The strand aims at the target's mid-height, taken relative to the plant's interpolated
    // position.
    Vec3 toTarget = target.getPosition(partialTicks)
        .add(0.0, target.getBbHeight() * 0.5, 0.0)
        .subtract(origin);

    // Target heading relative to the body.
    float bodyRot = state.bodyRot;
    // The atan2(-x, z) form matches the entity yaw convention, so the aim is directly comparable
    // to bodyRot.
    float worldYaw = (float) (Mth.atan2(-toTarget.x, toTarget.z) * Mth.RAD_TO_DEG);
    // Wrapped to -180..180 before conversion, so aim always lies within -PI..PI.
    state.aim = Mth.wrapDegrees(worldYaw - bodyRot) * Mth.DEG_TO_RAD;

    boolean firing = state.plantState == RootedPlant.State.STRIKE;
    boolean reeling = state.plantState == RootedPlant.State.HOLDING && state.phase == 1;
    // Only a firing or reeling strand is drawn; a glued hold keeps its aim but shows no line.
    if (!firing && !reeling) {
      return;
    }

    // The strand leaves from the active leaf's tip: its rest yaw swung towards the aim by at most 0.9 rad.
    float rest = DewlashModel.YAWS[Math.floorMod(state.active, 6)];
    float yaw = bodyRot + Mth.RAD_TO_DEG
        * (rest + Mth.clamp(Mth.wrapDegrees((state.aim - rest) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD, -0.9F, 0.9F));
    float r = yaw * Mth.DEG_TO_RAD;
    state.strandStart = new Vec3(-Mth.sin(r) * TIP_OUT, TIP_UP, Mth.cos(r) * TIP_OUT);
    state.strandEnd = toTarget;
    // While firing, the strand flies out over four ticks; for example at stateTime 2 it is half
    // out.
    state.strandProgress = firing ? Math.min(1.0F, state.stateTime / 4.0F) : 1.0F;
    // Below 5% out, the strand is too short to be worth drawing.
    state.strand = state.strandProgress > 0.05F;
  }

  @Override
  protected AABB getBoundingBoxForCulling(Dewlash plant) {
    // Wider while a strand is out so the line stays visible.
    AABB box = super.getBoundingBoxForCulling(plant);
    // A strand target widens the box by seven blocks so the line is not culled.
    return plant.getStrandTarget() != null ? box.inflate(7.0, 2.0, 7.0) : box.inflate(0.6, 0.2, 0.6);
  }

  @Override
  public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    super.submit(state, poseStack, collector, camera);
    if (!state.strand) {
      return;
    }
    Vec3 a = state.strandStart;
    // The drawn end stops short of the target in proportion to how far the strand has flown.
    Vec3 b = a.add(state.strandEnd.subtract(a).scale(state.strandProgress));
    boolean taut = state.plantState == RootedPlant.State.HOLDING;
    int light = state.lightCoords;
    collector.submitCustomGeometry(poseStack, STRAND, (pose, buffer) -> {
      strand(pose, buffer, a, b, taut, light, state.ageInTicks);
    });
  }

  /**
   * The strand as two crossed ribbons (flat across + flat up), each split into {@link #SEGMENTS} quads along a
   * sagging curve.
   */
  private static void strand(PoseStack.Pose pose, VertexConsumer buffer, Vec3 a, Vec3 b, boolean taut,
      int light, float ageInTicks) {
    Vec3 d = b.subtract(a);
    double length = d.length();
    // A near-zero chord has no direction for a ribbon, so nothing is drawn.
    if (length < 0.001) {
      return;
    }
    // Slack strands sag more; the sag grows with length up to 4 blocks.
    double sag = (taut ? 0.04 : 0.18) * Math.min(1.0, length / 4.0);
    // Across is the horizontal perpendicular to the chord; a vertical strand falls back to X.
    double ground = Math.sqrt(d.x * d.x + d.z * d.z);
    Vec3 across = ground < 1.0E-4
        ? new Vec3(HALF_WIDTH, 0.0, 0.0)
        : new Vec3(-d.z / ground * HALF_WIDTH, 0.0, d.x / ground * HALF_WIDTH);
    Vec3 vertical = new Vec3(0.0, HALF_WIDTH, 0.0);
    // A taut strand hums.
    float wriggle = taut ? 0.012F * Mth.sin(ageInTicks * 1.3F) : 0.0F;

    // Two crossed ribbons keep the strand visible from any viewing angle.
    for (Vec3 plane : new Vec3[] {across, vertical}) {
      for (int i = 0; i < SEGMENTS; i++) {
        float t0 = i / (float) SEGMENTS;
        float t1 = (i + 1) / (float) SEGMENTS;
        Vec3 p0 = point(a, d, t0, sag, wriggle);
        Vec3 p1 = point(a, d, t1, sag, wriggle);
        float v0 = 0.0F;
        float v1 = 1.0F;
        // Each quad's corners are wound p0-, p0+, p1+, p1-, with u running across and v along the
        // segment.
        vertex(buffer, pose, p0.subtract(plane), 0.0F, v0, light);
        vertex(buffer, pose, p0.add(plane), 1.0F, v0, light);
        vertex(buffer, pose, p1.add(plane), 1.0F, v1, light);
        vertex(buffer, pose, p1.subtract(plane), 0.0F, v1, light);
      }
    }
  }

  private static Vec3 point(Vec3 a, Vec3 d, float t, double sag, float wriggle) {
    // A parabola that is zero at both ends and reaches sag at the midpoint: 4 × 0.5 × 0.5 = 1.
    double drop = sag * 4.0 * t * (1.0 - t);
    // Three wriggle lobes along the run, zero at both ends.
    double wave = wriggle * Mth.sin(t * Mth.PI * 3.0F);
    return a.add(d.scale(t)).add(0.0, -drop + wave, 0.0);
  }

  private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vec3 p, float u, float v, int light) {
    buffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
        .setColor(0xFFFFFFFF)
        .setUv(u, v)
        .setOverlay(OverlayTexture.NO_OVERLAY)
        .setLight(light)
        .setNormal(pose, 0.0F, 1.0F, 0.0F);
  }
}
