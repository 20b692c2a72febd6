/*
 * Builds the bog gulper's part tree, rooted at a single base part that carries every other part.
 * The fronds, stems, scapes, blooms and the trap hang directly off the base, and the door and four
 * hairs hang off the trap, so they move and scale with it. BogGulperModel fetches each part by the
 * exact names given here ("frond" + i, "hair" + i and so on), so renaming a part or changing a
 * count must be matched there. The model adds its animation offsets to the rest poses set here,
 * except bloom y, which it overwrites each frame.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The bog gulper's mesh, on a {@code 256x128} texture atlas.
 *
 * <p>Animation hooks:
 * <ul>
 *   <li>{@code frond0..6} — leaves fanned around the base.</li>
 *   <li>{@code stem0..2} — upright stalks rising from the base.</li>
 *   <li>{@code scape0}/{@code scape1} — the flower stalks; the model stretches
 *       them with {@code yScale} to the water depth.</li>
 *   <li>{@code bloom0}/{@code bloom1} — the flower heads, moved by the model to
 *       the tip of their scape.</li>
 *   <li>{@code trap} — the sac, animated via {@code xScale}/{@code yScale}/{@code zScale}.</li>
 *   <li>{@code trap/door} — the flap on the sac's front face; {@code xRot} opens it.</li>
 *   <li>{@code trap/hair0..3} — trigger hairs around the door, flared by rotation.</li>
 * </ul>
 */
public final class BogGulperMesh {
    /**
     * Texture size that every texOffs below was laid out against; BogGulperModel.createBodyLayer
     * passes both values with the mesh, so they must match the actual texture file.
     */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Never instantiated; the class only offers the static create factory.
     */
    private BogGulperMesh() {
    }

    /**
     * Returns a new MeshDefinition on each call, so repeated calls never share part definitions.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Base pivot at y=24
        PartDefinition base = root.addOrReplaceChild("base",
                        CubeListBuilder.create()
                                // rhizome + two crossed roots
                                .texOffs(166, 82).addBox(-2.5F, -3.0F, -2.5F, 5.0F, 3.0F, 5.0F)
                                .texOffs(208, 103).addBox(-5.0F, -1.0F, -1.0F, 10.0F, 1.0F, 2.0F)
                                .texOffs(134, 82).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 1.0F, 10.0F),
                        PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // ---- Fronds: 7 leaves on an uneven fan; each is a midrib, a flat
        // blade, an upright fin and three nubs ----
        base.addOrReplaceChild("frond0",
                CubeListBuilder.create()
                        .texOffs(50, 66).addBox(-0.5F, -0.5F, -15.0F, 1.0F, 1.0F, 15.0F)
                        .texOffs(44, 82).addBox(-4.5F, 0.0F, -15.0F, 9.0F, 0.0F, 14.0F)
                        .texOffs(190, 0).addBox(0.0F, -3.5F, -15.0F, 0.0F, 8.0F, 14.0F)
                        .texOffs(226, 82).addBox(-2.6F, -0.2F, -7.35F, 3.0F, 3.0F, 3.0F)
                        .texOffs(0, 103).addBox(1.0F, 0.6F, -9.4F, 2.0F, 2.0F, 2.0F)
                        .texOffs(8, 103).addBox(-2.2F, -2.4F, -13.3F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, -0.3F, 0.733F, 0.0F));
        // The seven frond yaws step by roughly 0.8 rad (0.733, 1.5359, 2.3213 ... 5.5501), which
        // leaves a wider gap of about 1.47 rad between frond6 and frond0. That gap is centred on
        // yRot 0, the -z side where the trap sits. Every frond tilts by a negative xRot so its tip
        // rises; the model's TELL state lifts the fronds further with a negative lean.
        base.addOrReplaceChild("frond1",
                CubeListBuilder.create()
                        .texOffs(212, 27).addBox(-0.5F, -0.5F, -17.0F, 1.0F, 1.0F, 17.0F)
                        .texOffs(178, 48).addBox(-4.5F, 0.0F, -17.0F, 9.0F, 0.0F, 16.0F)
                        .texOffs(62, 0).addBox(0.0F, -3.5F, -17.0F, 0.0F, 8.0F, 16.0F)
                        .texOffs(238, 82).addBox(-2.6F, -0.2F, -7.45F, 3.0F, 3.0F, 3.0F)
                        .texOffs(16, 103).addBox(1.0F, 0.6F, -11.46F, 2.0F, 2.0F, 2.0F)
                        .texOffs(24, 103).addBox(-2.2F, -2.4F, -14.3F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, -0.42F, 1.5359F, 0.0F));
        // Each blade and fin box starts 1 px in from the pivot and is 1 px shorter than its
        // midrib, so the midrib alone reaches the base.
        base.addOrReplaceChild("frond2",
                CubeListBuilder.create()
                        .texOffs(102, 48).addBox(-0.5F, -0.5F, -16.0F, 1.0F, 1.0F, 16.0F)
                        .texOffs(126, 66).addBox(-4.0F, 0.0F, -16.0F, 8.0F, 0.0F, 15.0F)
                        .texOffs(130, 0).addBox(0.0F, -3.0F, -16.0F, 0.0F, 7.0F, 15.0F)
                        .texOffs(0, 97).addBox(-2.6F, -0.2F, -6.5F, 3.0F, 3.0F, 3.0F)
                        .texOffs(32, 103).addBox(1.0F, 0.6F, -10.28F, 2.0F, 2.0F, 2.0F)
                        .texOffs(40, 103).addBox(-2.2F, -2.4F, -14.4F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, -0.26F, 2.3213F, 0.0F));
        // frond3 has yRot 3.1416, so it points straight back along +z, opposite the trap.
        base.addOrReplaceChild("frond3",
                CubeListBuilder.create()
                        .texOffs(170, 27).addBox(-0.5F, -0.5F, -18.0F, 1.0F, 1.0F, 18.0F)
                        .texOffs(50, 48).addBox(-4.5F, 0.0F, -18.0F, 9.0F, 0.0F, 17.0F)
                        .texOffs(14, 0).addBox(0.0F, -3.5F, -18.0F, 0.0F, 8.0F, 17.0F)
                        .texOffs(12, 97).addBox(-2.6F, -0.2F, -8.1F, 3.0F, 3.0F, 3.0F)
                        .texOffs(48, 103).addBox(1.0F, 0.6F, -10.84F, 2.0F, 2.0F, 2.0F)
                        .texOffs(56, 103).addBox(-2.2F, -2.4F, -15.4F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, -0.38F, 3.1416F, 0.0F));
        base.addOrReplaceChild("frond4",
                CubeListBuilder.create()
                        .texOffs(136, 48).addBox(-0.5F, -0.5F, -16.0F, 1.0F, 1.0F, 16.0F)
                        .texOffs(172, 66).addBox(-4.0F, 0.0F, -16.0F, 8.0F, 0.0F, 15.0F)
                        .texOffs(160, 0).addBox(0.0F, -3.0F, -16.0F, 0.0F, 7.0F, 15.0F)
                        .texOffs(24, 97).addBox(-2.6F, -0.2F, -6.8F, 3.0F, 3.0F, 3.0F)
                        .texOffs(64, 103).addBox(1.0F, 0.6F, -10.58F, 2.0F, 2.0F, 2.0F)
                        .texOffs(72, 103).addBox(-2.2F, -2.4F, -13.2F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, -0.24F, 3.9444F, 0.0F));
        base.addOrReplaceChild("frond5",
                CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-0.5F, -0.5F, -17.0F, 1.0F, 1.0F, 17.0F)
                        .texOffs(0, 66).addBox(-4.5F, 0.0F, -17.0F, 9.0F, 0.0F, 16.0F)
                        .texOffs(94, 0).addBox(0.0F, -3.5F, -17.0F, 0.0F, 8.0F, 16.0F)
                        .texOffs(36, 97).addBox(-2.6F, -0.2F, -8.05F, 3.0F, 3.0F, 3.0F)
                        .texOffs(80, 103).addBox(1.0F, 0.6F, -10.56F, 2.0F, 2.0F, 2.0F)
                        .texOffs(88, 103).addBox(-2.2F, -2.4F, -14.9F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, -0.4F, 4.7473F, 0.0F));
        base.addOrReplaceChild("frond6",
                CubeListBuilder.create()
                        .texOffs(82, 66).addBox(-0.5F, -0.5F, -15.0F, 1.0F, 1.0F, 15.0F)
                        .texOffs(90, 82).addBox(-4.0F, 0.0F, -15.0F, 8.0F, 0.0F, 14.0F)
                        .texOffs(0, 27).addBox(0.0F, -3.0F, -15.0F, 0.0F, 7.0F, 14.0F)
                        .texOffs(48, 97).addBox(-2.6F, -0.2F, -6.75F, 3.0F, 3.0F, 3.0F)
                        .texOffs(96, 103).addBox(1.0F, 0.6F, -10.3F, 2.0F, 2.0F, 2.0F)
                        .texOffs(104, 103).addBox(-2.2F, -2.4F, -12.7F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, -0.32F, 5.5501F, 0.0F));

        // ---- Stems: 3 upright stalks, each a core with two crossed planes
        // and three nubs ----
        base.addOrReplaceChild("stem0",
                CubeListBuilder.create()
                        .texOffs(28, 27).addBox(-0.5F, -20.0F, -0.5F, 1.0F, 20.0F, 1.0F)
                        .texOffs(36, 48).addBox(-3.5F, -19.0F, 0.0F, 7.0F, 18.0F, 0.0F)
                        .texOffs(48, 0).addBox(0.0F, -19.0F, -3.5F, 0.0F, 18.0F, 7.0F)
                        .texOffs(112, 103).addBox(-2.4F, -9.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                        .texOffs(120, 103).addBox(0.6F, -14.0F, 0.2F, 2.0F, 2.0F, 2.0F)
                        .texOffs(60, 97).addBox(-1.2F, -5.0F, 0.8F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(-2.0F, -2.5F, 1.5F, 0.16F, 0.0F, 0.22F));
        // The stems use boxes from negative y up to 0, so each rises above its pivot. The two
        // zero-thickness boxes render as crossed flat planes, giving the stalk width from any
        // angle.
        base.addOrReplaceChild("stem1",
                CubeListBuilder.create()
                        .texOffs(126, 0).addBox(-0.5F, -22.0F, -0.5F, 1.0F, 22.0F, 1.0F)
                        .texOffs(112, 27).addBox(-3.5F, -21.0F, 0.0F, 7.0F, 20.0F, 0.0F)
                        .texOffs(0, 0).addBox(0.0F, -21.0F, -3.5F, 0.0F, 20.0F, 7.0F)
                        .texOffs(128, 103).addBox(-2.4F, -9.9F, -1.0F, 2.0F, 2.0F, 2.0F)
                        .texOffs(136, 103).addBox(0.6F, -15.4F, 0.2F, 2.0F, 2.0F, 2.0F)
                        .texOffs(72, 97).addBox(-1.2F, -5.5F, 0.8F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(2.2F, -2.5F, 1.0F, 0.12F, 0.0F, -0.24F));
        // stem2 is set furthest back (z 2.6), clear of the trap, which sits at z -6.
        base.addOrReplaceChild("stem2",
                CubeListBuilder.create()
                        .texOffs(208, 27).addBox(-0.5F, -18.0F, -0.5F, 1.0F, 18.0F, 1.0F)
                        .texOffs(114, 66).addBox(-3.0F, -17.0F, 0.0F, 6.0F, 16.0F, 0.0F)
                        .texOffs(218, 0).addBox(0.0F, -17.0F, -3.0F, 0.0F, 16.0F, 6.0F)
                        .texOffs(144, 103).addBox(-2.4F, -8.1F, -1.0F, 2.0F, 2.0F, 2.0F)
                        .texOffs(152, 103).addBox(0.6F, -12.6F, 0.2F, 2.0F, 2.0F, 2.0F)
                        .texOffs(84, 97).addBox(-1.2F, -4.5F, 0.8F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.5F, 2.6F, 0.3F, 0.0F, 0.02F));

        // ---- Scapes: two 16 px flower stalks from the rhizome, y-scaled by
        // the model to the water depth ----
        float[] scapeX = {-1.0F, 1.6F};
        // scapeX and scapeZ are reused by the bloom loop below, which keeps bloom i directly above
        // scape i.
        float[] scapeZ = {1.2F, 2.4F};
        // The model reads scape0 and scape1 by name, so this count must stay two.
        for (int i = 0; i < 2; i++) {
            // A fresh builder on each pass keeps each scape to its own single box.
            CubeListBuilder stalk = CubeListBuilder.create();
            // A 1x1x16 box takes 2*(1+1)=4 px of texture width, so the i*4 step puts scape1's
            // texture right beside scape0's. The 16 px length is the unscaled length that the
            // model divides by when it sets yScale to the water depth.
            stalk.texOffs(170 + i * 4, 48).addBox(-0.5F, -16.0F, -0.5F, 1.0F, 16.0F, 1.0F);
            // The pivot at y -3 is the same -3 the model uses when it places each bloom at -3 -
            // depth, so the bloom lands on the scape's tip.
            base.addOrReplaceChild("scape" + i, stalk,
                    PartPose.offsetAndRotation(scapeX[i], -3.0F, scapeZ[i], 0.0F, 0.0F, 0.0F));
        }

        // ---- Blooms: one flower head per scape, a short stalk with three
        // petal tiers (leaf, bud, tip) stepping down around it ----
        float[] bloomYRot = {0.5F, -2.2F};
        // Each bloom's rest y of -32 is replaced every frame by the model, but its x and z are
        // kept and offset. bloomYRot gives the two heads different facings.
        for (int i = 0; i < 2; i++) {
            CubeListBuilder blade = CubeListBuilder.create();
            // The stalk uses the same 4 px texture step as the scapes.
            blade.texOffs(158 + i * 4, 82).addBox(-0.5F, -9.0F, -0.5F, 1.0F, 9.0F, 1.0F);
            // The three tiers are leaf, bud and tip. Each lower tier drops 2.5 px (leaf at -9.5,
            // -7, -4.5) and is shifted sideways around the stalk.
            blade.texOffs(172 + i * 42, 97).addBox(-2.0F, -9.5F, -3.4F, 4.0F, 1.5F, 3.0F);
            blade.texOffs(160 + i * 24, 103).addBox(-1.0F, -11.0F, -1.9F, 2.0F, 1.5F, 2.0F);
            blade.texOffs(232 + i * 12, 103).addBox(-0.5F, -8.0F, -0.9F, 1.0F, 1.5F, 1.0F);
            // A 4x1.5x3 leaf box spans 2*(3+4)=14 px of texture, so the three leaves of head 0 sit
            // at U 172, 186 and 200, and head 1's leaves move over by 3*14=42 to 214, 228 and 242.
            blade.texOffs(186 + i * 42, 97).addBox(-3.044F, -7.0F, -1.0672F, 4.0F, 1.5F, 3.0F);
            // A 2x1.5x2 bud spans 8 px, so head 0 uses U 160, 168 and 176, and head 1 moves over
            // by 24 to 184, 192 and 200.
            blade.texOffs(168 + i * 24, 103).addBox(-2.044F, -8.5F, 0.4328F, 2.0F, 1.5F, 2.0F);
            // A 1x1.5x1 tip spans 4 px. Head 1 moves over by 12, and its last tip at U 252 ends
            // exactly at the 256 px texture edge.
            blade.texOffs(236 + i * 12, 103).addBox(-1.544F, -5.5F, 1.4328F, 1.0F, 1.5F, 1.0F);
            blade.texOffs(200 + i * 42, 97).addBox(-0.7915F, -4.5F, -1.2932F, 4.0F, 1.5F, 3.0F);
            blade.texOffs(176 + i * 24, 103).addBox(0.2085F, -6.0F, 0.2068F, 2.0F, 1.5F, 2.0F);
            blade.texOffs(240 + i * 12, 103).addBox(0.7085F, -3.0F, 1.2068F, 1.0F, 1.5F, 1.0F);
            base.addOrReplaceChild("bloom" + i, blade,
                    PartPose.offsetAndRotation(scapeX[i], -32.0F, scapeZ[i], 0.0F, bloomYRot[i], 0.0F));
        }

        // ---- Trap: the sac, facing -z ----
        CubeListBuilder sac = CubeListBuilder.create();
        // The sac is four overlapping boxes: a core, two slabs widened along x and along z, and a
        // taller, narrower block. Together they round off its outline.
        sac.texOffs(32, 27).addBox(-5.5F, -9.0F, -5.5F, 11.0F, 8.5F, 11.0F);
        sac.texOffs(0, 82).addBox(-6.5F, -7.5F, -4.5F, 13.0F, 6.0F, 9.0F);
        sac.texOffs(126, 27).addBox(-4.5F, -7.5F, -6.5F, 9.0F, 6.0F, 13.0F);
        sac.texOffs(76, 27).addBox(-4.5F, -10.5F, -4.5F, 9.0F, 10.5F, 9.0F);
        // All sac boxes run from about y -10.5 to 0 and are centred in x and z. The model's
        // xScale/yScale/zScale therefore swell the sac upward and evenly sideways from this pivot,
        // in front of the base at z -6, rather than pushing it into the ground.
        PartDefinition trap = base.addOrReplaceChild("trap", sac,
                PartPose.offsetAndRotation(0.0F, -0.5F, -6.0F, 0.0F, 0.0F, 0.0F));

        // the door flap — hinge at the top edge so xRot swings it open
        trap.addOrReplaceChild("door",
                CubeListBuilder.create()
                        .texOffs(96, 97).addBox(-2.5F, 0.0F, -0.5F, 5.0F, 5.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, -6.55F, 0.0F, 0.0F, 0.0F));

        // four hairs on the sac's front, an upper pair and a lower pair
        float[] hairX = {-2.0F, 2.0F, -3.0F, 3.0F};
        // The hair yaws are mirrored in sign, so each left and right hair in a pair splays outward
        // symmetrically.
        float[] hairYRot = {0.35F, -0.35F, 0.55F, -0.55F};
        for (int i = 0; i < 4; i++) {
            CubeListBuilder hair = CubeListBuilder.create();
            // Each hair is a flat 3x0x5 plate crossed by an upright 0x3x5 plane, both reaching 5
            // px forward along -z. The plate spans 2*(5+3)=16 px of texture, hence the i*16 step.
            hair.texOffs(108 + i * 16, 97).addBox(-1.5F, -1.5F, -5.0F, 3.0F, 0.0F, 5.0F);
            // The upright plane spans 2*(5+0)=10 px, hence the i*10 step.
            hair.texOffs(186 + i * 10, 82).addBox(0.0F, -1.5F, -5.0F, 0.0F, 3.0F, 5.0F);
            // Hairs 0 and 1 sit at y -7.5, tilted up by xRot -0.55, and hairs 2 and 3 sit lower at
            // y -4.5, nearly level. All of them sit on the sac's front at z -6.5. The model's
            // flare adds -xRot to the upper pair and opposite yRot to the lower pair.
            trap.addOrReplaceChild("hair" + i, hair,
                    PartPose.offsetAndRotation(hairX[i], i < 2 ? -7.5F : -4.5F, -6.5F, i < 2 ? -0.55F : 0.05F,
                            hairYRot[i], 0.0F));
        }
        // The mesh carries no texture size of its own; the caller supplies TEXTURE_WIDTH and
        // TEXTURE_HEIGHT when baking it into a layer.
        return mesh;
    }
}
