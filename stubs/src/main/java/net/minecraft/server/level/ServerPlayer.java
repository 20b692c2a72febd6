// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

/** A player on the server. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final ClientInformation clientInformation;
    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.advancements = new PlayerAdvancements(this);
        // a listener even before the player joins (placeNewPlayer gives it the joining connection)
        this.connection = new ServerGamePacketListenerImpl(server,
            new net.minecraft.network.Connection(net.minecraft.network.protocol.PacketFlow.SERVERBOUND), this);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** Sets the game mode and the abilities that go with it (creative: instabuild, invulnerable, may fly). */
    public boolean setGameMode(GameType mode) {
        if (mode == null || mode == gameMode) return false;
        this.gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        // Spectator flying is left as it was; the host's spectator mode also turns flying on.
        if (!getAbilities().mayfly) getAbilities().flying = false;
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    /** A source for commands this player runs: at the player, with operator permissions (the start's player runs the mod's commands). */
    public CommandSourceStack createCommandSourceStack() {
        // The host uses the player's own permission level; here it is always the owners' level.
        return new CommandSourceStack(level(), position(), getXRot(), getYRot(), this, Commands.LEVEL_OWNERS,
            getGameProfile().name(), getName(), server, false);
    }
}
