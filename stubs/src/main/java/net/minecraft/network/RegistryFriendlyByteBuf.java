// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.RegistryAccess;

/** A byte buffer that knows the registries (it wraps a plain netty buffer). */
public class RegistryFriendlyByteBuf extends WrappedByteBuf {
    private final RegistryAccess registryAccess;

    /**
     * Extends netty's buffer directly, not FriendlyByteBuf as in Minecraft.
     */
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
