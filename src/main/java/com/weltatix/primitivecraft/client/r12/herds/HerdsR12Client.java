/*
 * Registers client-side rendering for three herd species and the herd carcass on NeoForge's client
 * event bus. Each species has two layer locations, one for the adult model and one for the young.
 * registerLayers builds both layers from a single mesh supplier and shrinks the young one.
 * registerRenderers gives each species renderer its adult and young locations, its pose and a list
 * of names. Both event handlers read the same static constants, so a location keeps the same value
 * in registration and in rendering.
 */
package com.weltatix.primitivecraft.client.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.herds.ModR12Herds;
import com.weltatix.primitivecraft.entity.r12.herds.ReindeerGait;
import com.weltatix.primitivecraft.entity.r12.herds.ReindeerPose;
import com.weltatix.primitivecraft.entity.r12.herds.SaigaGait;
import com.weltatix.primitivecraft.entity.r12.herds.SaigaPose;
import com.weltatix.primitivecraft.entity.r12.herds.WildHorseGait;
import com.weltatix.primitivecraft.entity.r12.herds.WildHorsePose;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the herd animals: renderers and layer definitions. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class HerdsR12Client {
    public static final ModelLayerLocation WILD_HORSE = layer("wild_horse");
    public static final ModelLayerLocation WILD_HORSE_YOUNG = layer("wild_horse_foal");
    public static final ModelLayerLocation REINDEER = layer("reindeer");
    public static final ModelLayerLocation REINDEER_YOUNG = layer("reindeer_calf");
    public static final ModelLayerLocation SAIGA = layer("saiga");
    public static final ModelLayerLocation SAIGA_YOUNG = layer("saiga_lamb");

    /**
     * Each pose combines ten numeric values with the species' HORNS and TREE data and its gait
     * SPEC. They are only passed to HerdsQuadrupedRenderer, and they are package-private so other
     * classes in this package can read them.
     */
    static final HerdsQuadrupedModel.Pose WILD_HORSE_POSE = new HerdsQuadrupedModel.Pose(0.30F, 1.10F, 0.90F,
            0.20F, 1.00F, 0.35F, 0.60F, 1.00F, 1.35F, 0.0F, WildHorsePose.HORNS, WildHorsePose.TREE,
            WildHorseGait.SPEC);
    static final HerdsQuadrupedModel.Pose REINDEER_POSE = new HerdsQuadrupedModel.Pose(0.25F, 0.90F, 0.70F,
            0.15F, 0.85F, 0.30F, 0.50F, 0.62F, 1.35F, 0.0F, ReindeerPose.HORNS, ReindeerPose.TREE,
            ReindeerGait.SPEC);
    static final HerdsQuadrupedModel.Pose SAIGA_POSE = new HerdsQuadrupedModel.Pose(0.20F, 0.80F, 0.60F, 0.15F,
            0.90F, 0.35F, 0.50F, 0.00F, 1.35F, 0.55F, SaigaPose.HORNS, SaigaPose.TREE,
            SaigaGait.SPEC);

    /**
     * Each location uses the mod's namespace through PrimitiveCraft.id and the layer name "main",
     * so adult and young locations differ only in their path, for example "wild_horse" versus
     * "wild_horse_foal".
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(PrimitiveCraft.id(name), "main");
    }

    /**
     * Each renderer is built from the context the event supplies. Every herd renderer receives its
     * adult and young locations, its pose, a float and four strings: the species name followed by
     * three more names, e.g. "reindeer", "bull", "cow", "calf".
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModR12Herds.WILD_HORSE.get(),
                ctx -> new HerdsQuadrupedRenderer<>(ctx, WILD_HORSE, WILD_HORSE_YOUNG, WILD_HORSE_POSE,
                        0.8F, "wild_horse", "stallion", "mare", "foal"));
        event.registerEntityRenderer(ModR12Herds.REINDEER.get(),
                ctx -> new HerdsQuadrupedRenderer<>(ctx, REINDEER, REINDEER_YOUNG, REINDEER_POSE,
                        0.7F, "reindeer", "bull", "cow", "calf"));
        event.registerEntityRenderer(ModR12Herds.SAIGA.get(),
                ctx -> new HerdsQuadrupedRenderer<>(ctx, SAIGA, SAIGA_YOUNG, SAIGA_POSE,
                        0.5F, "saiga", "ram", "ewe", "lamb"));
        // The carcass has no pose or young variant and is built directly by its renderer's
        // constructor.
        event.registerEntityRenderer(ModR12Herds.CARCASS.get(), HerdsCarcassRenderer::new);
    }

    /**
     * Texture sizes are passed as literals: 128 by 64 for the horse and reindeer, and 64 by 64 for
     * the saiga. The reindeer's size equals ReindeerMesh.TEXTURE_WIDTH and TEXTURE_HEIGHT, but
     * these are separate values, so editing one leaves the other unchanged.
     */
    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        both(event, WILD_HORSE, WILD_HORSE_YOUNG, WildHorseMesh::create, 128, 64, WildHorseGait.SPEC.youngScale());
        both(event, REINDEER, REINDEER_YOUNG, ReindeerMesh::create, 128, 64, ReindeerGait.SPEC.youngScale());
        both(event, SAIGA, SAIGA_YOUNG, SaigaMesh::create, 64, 64, SaigaGait.SPEC.youngScale());
        event.registerLayerDefinition(HerdsCarcassRenderer.LAYER,
                HerdsCarcassRenderer.Model::createLayer);
    }

    /**
     * The two suppliers each call mesh.get(), so the adult and young layers are built from
     * separate MeshDefinition instances and the young scaling cannot reach the adult. Neither mesh
     * is built until the event invokes its supplier.
     */
    private static void both(EntityRenderersEvent.RegisterLayerDefinitions event, ModelLayerLocation adult,
                              ModelLayerLocation young, Supplier<MeshDefinition> mesh, int w, int h,
                              float youngScale) {
        event.registerLayerDefinition(adult, () -> LayerDefinition.create(mesh.get(), w, h));
        // MeshTransformer.scaling resizes the whole young mesh uniformly by youngScale; a value of
        // 1.0 would leave it the same size as the adult.
        event.registerLayerDefinition(young,
                () -> LayerDefinition.create(mesh.get(), w, h).apply(MeshTransformer.scaling(youngScale)));
    }

    private HerdsR12Client() {}
}
