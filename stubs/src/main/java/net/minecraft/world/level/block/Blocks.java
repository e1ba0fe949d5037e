package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** Stand-in for Minecraft's Blocks: the vanilla blocks the mod, its data and the flat world name. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(props(MapColor.STONE, SoundType.STONE, 1.5f)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(props(MapColor.STONE, SoundType.STONE, 1.5f)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(props(MapColor.GRASS, SoundType.GRASS, 0.6f)));
    public static final Block DIRT = register("dirt", new Block(props(MapColor.DIRT, SoundType.GRAVEL, 0.5f)));
    public static final Block BEDROCK = register("bedrock", new Block(props(MapColor.STONE, SoundType.STONE, -1f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(props(MapColor.WOOD, SoundType.WOOD, 2f)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(props(MapColor.WOOD, SoundType.WOOD, 2.5f)));
    public static final Block SHORT_GRASS = register("short_grass",
            new Block(props(MapColor.PLANT, SoundType.GRASS, 0).noCollission().replaceable()));

    /**
     * Explosion resistance is set equal to hardness, unlike Minecraft, where stone has 1.5 and 6
     * and bedrock -1 and 3600000.
     */
    private static BlockBehaviour.Properties props(MapColor color, SoundType sound, float strength) {
        return BlockBehaviour.Properties.of().mapColor(color).sound(sound).strength(strength, strength);
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    public static void bootstrap() {}
}
