package net.minecraft;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in plumbing, not a Minecraft class: where a loader's patches or mixins would hook into
 * the game. Each loader's stand-in adds its event posting here; the game calls these.
 */
public final class LoaderHooks {
    private LoaderHooks() {}

    public static final List<Consumer<MinecraftServer>> SERVER_TICK_START = new ArrayList<>();
    public static final List<Consumer<MinecraftServer>> SERVER_TICK_END = new ArrayList<>();
    public static final List<Consumer<ServerPlayer>> PLAYER_LOGGED_IN = new ArrayList<>();
    public static final List<Consumer<Minecraft>> CLIENT_TICK_START = new ArrayList<>();
    public static final List<Consumer<Minecraft>> CLIENT_TICK_END = new ArrayList<>();

    public static <T> void fire(List<Consumer<T>> hooks, T arg) {
        for (Consumer<T> h : hooks) h.accept(arg);
    }
}
