/*
 * Builds every block, item, figure entity type, the shared block entity type, the particle type
 * and the creative tab from the JSON spec files read through Spec. Each one is registered through
 * the platform, and the supplier that comes back is kept in a static map or field keyed by id.
 * register() has to run before anything reads these maps, and Animas.init calls it before its
 * flammability hook reads SPECS and BLOCKS. The maps are LinkedHashMaps, so iteration follows file
 * order, and that order decides the creative tab contents and the tab icon fallback. block() turns
 * an id into its DecoBlock.
 */
package com.pelvarel.nochedeanimas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvarel.nochedeanimas.block.BlockSpec;
import com.pelvarel.nochedeanimas.block.DecoBlock;
import com.pelvarel.nochedeanimas.block.DecoBlockEntity;
import com.pelvarel.nochedeanimas.compat.FxOptions;
import com.pelvarel.nochedeanimas.entity.FigureEntity;
import com.pelvarel.nochedeanimas.item.FigureItem;
import com.pelvarel.nochedeanimas.item.GuideItem;
import com.pelvarel.nochedeanimas.platform.Platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Todo el contenido, construido solo a partir del spec.
 * No hay una clase por bloque: una sola clase, y el spec mandando.
 */
public final class Content {

    /**
     * Parsed spec per block id, in blocks.json order; also the source for the block entity list
     * and for the flammable values.
     */
    public static final Map<String, BlockSpec> SPECS = new LinkedHashMap<>();

    /**
     * Suppliers from the platform; the blocks themselves come from the DecoBlock.create factories,
     * so readers go through get().
     */
    public static final Map<String, Supplier<Block>> BLOCKS = new LinkedHashMap<>();

    /**
     * Block items share their block's id, while figure items and the guide use items.json ids; put
     * means a repeated id replaces the earlier supplier in this map.
     */
    public static final Map<String, Supplier<Item>> ITEMS = new LinkedHashMap<>();

    /**
     * Entity types keyed by the figure ids listed in figures.json.
     */
    public static final Map<String, Supplier<EntityType<FigureEntity>>> FIGURES = new LinkedHashMap<>();

    /**
     * Null until register() runs, like FX and TAB.
     */
    public static Supplier<BlockEntityType<DecoBlockEntity>> BLOCK_ENTITY;

    public static Supplier<FxOptions.Type> FX;

    public static Supplier<CreativeModeTab> TAB;

    private Content() {}

    /**
     * Order matters: blocks must be in BLOCKS before the block entity list is built. The tab icon
     * is sugar_skull when that item exists, otherwise the first block in SPECS, so an empty
     * blocks.json without that item leaves the icon with no id to use.
     */
    static void register() {
        Platform pl = Platform.get();

        // --- bloques e ítems, uno por pieza ---
        for (JsonElement el : Spec.load("blocks.json").getAsJsonArray()) {
            BlockSpec s = new BlockSpec(el.getAsJsonObject());
            SPECS.put(s.id, s);
            // bRef is captured so that the BlockItem factory resolves its block lazily, inside its
            // own supplier.
            Supplier<Block> bRef = pl.register(Registries.BLOCK, s.id, () -> DecoBlock.create(s));
            BLOCKS.put(s.id, bRef);
            ITEMS.put(s.id, pl.register(Registries.ITEM, s.id, () -> new BlockItem(bRef.get(), new Item.Properties())));
        }

        // --- figuras: el tamaño sale del json de cada una ---
        for (JsonElement el : Spec.load("figures.json").getAsJsonArray()) {
            String fid = el.getAsString();
            JsonObject f = Spec.load("figures/" + fid + ".json").getAsJsonObject();
            // Missing or non-numeric sizes fall back to 0.6 wide by 1.8 high.
            float w = (float) Spec.num(f, "width", 0.6), h = (float) Spec.num(f, "height", 1.8);
            FIGURES.put(fid, pl.register(Registries.ENTITY_TYPE, fid,
                    () -> EntityType.Builder.of(FigureEntity::new, MobCategory.MISC)
                            .sized(w, h).fireImmune().clientTrackingRange(10).build(fid)));
        }
        // --- ítems: figuras y la guía ---
        String guide = null;
        for (JsonElement el : Spec.load("items.json").getAsJsonArray()) {
            JsonObject o = el.getAsJsonObject();
            String id = o.get("id").getAsString();
            // Read before the guide check and rounded by Spec.integer, so 15.6 gives 16; the guide
            // ignores it.
            int stack = Spec.integer(o, "stack", 64);
            // If several entries set guide, the last one wins; only that id is registered, after
            // the loop.
            if (Spec.bool(o, "guide", false)) { guide = id; continue; }
            // Entries with neither guide nor figure are skipped without error.
            if (o.has("figure")) {
                String fid = o.get("figure").getAsString();
                ITEMS.put(id, pl.register(Registries.ITEM, id,
                        () -> new FigureItem(fid, new Item.Properties().stacksTo(stack))));
            }
        }
        // la guía se registra al final, de a una por stack
        if (guide != null) ITEMS.put(guide,
                pl.register(Registries.ITEM, guide, () -> new GuideItem(new Item.Properties().stacksTo(1))));

        // --- una sola entidad de bloque para las piezas con tick o animadas ---
        List<Supplier<Block>> withEntity = new ArrayList<>();
        for (Map.Entry<String, BlockSpec> e : SPECS.entrySet()) {
            BlockSpec s = e.getValue();
            // Only pieces with a tick array or an anim object get the block entity.
            if (s.tick == null && !s.animated) continue;
            withEntity.add(BLOCKS.get(e.getKey()));
        }
        // The suppliers are resolved inside the factory, so the valid-block array is built only
        // when the type itself is created.
        BLOCK_ENTITY = pl.register(Registries.BLOCK_ENTITY_TYPE, "piece",
                () -> BlockEntityType.Builder.of(DecoBlockEntity::new,
                        withEntity.stream().map(Supplier::get).toArray(Block[]::new)).build(null));

        // --- el tipo de partícula de FX ---
        FX = pl.register(Registries.PARTICLE_TYPE, "fx", FxOptions.Type::new);

        // --- la pestaña del modo creativo ---
        TAB = pl.register(Registries.CREATIVE_MODE_TAB, "nochedeanimas", () ->
                CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                        .title(Component.translatable("itemGroup." + Animas.MOD_ID))
                        .icon(() -> new ItemStack(ITEMS.get(ITEMS.containsKey("sugar_skull")
                                ? "sugar_skull" : SPECS.keySet().iterator().next()).get()))
                        .displayItems((params, out) -> ITEMS.values().forEach(i -> out.accept(i.get())))
                        .build());
    }

    /** El bloque de un id, con o sin "nochedeanimas:"; null si no existe. */
    public static DecoBlock block(String id) {
        // Strips the namespace and the colon (13 + 1 characters): "nochedeanimas:x" gives "x"; ids
        // without that prefix are looked up as given.
        String key = id.startsWith("nochedeanimas:") ? id.substring("nochedeanimas".length() + 1) : id;
        Supplier<Block> b = BLOCKS.get(key);
        // Returns null for unknown ids instead of throwing.
        return b == null ? null : (DecoBlock) b.get();
    }
}
