package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Stand-in for Forge's FMLJavaModLoadingContext: while the loader constructs a {@code @Mod} class,
 * {@link #get()} gives that mod's context and, through it, the mod's own event bus.
 */
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is being constructed");
        return current;
    }

    public IEventBus getModEventBus() { return modEventBus; }

    /** Constructs a mod class (no-argument constructor) with this context active. */
    public Object construct(Class<?> modClass) throws ReflectiveOperationException {
        current = this;
        try {
            return modClass.getConstructor().newInstance();
        } finally {
            current = null;
        }
    }
}
