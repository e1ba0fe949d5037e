package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's FriendlyByteBuf: netty bytes with the game's read/write helpers. */
public class FriendlyByteBuf {
    protected final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }

    /** A string as its byte length, then its UTF-8 bytes. */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The length goes as a four-byte int with no size limit, where Minecraft writes a VarInt
        // and caps the string length.
        source.writeInt(b.length);
        source.writeBytes(b);
        return this;
    }

    public String readUtf() {
        byte[] b = new byte[source.readInt()];
        source.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public int readableBytes() { return source.readableBytes(); }
}
