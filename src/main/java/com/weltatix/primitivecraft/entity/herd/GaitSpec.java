package com.weltatix.primitivecraft.entity.herd;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Shared quadruped gait, driven by {@link GaitTracker} and posed per leg by each herd model.
 *
 * <p>All leg geometry is in 16ths of a block.
 */
public record GaitSpec(
    // body rest position
    float bodyX,
    float bodyY,
    float bodyZ,
    // stride cycle length walking and running, in 16ths of a block; lerped by the run factor
    float walkCycle,
    float runCycle,
    // fraction of the cycle the foot is on the ground, and the swing lift height
    float walkDuty,
    float runDuty,
    float walkLift,
    float runLift,
    // speed where the walk-to-run transition starts and ends, blocks per tick
    float runFrom,
    float runTo,
    // speed at which the legs swing at full amount
    float fullSpeed,
    // animation scale for baby variants of the model
    float youngScale,
    Leg[] legs) {

  /** Y of the ground line, in 16ths. */
  public static final float GROUND = 24.0F;

  /**
   * One leg's geometry; distances in 16ths.
   *
   * @param standZ foothold offset: where the foot plants relative to the hip
   * @param knee sign of the knee bend
   * @param walk phase offset of this leg while walking, 0-1
   * @param run phase offset of this leg while running, 0-1
   * @param flick hoof flick weight during the swing
   * @param slide how far the hip follows the foot's Z offset
   */
  public record Leg(
      String name,
      float hipX,
      float hipY,
      float hipZ,
      float upperLength,
      float lowerLength,
      float drop,
      float standZ,
      float knee,
      float walk,
      float run,
      float flick,
      float slide) {}

  /** Cycle length at the given run factor, in 16ths of a block. */
  public float cycle(float run) {
    // run 0 gives walkCycle, 1 gives runCycle, and 0.5 gives their midpoint.
    return Mth.lerp(run, this.walkCycle, this.runCycle);
  }

  /**
   * Foot position along the stride.
   *
   * @param phase cycle position; the leg's own phase offset is added here
   * @param run 0-1 run factor
   * @param out (Z offset, lift, swing weight 0-1), offsets in 16ths
   */
  public void footMotion(Leg leg, float phase, float run, float[] out) {
    float cycle = this.cycle(run);
    // Duty, lift and cycle all blend by the same run factor, so the stance and swing shapes change
    // together.
    float duty = Mth.lerp(run, this.walkDuty, this.runDuty);
    float lift = Mth.lerp(run, this.walkLift, this.runLift);
    float stride = duty * cycle;
    // Frac keeps p in [0, 1) for any phase, including large or negative sums with the leg offset.
    float p = Mth.frac(phase + Mth.lerp(run, leg.walk, leg.run));
    if (p < duty) {
      // Stance: the foot slides from -stride/2 to +stride/2 on the ground; with duty 0.6 and cycle
      // 20 the stride is 12, so -6 to +6.
      out[0] = -stride / 2 + stride * (p / duty);
      out[1] = 0.0F;
      out[2] = 0.0F;
    } else {
      // h runs 0 to 1 over the swing; duty of 1 would divide by zero here.
      float h = (p - duty) / (1 - duty);
      // Swing the foot back forward on an eased arc.
      float ease = (1 - Mth.cos((float) Math.PI * h)) / 2;
      // Swing returns the foot from +stride/2 to -stride/2, easing at both ends, so the two phases
      // meet without a jump.
      out[0] = stride / 2 - stride * ease;
      out[1] = lift * Mth.sin((float) Math.PI * h);
      out[2] = Mth.sin((float) Math.PI * h);
    }
  }

  /**
   * Analytic per-leg solve: out = (hip Z, upper pitch, knee pitch, hoof pitch), angles in radians.
   * The hoof is kept level apart from the flick. bodyY and bodyZ are the current body position. A
   * non-null {@code manual} (Z offset, lift) pins the foot there instead of the gait motion.
   */
  public void legPose(
      Leg leg,
      float phase,
      float amount,
      float run,
      float bodyY,
      float bodyZ,
      float pitch,
      float @Nullable [] manual,
      float[] out) {
    float[] motion = new float[3];
    this.footMotion(leg, phase, run, motion);
    float dz = motion[0] * amount;
    float fx = motion[1] * amount;
    // The swing weight is scaled by amount so a standing animal gets no hoof flick.
    float flKnee = motion[2] * amount;
    if (manual != null) {
      dz = manual[0];
      fx = manual[1];
      // A pinned foot gets no flick.
      flKnee = 0.0F;
    }

    float cosP = Mth.cos(pitch);
    float sinP = Mth.sin(pitch);
    float hipZFinal = leg.hipZ + leg.slide * dz;
    // Hoof target on the ground, relative to the body.
    float worldY = GaitSpec.GROUND - leg.drop - fx;
    // Uses the rest bodyZ of the spec, while ez subtracts the current bodyZ, so body motion shifts
    // the target relative to the hip.
    float worldZ = this.bodyZ + leg.hipZ + leg.standZ + dz;
    float ey = worldY - bodyY;
    float ez = worldZ - bodyZ;

    // Hoof target rotated by the body pitch, relative to the hip.
    float targetY = cosP * ey + sinP * ez - leg.hipY;
    float targetZ = -sinP * ey + cosP * ez - hipZFinal;

    float[] ik = new float[2];
    solve(leg.upperLength, leg.lowerLength, targetY, targetZ, leg.knee, ik);
    float upper = ik[0];
    float lower = ik[1];
    out[0] = hipZFinal;
    out[1] = upper;
    out[2] = lower;
    // The hoof angle cancels the hip, knee and body pitch to stay level, then adds the flick in
    // the knee's bend direction.
    out[3] = -(upper + lower + pitch) + flKnee * leg.flick * leg.knee;
  }

  /**
   * Two-joint IK: (upper pitch, lower pitch) for a foot at (downY, backX) from the hip, knee bent
   * per sign.
   */
  public static void solve(
      float upperLength, float lowerLength, float downY, float backX, float knee, float[] out) {
    float dist = Mth.sqrt(downY * downY + backX * backX);
    // The distance is clamped inside the reachable range so acos stays defined: never quite
    // straight (0.9995 of full length) and never folded past the length difference plus 0.01.
    dist = Mth.clamp(dist, Math.abs(upperLength - lowerLength) + 0.01F, (upperLength + lowerLength) * 0.9995F);
    float cosTheta = (dist * dist - upperLength * upperLength - lowerLength * lowerLength)
        / (2 * upperLength * lowerLength);
    // The knee sign picks which side the joint bends toward; 0 gives a straight leg.
    float theta = knee * (float) Math.acos(Mth.clamp(cosTheta, -1, 1));
    float phi = (float) (Mth.atan2(backX, downY)
        - Mth.atan2(lowerLength * Mth.sin(theta), upperLength + lowerLength * Mth.cos(theta)));
    out[0] = phi;
    out[1] = theta;
  }
}
