package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's ClientboundPlayerPositionPacket: the server moves the player. */
public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener h) { h.handleMovePlayer(this); }
}
