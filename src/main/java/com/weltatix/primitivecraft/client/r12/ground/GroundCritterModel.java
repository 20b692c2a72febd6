package com.weltatix.primitivecraft.client.r12.ground;

import com.weltatix.primitivecraft.entity.r12.ground.GroundKind;

import java.util.Arrays;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * One model for every ground critter.
 *
 * <p>Every mesh names the parts it has — {@code leg_lf/rf/lh/rh}, {@code head}, {@code tail},
 * {@code tail2}, {@code ear_l/ear_r}, {@code body}, {@code b0..b3} for the beetles, {@code ball}
 * for a rolled-up body — and this class animates whatever is named. The gait follows the kind's
 * data ({@code hop} or not) without touching a model.
 *
 * <p>Everything is looked up once in the constructor, since {@code setupAnim} runs for every
 * critter in view every frame.
 */
public class GroundCritterModel extends EntityModel<GroundCritterRenderer.State> {

  private final GroundKind kind;

  private final ModelPart body;
  private final @Nullable ModelPart head;
  private final @Nullable ModelPart legLf;
  private final @Nullable ModelPart legRf;
  private final @Nullable ModelPart legLh;
  private final @Nullable ModelPart legRh;
  private final @Nullable ModelPart tail;
  private final @Nullable ModelPart tail2;
  private final @Nullable ModelPart earL;
  private final @Nullable ModelPart earR;
  private final @Nullable ModelPart ball;
  private final ModelPart[] beetles;

  private final float stride;

  public GroundCritterModel(ModelPart root, GroundKind kind) {
    super(root);
    this.kind = kind;

    // The beetles are their whole model; everything else is one body with parts hanging off it
    ModelPart[] bs = new ModelPart[4];
    int n = 0;
    // Only the beetles present are kept, packed from index 0, so a mesh with b0 and b2 yields a
    // two-element array.
    for (int i = 0; i < 4; i++) if (root.hasChild("b" + i)) bs[n++] = root.getChild("b" + i);
    beetles = Arrays.copyOf(bs, n);

    // Fallback order is the named body, then the first beetle, then the root, so body is never
    // null.
    body = root.hasChild("body") ? root.getChild("body") : n > 0 ? bs[0] : root;
    head = opt(body, "head");
    legLf = opt(body, "leg_lf");
    legRf = opt(body, "leg_rf");
    // The hind legs hang from the root while the fore legs hang from the body, so they stay put
    // when the body sways or rears.
    legLh = opt(root, "leg_lh");
    legRh = opt(root, "leg_rh");
    tail = opt(body, "tail");
    // tail2 is only looked up under tail, so a mesh with tail2 but no tail leaves it null.
    tail2 = tail == null ? null : opt(tail, "tail2");
    earL = head == null ? null : opt(head, "ear_l");
    earR = head == null ? null : opt(head, "ear_r");
    ball = opt(root, "ball");

    // Stride scales inversely with height, so a small animal's legs cycle faster.
    stride = 1.3f * Mth.clamp(0.5f / Math.max(0.15f, kind.height), 0.9f, 2.6f);
  }

  // ===== helpers =====================================================================

  private static @Nullable ModelPart opt(ModelPart parent, String name) {
    return parent.hasChild(name) ? parent.getChild(name) : null;
  }

  /**
   * These helpers add to the rotation, which is only sound if super.setupAnim has reset the pose
   * this frame.
   */
  private static void swingX(@Nullable ModelPart p, float a) { if (p != null) p.xRot += a; }

  private static void swingY(@Nullable ModelPart p, float a) { if (p != null) p.yRot += a; }

  private static void shrink(@Nullable ModelPart p, float s) {
    if (p != null) { p.xScale = s; p.yScale = s; p.zScale = s; }
  }

  // ===== animation ===================================================================

  @Override
  public void setupAnim(GroundCritterRenderer.State s) {
    super.setupAnim(s);
    float age = s.ageInTicks;
    // At walkAnimationSpeed 0.5 this is 0.7; from about 0.714 upward it stays at 1.
    float amt = Math.min(1f, s.walkAnimationSpeed * 1.4f); // stride, clamped so a sprint isn't a blur
    // Phase along the path, scaled to the body.
    float phase = s.walkAnimationPos * stride;

    float hide = s.hide, alert = s.alert;
    GroundKind k = kind;

    // The beetles have their own animation
    if (beetles.length > 0) { beetleAnim(s, age); return; }

    // ---- head -----------------------------------------------------------------------
    if (head != null) {
      // Head yaw is clamped to ±50° and then scaled by 0.6, so the head turns at most 30°.
      head.yRot += Mth.clamp(s.yRot, -50f, 50f) * Mth.DEG_TO_RAD * 0.6f;
      head.xRot += s.xRot * Mth.DEG_TO_RAD * 0.4f + Mth.sin(phase * 2f) * 0.05f * amt;
    }

    // ---- locomotion -----------------------------------------------------------------
    // Three distinct gaits:
    //  - lateral sprawl: the body undulates and the legs only join in.
    //  - hop: the hind legs drive, the fore legs land.
    //  - walk: diagonal pairs — left fore with right hind.
    boolean sprawl = tail2 != null; // a two-segment tail is how this kind is identified
    float c = Mth.cos(phase);

    if (sprawl) {
      // The whole body swings; legs feather out to the sides rather than swinging fore/aft
      float sway = Mth.sin(phase) * 0.18f * amt;
      body.yRot += sway;
      swingY(legLf, c * 0.7f * amt);
      swingY(legRh, c * 0.7f * amt);
      swingY(legRf, c * 0.7f * amt);
      swingY(legLh, c * 0.7f * amt);
      swingY(tail, -sway * 1.6f);
      swingY(tail2, -sway * 1.6f + Mth.sin(age * 0.12f) * 0.05f);
      // Visibility is set on every frame, so regrowing the tail shows it again.
      if (tail2 != null) tail2.visible = !s.tailless; // hidden once the tail is lost
    } else if (k.hop) {
      // The whole body rides the hop and lands with it.
      float lift = Math.max(0f, Mth.sin(phase * 0.5f)) * amt;
      body.y -= lift * 2.5f;
      body.xRot -= lift * 0.25f;
      swingX(legLh, lift * 0.9f);
      swingX(legRh, lift * 0.9f);
      swingX(legLf, -lift * 0.6f);
      swingX(legRf, -lift * 0.6f);
      if (legLh != null) legLh.y -= lift * 1.5f;
      if (legRh != null) legRh.y -= lift * 1.5f;
    } else {
      // Diagonal pairs. These parts already carry their rest pose, so walking only adds to it
      // rather than overwriting it.
      swingX(legLf, c * 1f * amt);
      swingX(legRh, c * 1f * amt);
      swingX(legRf, -c * 1f * amt);
      swingX(legLh, -c * 1f * amt);
    }

    // ---- tail -----------------------------------------------------------------------
    if (tail != null && !sprawl) {
      tail.yRot += Mth.sin(age * 0.11f) * 0.08f + Mth.sin(phase) * 0.15f * amt;
    }

    // ---- ears -----------------------------------------------------------------------
    if (earL != null && earR != null) {
      // The ear twitch fires only while sin stays above 0.97, a short burst once in about every 90
      // ticks.
      float twitch = Mth.sin(age * 0.07f) > 0.97f ? 0.25f : 0f;
      earL.zRot += twitch;
      earR.zRot -= twitch * 0.6f;
    }

    // ---- standing up (listening) ----------------------------------------------------
    // The rearing angle depends on the kind; the rest only lift a little
    if (alert > 0f) {
      // alert scales the kind's full rearing angle; for a stoat at alert 0.5 that is 0.65 rad.
      float a = alert * standAngle();
      body.xRot -= a;
      swingX(head, a * 0.9f);
      swingX(legLf, a * 0.75f);
      swingX(legRf, a * 0.75f);
      swingX(tail, a * 0.5f);
    }

    // ---- defence posture ------------------------------------------------------------
    var def = k.defence;
    switch (def) {
      case SHELL -> {
        // Everything tucks in; the snail's foot also ripples as it moves (see below).
        if (hide > 0f) {
          // At full hide the parts drop to 15% of their size; they never reach zero.
          float sc = 1f - 0.85f * hide;
          shrink(head, sc);
          shrink(legLf, sc); shrink(legRf, sc); shrink(legLh, sc); shrink(legRh, sc);
          shrink(tail, sc);
          // With hide at 1 the head moves back 2 units and is at 15% scale.
          if (head != null) head.z += 2f * hide; // draws backwards, not just small
          if (k == GroundKind.HORSFIELD_TORTOISE) body.y += 1.6f * hide; // seats into the shell
        }
        if (k == GroundKind.ROMAN_SNAIL) {
          body.zScale = 1f + 0.06f * Mth.sin(age * 0.25f) * amt; // the foot stretching
          swingX(head, Mth.sin(age * 0.09f) * 0.12f * (1f - hide));
        }
      }
      case ROLL -> {
        // A roller doesn't shrink, it swaps to its ball — two shapes, not one squashed one
        boolean rolled = hide >= 0.5f;
        body.visible = !rolled;
        if (legLh != null) legLh.visible = !rolled;
        if (legRh != null) legRh.visible = !rolled;
        if (ball != null) ball.visible = rolled;
        if (!rolled && hide > 0f) {
          body.xRot += hide * 0.6f;
          swingX(head, hide * 0.8f);
        }
      }
      default -> { if (ball != null) ball.visible = false; }
    }
    // This is set again after the switch so a non-roller's ball stays hidden whatever case ran.
    if (ball != null && def != GroundKind.Defence.ROLL) ball.visible = false;
  }

  // ===== animation: the beetles =======================================================

  /**
   * Up to four separately-wandering beetles, so they read as a swarm rather than a rig that moves.
   * Each follows its own slow wander; speeds and phases are offset so they never fall into step.
   *
   * <p>Positions are offsets from the fixed placement, so they are added to rather than set.
   */
  private void beetleAnim(GroundCritterRenderer.State s, float age) {
    for (int i = 0; i < beetles.length; i++) {
      ModelPart b = beetles[i];
      // Beetles with an index at or above the entity's count are hidden, and all of them hide once
      // hide reaches 0.6.
      b.visible = i < s.beetles && s.hide < 0.6f;
      // Each index gets its own speed (0.045 + 0.01i) and a 1.9 rad offset, so no two beetles
      // share a path.
      float t = age * (0.045f + 0.01f * i) + i * 1.9f;
      b.x += Mth.sin(t) * 1.6f;
      b.z += Mth.cos(t * 1.3f) * 1.4f;
      // yRot is set, not added, so the facing follows the wander direction alone.
      b.yRot = -t + i;
      b.y += Math.abs(Mth.sin(age * 0.9f + i)) * -0.15f;
    }
  }

  /** How far each kind rears up when alert. */
  private float standAngle() {
    return switch (kind) {
      case MOUNTAIN_HARE -> 0.75f;
      case STEPPE_PIKA -> 0.6f;
      case GROUND_SQUIRREL -> 1.25f;
      case STOAT -> 1.3f;
      default -> 0.5f;
    };
  }
}
