package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

import java.util.List;

/** Stand-in for Minecraft's ServerEntity: sends one entity's spawn, data and moves to clients. */
public class ServerEntity {
    private final ServerLevel level;
    private final Entity entity;
    private double lastX, lastY, lastZ;
    private float lastYRot, lastXRot;

    public ServerEntity(ServerLevel level, Entity entity) {
        this.level = level;
        this.entity = entity;
        remember();
    }

    private void remember() {
        lastX = entity.getX();
        lastY = entity.getY();
        lastZ = entity.getZ();
        lastYRot = entity.getYRot();
        lastXRot = entity.getXRot();
    }

    /** The entity appears on one player's client, with its synced values. */
    public void addPairing(ServerPlayer player) {
        player.connection.send(entity.getAddEntityPacket(this));
        List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
        if (!values.isEmpty()) player.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), values));
    }

    /** Sends the synced values that changed and, if it moved or turned, the entity's new place. */
    public void sendChanges() {
        List<SynchedEntityData.DataValue<?>> dirty = entity.getEntityData().packDirty();
        if (dirty != null) level.broadcast(new ClientboundSetEntityDataPacket(entity.getId(), dirty));
        if (entity.getX() != lastX || entity.getY() != lastY || entity.getZ() != lastZ
                || entity.getYRot() != lastYRot || entity.getXRot() != lastXRot) {
            level.broadcast(new ClientboundTeleportEntityPacket(entity));
            remember();
        }
    }
}
