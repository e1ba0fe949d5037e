package net.minecraft.server.players;

import net.minecraft.LoaderHooks;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's PlayerList: the players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    /**
     * A player joins: they get their connection, enter the level, are sent the world as it is,
     * and then the loaders hear of the login.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        ServerLevel level = player.serverLevel();
        level.addNewPlayer(player);
        level.sendLevelTo(player);
        player.onUpdateAbilities();
        LoaderHooks.fire(LoaderHooks.PLAYER_LOGGED_IN, player);
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            p.serverLevel().removeEntity(p);
            p.connection.getConnection().disconnect();
        }
        players.clear();
    }
}
