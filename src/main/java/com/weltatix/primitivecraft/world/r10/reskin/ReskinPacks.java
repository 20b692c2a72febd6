package com.weltatix.primitivecraft.world.r10.reskin;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.DepthsConfig;
import com.weltatix.primitivecraft.tribe.TribeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.KnownPack;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.resource.JarContentsPackResources;
import net.neoforged.neoforgespi.language.IModInfo;

import org.jspecify.annotations.Nullable;

/**
 * The world re-skin, behind worldReskin: built-in resource packs that
 * retexture vanilla blocks with the Ice Age look. Only textures change;
 * every block, drop and recipe stays vanilla.
 *
 * <p>{@link #captureOff} turns every re-skin pack off for the whole
 * process.</p>
 */
public final class ReskinPacks {
    public static final String MAIN = "world_reskin";
    public static final String AZURITE = "world_reskin_azurite";
    public static final String AMBER = "world_reskin_amber";

    /** On when worldReskin is on and captureOff isn't set. */
    public static boolean active() {
        return ReskinConfig.worldReskin() && !captureOff;
    }

    /**
     * Volatile because it can be set from one thread while the pack source is queried from
     * another.
     */
    private static volatile boolean captureOff;

    /** Turns every re-skin pack (main, azurite, amber) off at once. */
    public static void setCaptureOff(boolean off) {
        captureOff = off;
    }

    static void addPacks(AddPackFindersEvent event) {
        // The re-skin packs only hold client textures, so server data finders get nothing.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        event.addRepositorySource(out -> {
            // Checked each time the repository is scanned, so a later reload sees the current
            // switch and captureOff.
            if (!active()) {
                return;
            }
            Pack main = create(MAIN);
            // Without a readable main pack the children are dropped too, since they only ship
            // attached to it.
            if (main == null) {
                return;
            }
            // The family packs ride with the main pack as children,
            // each one behind its own config.
            List<Pack> children = new ArrayList<>();
            if (DepthsConfig.enabled("reskinEnchanting")) {
                addIfPresent(children, create("world_reskin_azurite"));
            }
            if (TribeConfig.villagers()) {
                addIfPresent(children, create(AMBER));
            }
            // Children load with the main pack and share its place in the pack list.
            out.accept(children.isEmpty() ? main : main.withChildren(children));
        });
    }

    private static void addIfPresent(List<Pack> list, @Nullable Pack pack) {
        if (pack != null) {
            list.add(pack);
        }
    }

    @Nullable
    public static Pack create(String name) {
        IModInfo mod = ModList.get().getModContainerById("primitivecraft")
                .orElseThrow().getModInfo();
        // Example: name "world_reskin" gives "mod/primitivecraft:resourcepacks/world_reskin" when
        // PrimitiveCraft.id uses the primitivecraft namespace.
        String id = "mod/" + PrimitiveCraft.id("resourcepacks/" + name);
        // Returns null when the pack.mcmeta can't be read; the pack is required, placed on top and
        // not fixed in position.
        return Pack.readMetaAndCreate(
                new PackLocationInfo(id,
                        Component.translatable("pack.primitivecraft." + name),
                        PackSource.BUILT_IN,
                        Optional.of(new KnownPack("neoforge", id, mod.getVersion().toString()))),
                new JarContentsPackResources.JarContentsResourcesSupplier(
                        mod.getOwningFile().getFile().getContents(), "resourcepacks/" + name),
                PackType.CLIENT_RESOURCES,
                new PackSelectionConfig(true, Pack.Position.TOP, false));
    }

    private ReskinPacks() {}
}
