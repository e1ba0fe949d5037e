package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Minecraft's ServerLevel: ticks time, block entities, random ticks and entities,
 * and sends what changed to the players' clients.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<Integer, ServerEntity> tracked = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, GameRules rules) {
        super(false, dimension, rules);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override public List<ServerPlayer> players() { return players; }

    public void setDayTime(long time) { dayTime = time; }

    public void tick() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        tickBlockEntities();
        tickRandomly();
        tickEntities();
        for (ServerEntity e : new ArrayList<>(tracked.values())) e.sendChanges();
        // The time is sent every tick here, while Minecraft sends it only every 20 ticks.
        broadcast(new ClientboundSetTimePacket(gameTime, dayTime));
    }

    /**
     * Random ticks: in each 16-block section holding changed blocks, randomTickSpeed random
     * positions are picked and ticked if their block ticks randomly.
     */
    private void tickRandomly() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        Set<BlockPos> sections = new HashSet<>();
        // Only sections that have an entry in blocks get random ticks here, while Minecraft
        // random-ticks every section of each ticking chunk.
        for (BlockPos p : blocks.keySet()) sections.add(new BlockPos(p.getX() >> 4, p.getY() >> 4, p.getZ() >> 4));
        for (BlockPos s : sections)
            for (int i = 0; i < speed; i++) {
                BlockPos p = new BlockPos((s.getX() << 4) + random.nextInt(16), (s.getY() << 4) + random.nextInt(16),
                        (s.getZ() << 4) + random.nextInt(16));
                BlockState st = getBlockState(p);
                if (st.isRandomlyTicking()) st.randomTick(this, p, random);
            }
    }

    public void broadcast(Packet<?> packet) {
        for (ServerPlayer p : players) p.connection.send(packet);
    }

    /** Sends the particles to every player's client; the number of players sent to. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        broadcast(new ClientboundLevelParticlesPacket(options, false, x, y, z, (float) xDist, (float) yDist,
                (float) zDist, (float) speed, count));
        // Every player counts here, at any distance, while Minecraft counts only the players near
        // enough to be sent the packet.
        return players.size();
    }

    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                                    float volume, float pitch) {
        // There is no range check here, while Minecraft sends the sound only to players within its
        // audible range.
        for (ServerPlayer p : players)
            if (p != except) p.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
    }

    /** The block and, for a block entity with something to send, its update packet. */
    @Override public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        broadcast(new ClientboundBlockUpdatePacket(pos, now));
        BlockEntity be = getBlockEntity(pos);
        if (be != null) {
            Packet<?> p = be.getUpdatePacket();
            if (p != null) broadcast(p);
        }
    }

    @Override public boolean addFreshEntity(Entity e) {
        super.addFreshEntity(e);
        if (!(e instanceof ServerPlayer)) {
            ServerEntity se = new ServerEntity(this, e);
            tracked.put(e.getId(), se);
            for (ServerPlayer p : players) se.addPairing(p);
        }
        // This is always true here, while Minecraft returns false when an entity with the same
        // UUID is already in the level.
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        super.addFreshEntity(player);
    }

    @Override public void removeEntity(Entity e) {
        super.removeEntity(e);
        players.remove(e);
        if (tracked.remove(e.getId()) != null) broadcast(new ClientboundRemoveEntitiesPacket(e.getId()));
    }

    /** What a joining player's client is sent: the changed blocks, their block entities, the entities. */
    public void sendLevelTo(ServerPlayer player) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet())
            player.connection.send(new ClientboundBlockUpdatePacket(e.getKey(), e.getValue()));
        for (BlockEntity be : blockEntities().values())
            player.connection.send(ClientboundBlockEntityDataPacket.create(be));
        for (ServerEntity se : tracked.values()) se.addPairing(player);
        player.connection.send(new ClientboundSetTimePacket(gameTime, dayTime));
    }
}
