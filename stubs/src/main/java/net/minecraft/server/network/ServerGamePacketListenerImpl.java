package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server. */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        // Unlike Minecraft's constructor, this does not set player.connection, so the caller must
        // assign it.
        this.player = player;
    }

    public void send(Packet<?> packet) { connection.send(packet); }

    public Connection getConnection() { return connection; }

    public MinecraftServer getServer() { return server; }
}
