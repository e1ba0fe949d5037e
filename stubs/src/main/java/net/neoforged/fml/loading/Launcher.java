package net.neoforged.fml.loading;

import net.minecraft.LoaderHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.server.Bootstrap;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Stand-in for NeoForge's client launcher (FML): finds each mod named in a
 * META-INF/neoforge.mods.toml and its {@code @Mod} class, constructs it with the mod bus, fires the
 * lifecycle on that bus, and runs the game.
 */
public final class Launcher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static Minecraft minecraft;

    private Launcher() {}

    public static void main(String[] args) {
        Main.run(start());
    }

    /** Everything up to the game's run loop: the mods made and loaded, and the client created. */
    public static synchronized Minecraft start() {
        if (minecraft != null) return minecraft;
        // the event bus logs through log4j-api, which has no implementation here: use its simple logger
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Bootstrap.bootStrap();
        hookGame();

        // All mods share this one bus in this stub, while NeoForge gives each mod container its
        // own mod bus.
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> modClass : Main.modClasses(MODS_TOML, Mod.class, Mod::value)) construct(modClass, modBus);

        // registration: one event per registry, the usual ones first
        for (Registry<?> r : Main.registrationOrder()) modBus.post(new RegisterEvent(r.key(), r));

        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();

        Minecraft mc = Main.createClient();
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        minecraft = mc;
        return mc;
    }

    /** The game's hooks post NeoForge's tick and login events on the game bus. */
    private static void hookGame() {
        IEventBus bus = NeoForge.EVENT_BUS;
        LoaderHooks.SERVER_TICK_START.add(s -> bus.post(new ServerTickEvent.Pre(s)));
        LoaderHooks.SERVER_TICK_END.add(s -> bus.post(new ServerTickEvent.Post(s)));
        LoaderHooks.PLAYER_LOGGED_IN.add(p -> bus.post(new PlayerEvent.PlayerLoggedInEvent(p)));
        LoaderHooks.CLIENT_TICK_START.add(mc -> bus.post(new ClientTickEvent.Pre()));
        LoaderHooks.CLIENT_TICK_END.add(mc -> bus.post(new ClientTickEvent.Post()));
    }

    private static void construct(Class<?> modClass, IEventBus modBus) {
        try {
            // This stub accepts only a constructor taking an IEventBus, while NeoForge also
            // accepts a no-argument constructor or ModContainer and Dist parameters.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
    }
}
