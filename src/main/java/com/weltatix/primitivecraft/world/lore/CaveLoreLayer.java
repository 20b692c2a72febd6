package com.weltatix.primitivecraft.world.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.CaveLoreConfig;
import com.weltatix.primitivecraft.config.YetiConfig;
import com.weltatix.primitivecraft.registry.ModCaveLore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The cave-lore layers. Each layer is found by a biome tag, except Deep Dark,
 * which is the vanilla biome (see {@link YetiConfig#replaceWarden}).
 */
public enum CaveLoreLayer {
  ROOT_HOLLOWS,
  DEN_WARRENS,
  ANCESTRAL_DEPTHS,
  GLACIER_CAVES,
  DEEP_DARK;

  /** Lowercase id: the lang suffix and the server-to-client wire string. */
  public final String id;
  /** Biome tag for the layer; Deep Dark has none, the vanilla biome carries it. */
  public final @Nullable TagKey<Biome> tag;

  CaveLoreLayer() {
    this.id = name().toLowerCase(Locale.ROOT);
    // Deep Dark gets no tag, so any code reading `tag` must handle null for that layer.
    this.tag = name().equals("DEEP_DARK") ? null : TagKey.create(Registries.BIOME, PrimitiveCraft.id("cavelore/" + id));
  }

  /**
   * Returns null for an id no layer has, such as a wire string the client does not recognize.
   */
  public static @Nullable CaveLoreLayer byId(String id) {
    for (CaveLoreLayer layer : values())
      if (layer.id.equals(id)) return layer;
    return null;
  }

  /** The layer a biome belongs to, or `null` off the cave-lore map. */
  public static @Nullable CaveLoreLayer of(Holder<Biome> biome) {
    // Deep Dark is checked by its vanilla biome key first, because its tag is null.
    if (biome.is(Biomes.DEEP_DARK)) return DEEP_DARK;
    // This order decides which layer wins when a biome carries more than one tag; Glacier Caves
    // comes before the others.
    for (CaveLoreLayer layer : new CaveLoreLayer[]{GLACIER_CAVES, ROOT_HOLLOWS, DEN_WARRENS, ANCESTRAL_DEPTHS})
      if (biome.is(layer.tag)) return layer;
    return null;
  }

  public static @Nullable CaveLoreLayer at(Level level, BlockPos pos) {
    return of(level.getBiome(pos));
  }

  /** Layers this player has already been titled — the title card plays once. */
  public static List<String> seen(Entity player) {
    return player.getData(ModCaveLore.SEEN_LAYERS);
  }

  /** Marks a layer seen; returns whether this was the first sight of it. */
  public static boolean markSeen(Entity player, CaveLoreLayer layer) {
    List<String> seen = seen(player);
    // Duplicates are never stored, so each layer's title card is sent at most once per player.
    if (seen.contains(layer.id)) return false;
    // The stored list is replaced with a new immutable copy and never changed in place.
    List<String> more = new ArrayList<>(seen);
    more.add(layer.id);
    player.setData(ModCaveLore.SEEN_LAYERS, List.copyOf(more));
    return true;
  }

  /**
   * Whether the title card may speak this layer's name. Deep Dark is only
   * announced while the warden is replaced.
   */
  public boolean announced() {
    return this != DEEP_DARK || YetiConfig.replaceWarden();
  }

  /** First sightings, checked once a second per player. */
  public static void onPlayerTick(PlayerTickEvent.Post event) {
    // Adding the entity id spreads players over the 20 ticks, so not all of them are checked on
    // the same tick. The check runs once a second per player and only on the server.
    if (!(event.getEntity() instanceof ServerPlayer player) || (player.tickCount + player.getId()) % 20 != 0
        || !CaveLoreConfig.on(CaveLoreConfig.TITLE_CARDS))
      return;
    CaveLoreLayer layer = at(player.level(), player.blockPosition());
    // announced() comes before markSeen, so an unannounced Deep Dark is not marked seen and can
    // still get its card later if the warden is replaced.
    if (layer != null && layer.announced() && markSeen(player, layer))
      PacketDistributor.sendToPlayer(player, new CaveLorePayloads.TitleCard(layer.id));
  }
}
