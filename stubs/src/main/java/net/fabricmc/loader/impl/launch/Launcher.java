package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.LoaderHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.Bootstrap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric Loader's client launcher: reads every fabric.mod.json on the classpath, runs
 * the "main" entrypoints, creates the client, runs the "client" entrypoints, and runs the game.
 */
public final class Launcher {
    private static Minecraft minecraft;

    private Launcher() {}

    public static void main(String[] args) {
        Main.run(start());
    }

    /** Everything up to the game's run loop: the entrypoints run and the client created. */
    public static synchronized Minecraft start() {
        if (minecraft != null) return minecraft;
        Bootstrap.bootStrap();
        hookGame();

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> main = new ArrayList<>();
        List<String> client = new ArrayList<>();
        readEntrypoints(loader, main, client);

        // Main entrypoints run before the client exists and client entrypoints run after it is
        // built, whereas Fabric Loader calls both from inside the client's constructor.
        for (String c : main) instantiate(loader, c, ModInitializer.class).onInitialize();
        Minecraft mc = Main.createClient();
        for (String c : client) instantiate(loader, c, ClientModInitializer.class).onInitializeClient();
        minecraft = mc;
        return mc;
    }

    /** The game's hooks call Fabric API's tick and join callbacks. */
    private static void hookGame() {
        LoaderHooks.SERVER_TICK_START.add(s -> ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(s));
        LoaderHooks.SERVER_TICK_END.add(s -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(s));
        LoaderHooks.PLAYER_LOGGED_IN.add(p ->
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.connection, p.connection::send, p.getServer()));
        LoaderHooks.CLIENT_TICK_START.add(mc -> ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc));
        LoaderHooks.CLIENT_TICK_END.add(mc -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc));
    }

    /** The "main" and "client" entrypoint class names of every fabric.mod.json, in classpath order. */
    private static void readEntrypoints(ClassLoader loader, List<String> main, List<String> client) {
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (entrypoints == null) continue;
                    addEntrypoints(entrypoints.getAsJsonArray("main"), main);
                    addEntrypoints(entrypoints.getAsJsonArray("client"), client);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An entrypoint is a class name, or an object whose "value" is one. */
    private static void addEntrypoints(JsonArray list, List<String> out) {
        if (list == null) return;
        for (JsonElement e : list) {
            // Only "value" is read, and it goes whole to Class.forName, so an "adapter" key is
            // ignored and a "Class::member" reference, which Fabric Loader's default adapter
            // accepts, fails in instantiate.
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
    }

    private static <T> T instantiate(ClassLoader loader, String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className, true, loader).getConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className + " as " + type.getSimpleName(), e);
        }
    }
}
