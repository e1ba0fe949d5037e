package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

import java.util.List;

/** Stand-in for Minecraft's ClientboundSetEntityDataPacket: changed synced values of an entity. */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems)
        implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener h) { h.handleSetEntityData(this); }
}
