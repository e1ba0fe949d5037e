package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's ClientboundTeleportEntityPacket: an entity's new place and rotation. */
public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, float yRot, float xRot, boolean onGround)
        implements Packet<ClientGamePacketListener> {
    public ClientboundTeleportEntityPacket(Entity e) {
        this(e.getId(), e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), e.onGround());
    }

    @Override public void handle(ClientGamePacketListener h) { h.handleTeleportEntity(this); }
}
