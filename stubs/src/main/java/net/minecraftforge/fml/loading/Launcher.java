package net.minecraftforge.fml.loading;

import net.minecraft.LoaderHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.server.Bootstrap;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Stand-in for Forge's client launcher (FML): finds each mod named in a META-INF/mods.toml and its
 * {@code @Mod} class, constructs it while FMLJavaModLoadingContext holds the mod bus, fires the
 * lifecycle on that bus, and runs the game.
 */
public final class Launcher {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static Minecraft minecraft;

    private Launcher() {}

    public static void main(String[] args) {
        Main.run(start());
    }

    /** Everything up to the game's run loop: the mods made and loaded, and the client created. */
    public static synchronized Minecraft start() {
        if (minecraft != null) return minecraft;
        Bootstrap.bootStrap();
        hookGame();

        // All mods share this one bus in this stub, while Forge gives each mod container its own
        // mod bus.
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> modClass : Main.modClasses(MODS_TOML, Mod.class, Mod::value)) construct(modClass, modBus);

        // registration: one event per registry, the usual ones first
        for (Registry<?> r : Main.registrationOrder()) modBus.post(new RegisterEvent(r.key(), r));

        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runEnqueuedWork();

        Minecraft mc = Main.createClient();
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runEnqueuedWork();
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        minecraft = mc;
        return mc;
    }

    /** The game's hooks post Forge's tick events (both phases) and login event on the game bus. */
    private static void hookGame() {
        IEventBus bus = MinecraftForge.EVENT_BUS;
        LoaderHooks.SERVER_TICK_START.add(s -> bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, s)));
        LoaderHooks.SERVER_TICK_END.add(s -> bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, s)));
        LoaderHooks.PLAYER_LOGGED_IN.add(p -> bus.post(new PlayerEvent.PlayerLoggedInEvent(p)));
        LoaderHooks.CLIENT_TICK_START.add(mc -> bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START)));
        LoaderHooks.CLIENT_TICK_END.add(mc -> bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
    }

    private static void construct(Class<?> modClass, IEventBus modBus) {
        try {
            new FMLJavaModLoadingContext(modBus).construct(modClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
    }
}
