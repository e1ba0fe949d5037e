/*
 * Supports only a seven-field group, where DataFixerUpper offers groups of one to sixteen fields;
 * decoding reads the fields in listed order, and a failing field throws rather than returning an
 * error result.
 */
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/** Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec built from its fields. */
public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    public static final class Instance<O> {
        @SuppressWarnings("unchecked")
        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6,
                RecordCodecBuilder<O, T7> f7) {
            return new P7<>(new RecordCodecBuilder[]{f1, f2, f3, f4, f5, f6, f7});
        }
    }

    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final RecordCodecBuilder<O, Object>[] fields;

        P7(RecordCodecBuilder<O, Object>[] fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> ctor) {
            MapCodec<O> record = new MapCodec<>() {
                @Override public O decode(JsonObject json) {
                    Object[] v = new Object[fields.length];
                    for (int i = 0; i < v.length; i++) v[i] = fields[i].codec.decode(json);
                    return ctor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]);
                }

                @Override public void encode(O value, JsonObject json) {
                    for (RecordCodecBuilder<O, Object> f : fields) f.codec.encode(f.getter.apply(value), json);
                }
            };
            return new RecordCodecBuilder<>(record, Function.identity());
        }
    }
}
