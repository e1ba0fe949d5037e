package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's ClientboundSetTimePacket: the level's game time and day time. */
public record ClientboundSetTimePacket(long gameTime, long dayTime) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener h) { h.handleSetTime(this); }
}
