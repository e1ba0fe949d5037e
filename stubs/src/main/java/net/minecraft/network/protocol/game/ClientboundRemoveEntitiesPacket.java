package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's ClientboundRemoveEntitiesPacket. */
public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<ClientGamePacketListener> {
    /**
     * Ids are an int array, not an IntList.
     */
    @Override public void handle(ClientGamePacketListener h) { h.handleRemoveEntities(this); }
}
