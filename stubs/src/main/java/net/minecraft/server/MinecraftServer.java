package net.minecraft.server;

import net.minecraft.LoaderHooks;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Stand-in for Minecraft's MinecraftServer: one overworld, its players, and tasks handed to it
 * with {@link #execute}, run at the start of the next tick.
 */
public abstract class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running = true;

    protected MinecraftServer(GameRules rules) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, rules));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    /**
     * Always empty here, unlike Minecraft, which gives the server's loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public boolean isRunning() { return running; }

    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the waiting tasks, then one tick of every level, between the loaders' tick hooks. */
    public void tickServer() {
        if (!running) return;
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        LoaderHooks.fire(LoaderHooks.SERVER_TICK_START, this);
        tickCount++;
        for (ServerLevel l : levels.values()) l.tick();
        LoaderHooks.fire(LoaderHooks.SERVER_TICK_END, this);
    }

    public void halt() {
        running = false;
        playerList.removeAll();
    }
}
