/*
 * Turns a JSON-backed BlockSpec into a block whose states, shapes, light, sound, map color,
 * flammability, placement rules and behavior hooks are read from that spec. Instances are built
 * through create, which parks the spec in a thread-local. The state definition is built inside the
 * superclass constructor, before the spec field is assigned, and reads the spec from there to add
 * the right properties. Per-state variant and shape lookups are resolved lazily and cached by
 * state identity. Multi-part specs hand placing and removing of their extra cells to Multi, while
 * use, step, random-tick and timed logic go to Logic, through DecoBlockEntity for ticking.
 */
package com.pelvarel.nochedeanimas.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.compat.V;
import com.pelvarel.nochedeanimas.compat.VBlock;
import com.pelvarel.nochedeanimas.logic.Logic;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DecoBlock extends VBlock implements EntityBlock {
    /** Spec view for property/shape/flag setup during construction (read back in the state definition). */
    private static final ThreadLocal<BlockSpec> BUILDING = new ThreadLocal<>();
    /** Animation marker: animated blocks are not drawn as a model while this is true. */
    public static final BooleanProperty ANIMATING = BooleanProperty.create("animating");

    /** Constructs a configured block, keeping the spec available while the state definition is built. */
    public static DecoBlock create(BlockSpec spec) {
        // Set before the constructor runs because createBlockStateDefinition is called from the
        // superclass constructor; removed in finally so a failed construction does not leave the
        // spec attached to this thread.
        BUILDING.set(spec);
        try {
            return new DecoBlock(spec);
        } finally {
            BUILDING.remove();
        }
    }

    public final BlockSpec spec;
    /**
     * Both caches are keyed by identity, which works because each BlockState of a block is one
     * shared instance; entries are filled on first lookup.
     */
    private final Map<BlockState, BlockSpec.Variant> variants = new IdentityHashMap<>();
    private final Map<BlockState, VoxelShape[]> shapes = new IdentityHashMap<>();
    /**
     * Union of every "faces" and "blocks" list in the spec's place entries; an empty set means no
     * restriction of that kind.
     */
    private final Set<String> placeFaces = new HashSet<>();
    private final Set<String> placeBlocks = new HashSet<>();
    private final boolean interactive;
    private final boolean step;

    protected DecoBlock(BlockSpec spec) {
        super(properties(spec));
        this.spec = spec;

        // Starts from any state and pins each property to a fixed start value: north facing, Y
        // axis, part 0, not animating, and each extra property's first value.
        BlockState def = stateDefinition.any();
        if (spec.facing) def = def.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        if ("pillar".equals(spec.shape)) def = def.setValue(BlockStateProperties.AXIS, Direction.Axis.Y);
        if (spec.partProperty != null) def = def.setValue(spec.partProperty, 0);
        if (spec.animated) def = def.setValue(ANIMATING, false);
        for (BlockSpec.Prop p : spec.props) def = with(def, p.property, p.first);
        registerDefaultState(def);

        // The "place" entry must be an array, possibly empty; entries without array-valued faces
        // or blocks add nothing, and lists from separate entries are merged, so pairings between
        // them are not kept.
        for (JsonElement e : spec.json.getAsJsonArray("place")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray faces = c.has("faces") && c.get("faces").isJsonArray() ? c.getAsJsonArray("faces") : null;
            if (faces != null) faces.forEach(f -> placeFaces.add(f.getAsString()));
            JsonArray blocks = c.has("blocks") && c.get("blocks").isJsonArray() ? c.getAsJsonArray("blocks") : null;
            if (blocks != null) blocks.forEach(b -> placeBlocks.add(b.getAsString()));
        }
        // Computed once here so the hooks below only test a field.
        this.interactive = Logic.isInteractive(spec);
        this.step = Logic.hasStep(spec);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState with(BlockState s, Property<?> p, Object v) {
        return s.setValue((Property) p, (Comparable) v);
    }

    private static Properties properties(BlockSpec spec) {
        // Hardness is clamped to zero or more, since a negative strength makes a block unbreakable
        // in vanilla; resistance is used as given.
        Properties p = Properties.of()
                .strength((float) Math.max(0.0, spec.json.get("hardness").getAsDouble()),
                        (float) spec.json.get("resistance").getAsDouble())
                .sound(sound(spec.json.get("sound").getAsString()))
                .mapColor(mapColor(spec.json.get("map_color").getAsString()))
                .lightLevel(state -> lightOf(spec, state))
                // Multi-block structures can't be pushed; single blocks break when pushed.
                .pushReaction(spec.parts > 1 ? PushReaction.BLOCK : PushReaction.DESTROY);
        // Only solid full cubes and pillars occlude neighbors; any other shape, or a non-solid
        // render type, turns off occlusion so adjacent faces still draw.
        if (!("full".equals(spec.shape) || "pillar".equals(spec.shape)) || !"solid".equals(spec.render)) p = p.noOcclusion();
        // Cross shapes get no collision and break instantly.
        if ("cross".equals(spec.shape)) p = p.noCollission().instabreak();
        if (spec.randomTick) p = p.randomTicks();
        // Any non-null "flammable" value enables lava ignition; the same array feeds the two fire
        // methods below.
        if (spec.json.get("flammable") != null && !spec.json.get("flammable").isJsonNull()) p = p.ignitedByLava();
        return p;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Reads the spec from the thread-local because this runs inside the superclass
        // constructor, before the spec field is set; the constructor therefore has to be reached
        // through create.
        BlockSpec spec = BUILDING.get();
        if (spec.facing) builder.add(BlockStateProperties.HORIZONTAL_FACING);
        if ("pillar".equals(spec.shape)) builder.add(BlockStateProperties.AXIS);
        if (spec.partProperty != null) builder.add(spec.partProperty);
        if (spec.animated) builder.add(ANIMATING);
        for (BlockSpec.Prop p : spec.props) builder.add(p.property);
    }

    /** First matching variant for a state (cached by identity). */
    public BlockSpec.Variant variant(BlockState state) {
        return variants.computeIfAbsent(state, s -> findVariant(spec, s));
    }

    /**
     * Checks spec variants in order and returns the first whose every "when" entry equals the
     * state's value. "part" reads the part property, or 0 when the spec has none; other keys read
     * a named extra property, and a key naming no property yields null, which never matches. With
     * no match the first variant is the fallback: e.g. a variant with when {part: 1} only fits
     * part 1, so part 0 falls through to variants.get(0) unless a later variant fits.
     */
    private static BlockSpec.Variant findVariant(BlockSpec spec, BlockState s) {
        for (BlockSpec.Variant v : spec.variants) {
            boolean ok = true;
            for (var e : v.when.entrySet()) {
                Object cur = e.getKey().equals("part") ? (spec.partProperty != null ? s.getValue(spec.partProperty) : 0) : value(spec, s, e.getKey());
                if (!e.getValue().equals(cur)) { ok = false; break; }
            }
            if (ok) return v;
        }
        return spec.variants.get(0);
    }

    @SuppressWarnings("unchecked")
    private static Object value(BlockSpec spec, BlockState s, String name) {
        // Returns null when the name is not a declared property or the state lacks it.
        BlockSpec.Prop p = spec.prop(name);
        return p != null && s.hasProperty(p.property) ? s.getValue(p.property) : null;
    }

    /**
     * Uses the static lookup with the spec passed in rather than variant(), since the light
     * function is handed to the properties before the instance and its cache exist.
     */
    private static int lightOf(BlockSpec spec, BlockState state) {
        return findVariant(spec, state).light;
    }

    private VoxelShape[] shapesOf(BlockState state) {
        // Index 0 holds the selection shape and index 1 the collision shape, both built from the
        // variant's boxes turned to the state's facing; a variant without collision boxes gets an
        // empty collision shape, so entities pass through it.
        return shapes.computeIfAbsent(state, s -> {
            BlockSpec.Variant v = variant(s);
            Direction f = Geo.facing(s);
            VoxelShape sel = Geo.box(v.sel, f);
            if (sel.isEmpty()) sel = Shapes.block(); // an empty selection box falls back to a full block
            return new VoxelShape[] {sel, v.col == null ? Shapes.empty() : Geo.box(v.col, f)};
        });
    }

    @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shapesOf(state)[0];
    }

    @Override public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shapesOf(state)[1];
    }

    /** Animated blocks are not drawn as a model while {@link #ANIMATING} is set. */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return spec.animated && Boolean.TRUE.equals(state.getValue(ANIMATING)) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes straight down only when light_dampening is exactly 0.
        return spec.json.get("light_dampening").getAsInt() == 0;
    }

    @Override public int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // Solid full cubes and pillars block all light and non-solid ones block 1 level; other
        // shapes use light_dampening capped at 15, e.g. 20 becomes 15.
        if ("full".equals(spec.shape) || "pillar".equals(spec.shape)) return "solid".equals(spec.render) ? level.getMaxLightLevel() : 1;
        return Math.min(15, spec.json.get("light_dampening").getAsInt());
    }

    /** Solid full cubes cast the usual cube shading; everything else full brightness. */
    @Override public float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return "solid".equals(spec.render) && "full".equals(spec.shape) ? 0.2f : 1.0f;
    }

    @Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The "flammable" array holds spread speed at index 0 and flammability at index 1; without
        // it both are 0.
        JsonElement f = spec.json.get("flammable");
        return f == null || f.isJsonNull() ? 0 : f.getAsJsonArray().get(1).getAsInt();
    }

    @Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        JsonElement f = spec.json.get("flammable");
        return f == null || f.isJsonNull() ? 0 : f.getAsJsonArray().get(0).getAsInt();
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Returning null refuses placement; the checks run in order: clicked face, the block
        // clicked against, then room for the extra cells.
        BlockState s = defaultBlockState();
        Direction face = ctx.getClickedFace();
        if (!placeFaces.isEmpty() && !allowedFace(face)) return null;
        if (!placeBlocks.isEmpty()) {
            // The clicked position is where the new block goes, so stepping back against the
            // clicked face reaches the block that was clicked; its registry id must be on the
            // list.
            BlockState support = ctx.getLevel().getBlockState(ctx.getClickedPos().relative(face.getOpposite()));
            if (!placeBlocks.contains(BuiltInRegistries.BLOCK.getKey(support.getBlock()).toString())) return null;
        }
        if (spec.facing) {
            // Blocks placed against a wall (and not allowed on floor or ceiling) face away from it;
            // all others face the player.
            Direction front = face.getAxis().isHorizontal() && placeFaces.stream().noneMatch(f -> f.equals("up") || f.equals("down"))
                    ? face : ctx.getHorizontalDirection().getOpposite();
            // E.g. clicking the east side of a block gives EAST, facing away from it; with an
            // empty face list side clicks also take the clicked face, while top or bottom clicks
            // face the player.
            s = s.setValue(BlockStateProperties.HORIZONTAL_FACING, front);
        }
        // Pillars align with the axis of the clicked face, so clicking a block's side lays them
        // horizontal.
        if ("pillar".equals(spec.shape)) s = s.setValue(BlockStateProperties.AXIS, face.getAxis());
        // Every extra cell of a multi-block must be replaceable, otherwise placement is refused.
        if (spec.parts > 1) {
            Direction f = Geo.facing(s);
            // Cell 0 is the clicked position itself, so only cells from index 1 on are checked,
            // each placed relative to the chosen facing.
            for (int k = 1; k < spec.cells.size(); k++) {
                BlockPos p = Geo.cell(ctx.getClickedPos(), spec.cells.get(k), f);
                if (!ctx.getLevel().getBlockState(p).canBeReplaced()) {
                    Player pl = ctx.getPlayer();
                    // The message is sent once from the server side; the client refuses placement
                    // without it.
                    if (pl != null && !ctx.getLevel().isClientSide) {
                        pl.displayClientMessage(Component.translatable("nochedeanimas.multiblock.blocked"), true);
                    }
                    return null;
                }
            }
        }
        return s;
    }

    private boolean allowedFace(Direction face) {
        // A face passes if it is named directly, if "all" is listed, or if it is horizontal and
        // "side" is listed.
        String n = face.getName();
        return placeFaces.contains(n) || placeFaces.contains("all") || (face.getAxis().isHorizontal() && placeFaces.contains("side"));
    }

    @Override public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // No face restriction, or a non-base part of a multi-block, never needs support here.
        if (placeFaces.isEmpty() || (spec.partProperty != null && state.getValue(spec.partProperty) != 0)) return true;
        Direction support;
        // Support is below for floor-only blocks, above for ceiling-only ones, and behind for
        // facing blocks limited to walls; any other mix of faces is not checked. E.g. faces {"up"}
        // with air below fails.
        if (placeFaces.size() == 1 && placeFaces.contains("up")) support = Direction.DOWN;
        else if (placeFaces.size() == 1 && placeFaces.contains("down")) support = Direction.UP;
        else if (spec.facing && placeFaces.stream().allMatch(f -> !f.equals("up") && !f.equals("down")))
            support = Geo.facing(state).getOpposite();
        else return true;
        BlockState s = level.getBlockState(pos.relative(support));
        if (s.isAir()) return false;
        // A non-air support must also be on the block list when one is given.
        return placeBlocks.isEmpty() || placeBlocks.contains(BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString());
    }

    @Override public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Re-checks support on every neighbor change and turns the block into air once support is
        // gone.
        return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after the base block is set, so the extra cells are filled around an already placed
        // origin.
        if (spec.parts > 1) Multi.placeParts(this, level, pos, state);
    }

    @Override public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipped when the new state is still this block, so state changes within the structure do
        // not tear it down.
        if (spec.parts > 1 && !newState.is(this)) Multi.removeStructure(this, level, pos, state);
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override public BlockState rotate(BlockState state, Rotation rotation) {
        // Only single-part facing blocks turn with rotation and mirroring; multi-blocks keep their
        // stored facing.
        return spec.facing && spec.parts <= 1 ? state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING))) : state;
    }

    @Override public BlockState mirror(BlockState state, Mirror mirror) {
        return spec.facing && spec.parts <= 1 ? state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING))) : state;
    }

    // ---- behavior hooks -------------------------------------------------------------

    @Override protected boolean onUse(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls are ignored, so the logic runs once per click; returning true on both
        // sides marks the use as consumed while the logic itself runs on the server.
        if (!interactive || hand != InteractionHand.MAIN_HAND) return false;
        if (!level.isClientSide) Logic.use(this, level, pos, state, player);
        return true;
    }

    @Override public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (!level.isClientSide && step && Logic.isLiving(entity)) Logic.stepOn(this, level, pos, state);
        super.stepOn(level, pos, state, entity);
    }

    /** Also runs the step logic for living entities standing on the ground inside the block's space. */
    @Override public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Catches entities on the ground within the lowest quarter of the block's space: at block
        // y 64 an entity at y 64.1 (offset 0.1) triggers it, one at 64.3 does not.
        if (!level.isClientSide && step && Logic.isLiving(entity) && entity.onGround() && entity.getY() - pos.getY() < 0.25) {
            Logic.stepOn(this, level, pos, state);
        }
        super.entityInside(state, level, pos, entity);
    }

    @Override public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Reached only while isRandomlyTicking is true, which follows spec.randomTick.
        Logic.randomTick(this, level, pos, state);
    }

    @Override public boolean isRandomlyTicking(BlockState state) {
        return spec.randomTick;
    }

    public boolean needsBlockEntity() {
        // A block entity exists only for specs with a tick range or an animation.
        return spec.tick != null || spec.animated;
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return needsBlockEntity() ? new DecoBlockEntity(pos, state) : null;
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker for other block entity types, which keeps the casts below valid.
        if (!needsBlockEntity() || type != Content.BLOCK_ENTITY.get()) return null;
        return level.isClientSide
                ? (l, p, s, be) -> ((DecoBlockEntity) be).clientTick()
                : (l, p, s, be) -> ((DecoBlockEntity) be).serverTick();
    }

    // ---- builders -------------------------------------------------------------------

    private static SoundType sound(String name) {
        // Unknown sound names fall back to stone.
        return switch (name) {
            case "stone" -> SoundType.STONE;
            case "wood" -> SoundType.WOOD;
            case "metal" -> SoundType.METAL;
            case "glass" -> SoundType.GLASS;
            case "wool" -> SoundType.WOOL;
            case "gravel" -> SoundType.GRAVEL;
            case "grass" -> SoundType.GRASS;
            case "bone_block" -> SoundType.BONE_BLOCK;
            case "candle" -> SoundType.CANDLE;
            case "lantern" -> SoundType.LANTERN;
            default -> SoundType.STONE;
        };
    }

    /**
     * Candidate palette for mapColor; earlier entries win ties.
     */
    private static final MapColor[] MAP_COLORS = {
            MapColor.WOOD, MapColor.STONE, MapColor.COLOR_ORANGE, MapColor.COLOR_BLACK,
            MapColor.COLOR_PURPLE, MapColor.COLOR_GRAY, MapColor.COLOR_LIGHT_GRAY, MapColor.COLOR_BROWN,
            MapColor.COLOR_RED, MapColor.COLOR_GREEN, MapColor.COLOR_YELLOW, MapColor.COLOR_BLUE,
            MapColor.COLOR_CYAN, MapColor.COLOR_MAGENTA, MapColor.COLOR_PINK, MapColor.SNOW,
            MapColor.DIRT, MapColor.PLANT, MapColor.METAL, MapColor.GOLD,
            MapColor.TERRACOTTA_BROWN, MapColor.TERRACOTTA_ORANGE, MapColor.TERRACOTTA_BLACK, MapColor.TERRACOTTA_WHITE,
            MapColor.QUARTZ, MapColor.PODZOL, MapColor.NETHER, MapColor.CRIMSON_STEM,
            MapColor.WARPED_WART_BLOCK, MapColor.DEEPSLATE, MapColor.GLOW_LICHEN
    };

    /**
     * Picks the palette entry with the smallest squared RGB distance to the hex value, a leading #
     * allowed; unparsable text gives WOOD. Ties keep the earlier entry because the comparison is
     * strict. E.g. "#00FF00" parses to 0x00FF00, and each entry's distance is its red squared plus
     * its blue squared plus its green's difference from 255 squared.
     */
    private static MapColor mapColor(String hex) {
        int rgb;
        try { rgb = Integer.parseInt(hex.replace("#", ""), 16); } catch (NumberFormatException e) { return MapColor.WOOD; }
        MapColor best = MapColor.WOOD;
        long bestD = Long.MAX_VALUE;
        for (MapColor c : MAP_COLORS) {
            int r = ((c.col >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            int g = ((c.col >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            int b = (c.col & 0xFF) - (rgb & 0xFF);
            // Squared distances are summed in long; each is at most 3 × 255².
            long d = (long) r * r + (long) g * g + (long) b * b;
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    public String key() {
        return V.id(spec.id).toString();
    }
}
