/*
 * Builds and animates one box model for all the water species, sized from each species' integer
 * part dimensions. create hands each part's texture box to Packer in a fixed order to get its UV
 * offset on a square sheet, then hangs head, tail and the optional parts off the body. The
 * constructor looks up body, tail, tail_fin and, when the species has pectoral fins, the two side
 * fins by the names create gives them, and picks a sway rate from plan and species. Each frame
 * setupAnim combines that rate with age and movement speed: the FISH plan turns parts about the
 * vertical axis, and the other plans tilt them about the sideways axis.
 */
package com.weltatix.primitivecraft.client.r15.water;

import com.weltatix.primitivecraft.entity.r15.water.WaterSpecies;
import com.weltatix.primitivecraft.entity.r15.water.WaterSpecies.Plan;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

/**
 * One parametric model drives every {@link WaterSpecies}, built from the
 * species' part dimensions.
 *
 * <p>{@code root → body → [head → snout, barbels, tusks], tail → tail_fin, dorsal,
 * [left_fin, right_fin]}. Fishes sway {@code body}, {@code tail} and
 * {@code tail_fin} sideways; the other plans pitch them up and down.
 */
public class FishModel extends EntityModel<LivingEntityRenderState> {

    private final ModelPart body;
    private final ModelPart tail;
    private final ModelPart tailFin;
    private final ModelPart leftFin;
    private final ModelPart rightFin;
    private final float swayRate;
    private final Plan plan;

    public FishModel(ModelPart root, WaterSpecies species) {
        super(root);
        this.body = root.getChild("body");
        this.tail = body.getChild("tail");
        this.tailFin = tail.getChild("tail_fin");
        // create only adds the side fins when pectoral > 0, so the same test keeps getChild from
        // asking for absent parts; setupAnim skips the fins while these stay null.
        this.leftFin = species.pectoral > 0 ? body.getChild("left_fin") : null;
        this.rightFin = species.pectoral > 0 ? body.getChild("right_fin") : null;
        this.plan = species.plan;
        // The switch expression names every Plan, so a new plan constant will not compile until it
        // gets a rate here and a roll in finRoll.
        this.swayRate = switch (species.plan) {
            // Schooling is tested first, so a schooling species gets 0.9 even if it is one of the
            // two slow named species; those get 0.25 and other fish 0.4.
            case FISH -> species.schools() ? 0.9F : species == WaterSpecies.BELUGA_STURGEON || species == WaterSpecies.GREENLAND_SHARK ? 0.25F : 0.4F;
            case SEAL -> 0.3F;
            case WHALE -> species == WaterSpecies.ORCA ? 0.22F : 0.12F;
        };
    }

    /**
     * Lays part texture boxes out left to right in rows, starting a new row
     * when a box would run past the texture width.
     */
    private static final class Packer {
        private final int width;
        private int u;
        private int v;
        /**
         * Height of the tallest box in the current row; it becomes the step down to the next row.
         */
        private int rowH;

        Packer(int width) {
            this.width = width;
        }

        /**
         * A cube's unfolded texture takes 2*(w+d) by h+d pixels. With width 32, a 4x3x8 body takes
         * 24x11 at {0,0}; a following box 10 wide no longer fits after u=24, so it goes to {0,11}.
         */
        int[] next(int w, int h, int d) {
            int fw = 2 * (w + d);
            int fh = h + d;
            if (u + fw > width) {
                u = 0;
                v += rowH;
                rowH = 0;
            }
            int[] at = {u, v};
            u += fw;
            rowH = Math.max(rowH, fh);
            return at;
        }
    }

    public static LayerDefinition create(WaterSpecies s) {
        MeshDefinition mesh = new MeshDefinition();
        Packer t = new Packer(s.tex);

        // The head is one narrower than the body once the body is wider than 2, and at least 2
        // tall; the tail is one smaller than the body each way but at least 1. For w=5, h=4: head
        // 4x3, tail 4x3.
        int hW = s.w > 2 ? s.w - 1 : s.w;
        int hH = Math.max(2, s.h - 1);
        int tW = Math.max(1, s.w - 1);
        int tH = Math.max(1, s.h - 1);

        // The order of next calls fixes the whole UV layout, so adding or moving a part shifts the
        // UV of every later part.
        int[] uv = t.next(s.w, s.h, s.body);
        // The body spans y from -h to 0 at pivot y 24, so it rests on the model's base line,
        // centred in x and z.
        PartDefinition bodyDef = mesh.getRoot().addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(-s.w / 2f, -s.h, -s.body / 2f, s.w, s.h, s.body),
                PartPose.offset(0F, 24F, 0F));

        uv = t.next(hW, hH, s.head);
        // The pivot sits on the body's front face, lowered by (h-hH)/2 so head and body share a
        // vertical centre; with h=4, hH=3 both centre at y=-2.
        PartDefinition head = bodyDef.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(-hW / 2f, -hH, -s.head, hW, hH, s.head),
                PartPose.offset(0F, -(s.h - hH) / 2f, -s.body / 2f));
        if (s.snout > 0) {
            int sW = Math.max(1, hW - 1);
            int sH = Math.max(1, hH - 2);
            uv = t.next(sW, sH, s.snout);
            // The snout hangs off the head's front face, bottom-aligned with the head.
            head.addOrReplaceChild("snout",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(-sW / 2f, -sH, -s.snout, sW, sH, s.snout),
                    PartPose.offset(0F, 0F, -s.head));
        }

        uv = t.next(tW, tH, s.tail);
        // The tail starts at the body's rear face and runs back along +z, centred vertically like
        // the head.
        PartDefinition tail = bodyDef.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(-tW / 2f, -tH, 0F, tW, tH, s.tail),
                PartPose.offset(0F, -(s.h - tH) / 2f, s.body / 2f));

        // A fish tail fin is a vertical plane of zero width; the other plans get a flat horizontal
        // fluke of zero height, and Packer receives the same zero.
        if (s.plan == Plan.FISH) {
            uv = t.next(0, s.finH, s.finL);
            // The fin pivots at the tail's mid-height and far end, so it swings from the tip of
            // the tail.
            tail.addOrReplaceChild("tail_fin",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(0F, -s.finH / 2f, 0F, 0F, s.finH, s.finL),
                    PartPose.offset(0F, -tH / 2f, s.tail));
        } else {
            uv = t.next(s.finH, 0, s.finL);
            tail.addOrReplaceChild("tail_fin",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(-s.finH / 2f, 0F, 0F, s.finH, 0F, s.finL),
                    PartPose.offset(0F, -tH / 2f, s.tail));
        }

        if (s.dorsalL > 0) {
            uv = t.next(0, s.dorsalH, s.dorsalL);
            // The pike's fin is pushed back until its rear edge is half a unit in front of the
            // body's back; fins at least body-2 long stay centred; others move forward a tenth of
            // the body, so body 10 gives dz=-1.
            float dz = s == WaterSpecies.NORTHERN_PIKE ? s.body / 2f - s.dorsalL / 2f - 0.5F
                    : s.dorsalL >= s.body - 2 ? 0F : -s.body * 0.1F;
            bodyDef.addOrReplaceChild("dorsal",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(0F, -s.dorsalH, -s.dorsalL / 2f, 0F, s.dorsalH, s.dorsalL),
                    PartPose.offset(0F, -s.h, dz));
        }

        if (s.pectoral > 0) {
            uv = t.next(s.pectoral, 0, s.pectoral);
            float roll = finRoll(s.plan);
            // Fins sit on the body's side faces, one unit above its base, one unit behind the
            // front for fish and two for the other plans.
            float z = -s.body / 2f + (s.plan == Plan.FISH ? 1F : 2F);
            bodyDef.addOrReplaceChild("left_fin",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(0F, 0F, 0F, s.pectoral, 0F, s.pectoral),
                    PartPose.offsetAndRotation(s.w / 2f, -1F, z, 0F, 0F, roll));
            // The right fin is mirrored, extends toward -x and takes the opposite roll, so the
            // pair is symmetric while sharing one UV box.
            bodyDef.addOrReplaceChild("right_fin",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).mirror().addBox(-s.pectoral, 0F, 0F, s.pectoral, 0F, s.pectoral),
                    PartPose.offsetAndRotation(-s.w / 2f, -1F, z, 0F, 0F, -roll));
        }

        if (s.barbel > 0) {
            uv = t.next(s.barbel, 0, 1);
            // Barbels pivot half a unit back from the snout tip, or from the head front when there
            // is no snout.
            float zb = -s.head - s.snout + 0.5F;
            head.addOrReplaceChild("left_barbel",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(0F, 0F, 0F, s.barbel, 0F, 1F),
                    PartPose.offsetAndRotation(hW / 2f, -0.5F, zb, 0F, -0.7F, 0.2F));
            head.addOrReplaceChild("right_barbel",
                    CubeListBuilder.create().texOffs(uv[0], uv[1]).mirror().addBox(-s.barbel, 0F, 0F, s.barbel, 0F, 1F),
                    PartPose.offsetAndRotation(-hW / 2f, -0.5F, zb, 0F, 0.7F, -0.2F));
        }

        if (s.tusk > 0) {
            uv = t.next(1, s.tusk, 1);
            float x = hW / 2f - 1.5F;
            // side -1 gives the right tusk at negative x and side 1 the left; each grows downward
            // in model space and tips forward by 0.2 rad.
            for (int side = -1; side <= 1; side += 2) {
                head.addOrReplaceChild(side < 0 ? "right_tusk" : "left_tusk",
                        CubeListBuilder.create().texOffs(uv[0], uv[1]).addBox(-0.5F, 0F, -0.5F, 1F, s.tusk, 1F),
                        PartPose.offsetAndRotation(side * x, 0F, -s.head - 0.5F, 0.2F, 0F, 0F));
            }
        }

        // The sheet is s.tex square, the same width the Packer wraps at.
        return LayerDefinition.create(mesh, s.tex, s.tex);
    }

    /**
     * Rest roll of the side fins per plan; setupAnim reuses it as the centre of the fin flap.
     */
    private static float finRoll(Plan plan) {
        return switch (plan) {
            case FISH -> 0.5F;
            case SEAL -> 1.1F;
            case WHALE -> 0.8F;
        };
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        float t = state.ageInTicks;
        // Sway amplitude and rate grow with how fast the mob is moving.
        float k = 0.5F + Math.min(1F, state.walkAnimationSpeed * 3F) * 0.5F;
        float rate = swayRate * (1F + k);
        if (plan == Plan.FISH) {
            body.yRot = Mth.sin(t * rate) * 0.06F * k;
            // Phase offsets of 1.2 and 2 rad let the wave run from body to tail fin instead of
            // moving all three together.
            tail.yRot = Mth.sin(t * rate + 1.2F) * 0.45F * k;
            tailFin.yRot = Mth.sin(t * rate + 2F) * 0.35F * k;
        } else {
            // Whales and seals pitch up and down instead of swaying sideways.
            body.xRot = Mth.sin(t * rate) * 0.03F * k;
            tail.xRot = Mth.sin(t * rate + 1.2F) * 0.22F * k;
            tailFin.xRot = Mth.sin(t * rate + 2F) * 0.3F * k;
        }
        if (leftFin != null) {
            // The flap ignores movement speed and always cycles at 0.3 rad per tick around the
            // plan's rest roll.
            leftFin.zRot = finRoll(plan) + Mth.sin(t * 0.3F) * (plan == Plan.FISH ? 0.2F : 0.1F);
            // rightFin is set by the same test as leftFin, so it is non-null here; copying the
            // negated angle keeps the pair symmetric.
            rightFin.zRot = -leftFin.zRot;
        }
    }
}
