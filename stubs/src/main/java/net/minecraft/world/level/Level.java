package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's Level: a superflat world (bedrock at y -64, dirt, grass at -61) whose
 * changed blocks, block entities and entities are kept in maps. Setting a block runs the old
 * block's removal, makes the new block's block entity, and updates the neighbours' shapes.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
            ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final GameRules gameRules;
    protected final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime, dayTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, GameRules gameRules) {
        this.isClientSide = clientSide;
        this.dimension = dimension;
        this.gameRules = gameRules;
    }

    @Override public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public GameRules getGameRules() { return gameRules; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }

    /** The flat world's own block at a place nobody changed. */
    protected static BlockState terrain(BlockPos pos) {
        int y = pos.getY();
        return (y == -64 ? Blocks.BEDROCK : y == -63 || y == -62 ? Blocks.DIRT : y == -61 ? Blocks.GRASS_BLOCK : Blocks.AIR)
                .defaultBlockState();
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : terrain(pos);
    }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        Block block = state.getBlock();
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(block) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.getType().isValid(state)) {
                be = ((EntityBlock) block).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        // No neighbour gets neighborChanged here, and no depth cap limits the chain of shape
        // updates, while Minecraft notifies neighbours under UPDATE_NEIGHBORS and caps that
        // recursion.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(pos, state, flags);
        return true;
    }

    /** Lets each neighbour re-check its shape against the new block; a neighbour that turns to air is destroyed. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction d : Direction.values()) {
            BlockPos np = pos.relative(d);
            BlockState n = getBlockState(np);
            BlockState updated = n.updateShape(d.getOpposite(), state, this, np, pos);
            if (updated == n) continue;
            if (updated.isAir() && !n.isAir()) destroyBlock(np, true);
            else setBlock(np, updated, flags & ~Block.UPDATE_NEIGHBORS);
        }
    }

    /**
     * This ignores moving and always leaves air, where Minecraft puts back the fluid's own block
     * and adds a flag when moving.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * This ignores drop, so nothing drops and no break particles or sound play, unlike Minecraft's
     * destroyBlock, which drops the block's loot when drop is true.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState s = getBlockState(pos);
        return !s.isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Called when a block changed in a way clients must see; the server sends it on. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * The block entity is stored even if the block at its position carries none, where Minecraft's
     * chunk refuses it.
     */
    @SuppressWarnings("unchecked")
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        BlockEntityTicker<BlockEntity> t = (BlockEntityTicker<BlockEntity>) getBlockState(pos).getTicker(this, be.getType());
        if (t != null) tickers.put(pos, t);
        else tickers.remove(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    /** Runs the tickers of the block entities. */
    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be == null || be.isRemoved() || !tickers.containsKey(e.getKey())) continue;
            BlockState s = getBlockState(e.getKey());
            if (be.getType().isValid(s)) e.getValue().tick(this, e.getKey(), s, be);
        }
    }

    /** Moves each entity's old position forward, counts its tick and ticks it. */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
        }
    }

    /**
     * This always returns true and replaces any entity with the same id, while Minecraft's server
     * refuses an entity whose UUID is already present.
     */
    public boolean addFreshEntity(Entity e) {
        e.setLevel(this);
        entities.put(e.getId(), e);
        return true;
    }

    public void removeEntity(Entity e) {
        entities.remove(e.getId());
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    public abstract List<? extends Player> players();

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}

    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    public abstract void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                                   float volume, float pitch);

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {}

}
