package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's Items: the vanilla items the mod, its spec and its guide name. */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().stacksTo(1)));
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item BONE_MEAL = item("bone_meal");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item EMERALD = item("emerald");
    public static final Item STONE = block(Blocks.STONE);
    public static final Item STONE_BRICKS = block(Blocks.STONE_BRICKS);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);

    static {
        // The items in these loops and the milk bucket are registered but get no field here,
        // unlike Minecraft's Items, which has a field for each.
        for (String dye : new String[]{"orange", "yellow", "red", "lime", "green", "light_blue", "blue", "cyan", "purple", "magenta"})
            item(dye + "_dye");
        for (String id : new String[]{"paper", "string", "stick", "wheat", "sugar", "bone", "candle", "clay_ball",
                "cocoa_beans", "iron_ingot", "torch", "flower_pot"})
            item(id);
        register("milk_bucket", new Item(new Item.Properties().stacksTo(1)));
    }

    private static Item item(String id) { return register(id, new Item(new Item.Properties())); }

    private static Item block(Block b) {
        return register(BuiltInRegistries.BLOCK.getKey(b).getPath(), new BlockItem(b, new Item.Properties()));
    }

    private static Item register(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, id, item); }

    public static void bootstrap() {}
}
