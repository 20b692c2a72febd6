// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command and where; what it sends back is printed on standard output (the console of the start). */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final ServerLevel level;
    private final Vec3 position;
    private final float xRot;
    private final float yRot;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;

    public CommandSourceStack(ServerLevel level, Vec3 position, float xRot, float yRot, Entity entity, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, boolean silent) {
        this.level = level;
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.silent = silent;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** The rotation as (xRot, yRot). */
    public net.minecraft.world.phys.Vec2 getRotation() {
        return new net.minecraft.world.phys.Vec2(xRot, yRot);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(level, position, xRot, yRot, entity, permissionLevel, textName, displayName, server, silent);
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(level, position, xRot, yRot, entity, permissionLevel, entity.getName().getString(), entity.getDisplayName(),
            server, silent);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(level, position, xRot, yRot, entity, permissionLevel, textName, displayName, server, silent);
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(level, position, xRot, yRot, entity, permissionLevel, textName, displayName, server, true);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(this.level, position, xRot, yRot, entity, level, textName, displayName, server, silent);
    }

    /**
     * Prints to standard output unless silent and ignores broadcastToAdmins, unlike Minecraft,
     * which sends the message to the command's source and, when that flag is set, also to
     * operators who receive command feedback.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) System.out.println(message.get().getString());
    }

    /**
     * Prints plain text, unlike Minecraft, which sends the failure to the source in red when that
     * source accepts failures.
     */
    public void sendFailure(Component message) {
        if (!silent) System.out.println(message.getString());
    }

    public void sendSystemMessage(Component message) {
        if (!silent) System.out.println(message.getString());
    }
}
