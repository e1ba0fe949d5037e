package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's Connection. The integrated server's connection hands each packet
 * straight to the listener on the client's side, as the network would.
 */
public class Connection {
    private PacketListener listener;

    public void setListener(PacketListener listener) { this.listener = listener; }    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(Packet<?> packet) {
        if (listener != null) ((Packet) packet).handle(listener);
    }

    public void disconnect() { listener = null; }
}
