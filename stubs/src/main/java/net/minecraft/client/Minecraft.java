package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.LoaderHooks;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for Minecraft's client. It starts at the title screen; each tick runs the tasks handed
 * to it, ticks the integrated server once a world is open, ticks its own world copy and particles
 * between the loaders' tick hooks, and draws one frame.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new MainTarget(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private IntegratedServer singleplayerServer;
    private boolean running = true;
    private int tickCount;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.entityRenderDispatcher = new EntityRenderDispatcher(this);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this);
        this.gameRenderer = new GameRenderer(this);
        setScreen(null);
    }

    public static Minecraft getInstance() { return instance; }

    /** Opens a screen; with none and no world open, the title screen. */
    public void setScreen(Screen s) {
        if (screen != null) screen.removed();
        if (s == null && level == null) s = new TitleScreen();
        screen = s;
        if (s != null) s.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Always null here; Minecraft returns the loading overlay while resources load.
     */
    public Overlay getOverlay() { return null; }
    public void tell(Runnable task) { tasks.add(task); }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public boolean isPaused() { return singleplayerServer != null && screen != null && screen.isPauseScreen(); }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public SoundManager getSoundManager() { return soundManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    public void stop() { running = false; }

    /**
     * Joins a new integrated server once it has started (ticked once): the client gets its world
     * copy and player, the server its player, and the two are linked by a connection that hands
     * packets to the client.
     */
    public void joinLocalServer(IntegratedServer server, GameProfile profile, GameType type) {
        server.tickServer();
        singleplayerServer = server;
        ClientLevel cl = new ClientLevel(this);
        LocalPlayer lp = new LocalPlayer(cl, profile);
        level = cl;
        player = lp;
        gameMode = new MultiPlayerGameMode(this);
        cl.addEntity(lp);
        particleEngine.setLevel(cl);
        Connection connection = new Connection();
        connection.setListener(new ClientPacketListener(this, cl));
        ServerPlayer sp = new ServerPlayer(server, server.overworld(), profile);
        sp.setGameMode(type);
        sp.moveTo(0.5, -60, 0.5, 0, 0);
        lp.moveTo(0.5, -60, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(connection, sp);
        setScreen(null);
    }

    /** One client tick: tasks, the integrated server, then the client world, between the loaders' hooks. */
    public void tick() {
        tickCount++;
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        boolean paused = isPaused();
        // Minecraft runs the integrated server on its own thread; here it ticks in step, once per
        // client tick.
        if (singleplayerServer != null && !paused) singleplayerServer.tickServer();
        LoaderHooks.fire(LoaderHooks.CLIENT_TICK_START, this);
        if (screen != null) screen.tick();
        if (level != null && !paused) {
            level.tick();
            particleEngine.tick();
        }
        LoaderHooks.fire(LoaderHooks.CLIENT_TICK_END, this);
    }

    /** A tick, then a frame. */
    public void runTick() {
        tick();
        // Every frame uses partial tick 0, one frame per tick, unlike Minecraft's frame-driven
        // loop.
        gameRenderer.render(0f);
    }

    /** Runs until {@link #stop()} or {@code maxTicks} ticks, then closes the world. */
    public void run(int maxTicks) {
        while (running && tickCount < maxTicks) runTick();
        if (singleplayerServer != null) singleplayerServer.halt();
    }
}
