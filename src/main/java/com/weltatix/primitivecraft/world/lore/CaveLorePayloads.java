package com.weltatix.primitivecraft.world.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The cave-lore payloads sent from the server to the client.
 */
public final class CaveLorePayloads {

  /** Server → client: the player has entered a layer — speak its name, once. */
  public record TitleCard(String layer) implements CustomPacketPayload {
    public static final Type<TitleCard> TYPE = new Type<>(PrimitiveCraft.id("cavelore_title"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TitleCard> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.STRING_UTF8, TitleCard::layer, TitleCard::new);

    @Override
    public Type<TitleCard> type() {
      return TYPE;
    }
  }

  /**
   * Server → client: a verse was read, along with the player's reading state
   * after it.
   */
  public record ShowVerse(int verse, boolean hasHide, boolean added, int count) implements CustomPacketPayload {
    /** Received-verse values with no page: close, or open the journal. */
    public static final int CLOSE = 0;
    /**
     * A negative value is not a verse number, so it can stand for "open the journal" without
     * clashing with a real page.
     */
    public static final int JOURNAL = -1;
    public static final Type<ShowVerse> TYPE = new Type<>(PrimitiveCraft.id("cavelore_verse"));
    /**
     * The field order here is the wire order and has to match the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShowVerse> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, ShowVerse::verse,
        ByteBufCodecs.BOOL, ShowVerse::hasHide,
        ByteBufCodecs.BOOL, ShowVerse::added,
        ByteBufCodecs.VAR_INT, ShowVerse::count,
        ShowVerse::new);

    @Override
    public Type<ShowVerse> type() {
      return TYPE;
    }
  }

  /** One registration for every cave-lore payload. */
  public static void register(RegisterPayloadHandlersEvent event) {
    // The registrar version string "1" must match on both sides; change it whenever either
    // payload's wire format changes.
    event.registrar("1")
        .playToClient(TitleCard.TYPE, TitleCard.STREAM_CODEC)
        .playToClient(ShowVerse.TYPE, ShowVerse.STREAM_CODEC);
  }

  private CaveLorePayloads() {
  }
}
