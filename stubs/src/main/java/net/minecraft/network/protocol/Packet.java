package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** Stand-in for Minecraft's Packet: a message handled by a listener on the other side. */
public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
