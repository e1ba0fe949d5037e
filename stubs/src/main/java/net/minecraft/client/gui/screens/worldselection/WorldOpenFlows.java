package net.minecraft.client.gui.screens.worldselection;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

/** Stand-in for Minecraft's WorldOpenFlows: creates a world and joins it. */
public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Starts an integrated server for a new (always superflat) world and joins it. */
    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options) {
        // options is ignored here, unlike Minecraft.
        IntegratedServer server = new IntegratedServer(settings);
        minecraft.joinLocalServer(server, new GameProfile(java.util.UUID.nameUUIDFromBytes(levelId.getBytes()), "Dev"),
                settings.gameType());
    }
}
