package net.minecraft.world.level.block;

/** Stand-in for Minecraft's SoundType: the sound set a block makes. */
public final class SoundType {
    /**
     * This holds only a name, with none of the sounds, volume or pitch of Minecraft's SoundType.
     */
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType BONE_BLOCK = new SoundType("bone_block");
    public static final SoundType CANDLE = new SoundType("candle");
    public static final SoundType LANTERN = new SoundType("lantern");

    @Override public String toString() { return name; }
}
