/*
 * Unlike DataFixerUpper, a missing required field throws IllegalArgumentException on decode
 * instead of giving an error result.
 */
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** Stand-in for DataFixerUpper's MapCodec: reads and writes a value as fields of a JSON object. */
public abstract class MapCodec<A> {
    public abstract A decode(JsonObject json);

    public abstract void encode(A value, JsonObject json);

    static <A> MapCodec<A> field(Codec<A> codec, String name, A defaultValue, boolean optional) {
        return new MapCodec<>() {
            @Override public A decode(JsonObject json) {
                if (!json.has(name)) {
                    if (optional) return defaultValue;
                    throw new IllegalArgumentException("No key " + name);
                }
                return codec.decode(json.get(name));
            }

            @Override public void encode(A value, JsonObject json) {
                if (!optional || !value.equals(defaultValue)) json.add(name, codec.encode(value));
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
