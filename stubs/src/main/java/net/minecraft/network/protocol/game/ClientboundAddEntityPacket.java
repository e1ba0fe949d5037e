package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.UUID;

/** Stand-in for Minecraft's ClientboundAddEntityPacket: an entity appears, with its place. */
public final class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    private final float yRot, xRot;

    /**
     * The tracked argument is ignored, whereas Minecraft takes position and rotation from it.
     */
    public ClientboundAddEntityPacket(Entity e, ServerEntity tracked) {
        id = e.getId();
        uuid = e.getUUID();
        type = e.getType();
        x = e.getX();
        y = e.getY();
        z = e.getZ();
        yRot = e.getYRot();
        xRot = e.getXRot();
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    @Override public void handle(ClientGamePacketListener h) { h.handleAddEntity(this); }
}
