package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelSettings;

/** Stand-in for Minecraft's IntegratedServer: the single-player server, ticked by the client. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(LevelSettings settings) {
        super(settings.gameRules());
    }
}
