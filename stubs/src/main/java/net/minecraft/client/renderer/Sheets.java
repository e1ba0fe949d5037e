package net.minecraft.client.renderer;

/** Stand-in for Minecraft's Sheets: the render types for drawing blocks out of the block atlas. */
public final class Sheets {
    private static final RenderType CUTOUT_BLOCK = new RenderType("entity_cutout[block_atlas]");
    private static final RenderType TRANSLUCENT_CULL_BLOCK = new RenderType("item_entity_translucent_cull[block_atlas]");

    private Sheets() {}

    public static RenderType cutoutBlockSheet() { return CUTOUT_BLOCK; }
    public static RenderType translucentCullBlockSheet() { return TRANSLUCENT_CULL_BLOCK; }
}
