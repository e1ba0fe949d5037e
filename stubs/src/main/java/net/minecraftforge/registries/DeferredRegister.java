package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stand-in for Forge's DeferredRegister: a mod's entries for one registry, put into it when the
 * registry's {@link RegisterEvent} reaches the mod bus it is attached to.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        // Forge rejects new entries only once the RegisterEvent has fired; this stub already
        // rejects them as soon as register(bus) has attached it.
        if (attached) throw new IllegalStateException("Cannot add entries after the register is attached to a bus");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modid, name);
        if (entries.putIfAbsent(id, factory) != null) throw new IllegalArgumentException("Duplicate registration " + id);
        return new RegistryObject<>(registryKey, id);
    }

    /** Attaches this register to the mod bus, which later carries the registry's {@link RegisterEvent}. */
    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("Register already attached to a bus");
        attached = true;
        bus.addListener(this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        for (Map.Entry<ResourceLocation, Supplier<? extends T>> e : entries.entrySet()) {
            Supplier<? extends T> factory = e.getValue();
            event.register(registryKey, e.getKey(), factory::get);
        }
    }
}
