package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.function.Supplier;

/**
 * Stand-in for NeoForge's DeferredHolder: the value registered under a key, found in its registry
 * once registration has put it there.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    /**
     * NeoForge's DeferredHolder is also a Holder; this stub is only a Supplier, so it is usable
     * nowhere a Holder is required.
     */
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.registry());
            Holder.Reference<?> h = registry == null ? null : registry.getHolder(key.location()).orElse(null);
            if (h == null) throw new IllegalStateException("Not registered yet: " + key);
            value = (T) h.value();
        }
        return value;
    }
}
