package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's MultiBufferSource: hands out the buffer for a render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Stand-in for Minecraft's MultiBufferSource.BufferSource: one vertex-keeping buffer per render
     * type. Nothing is drawn, so nothing is flushed: {@link #clear()} empties them, which the game
     * renderer does at the start of each frame, so {@link #buffers()} holds the last frame's vertices.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override public BufferBuilder getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void clear() { buffers.clear(); }

        /** The buffers filled since the last {@link #clear()}, in first-use order. */
        public Map<RenderType, BufferBuilder> buffers() { return Collections.unmodifiableMap(buffers); }
    }
}
