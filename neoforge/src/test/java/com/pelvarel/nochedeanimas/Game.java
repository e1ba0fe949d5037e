package com.pelvarel.nochedeanimas;

import com.pelvarel.nochedeanimas.compat.client.VClient;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

/** The mod started on NeoForge with a flat test world open; a player's actions go the game's way. */
public final class Game {
    /**
     * Runs once, when the class is first used; every test shares this game, world and player,
     * which is why tests build at separate coordinates.
     */
    public static final Minecraft mc = Launcher.start();
    public static final ServerLevel level;
    public static final ServerPlayer player;

    static {
        VClient.createTestWorld(mc, "test");
        level = mc.getSingleplayerServer().overworld();
        // The player is taken as the first in the list, so the world must have one by now.
        player = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0);
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().selected = 8; // what the tests hand the player goes here, what the game gives elsewhere
    }

    private Game() {}

    public static void tick(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    /** Ticks one at a time, at most max ticks, until done holds; whether it came to hold. */
    public static boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max; i++) {
            mc.tick();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    public static ItemStack hold(Item item, int count) {
        ItemStack s = new ItemStack(item, count);
        player.setItemInHand(InteractionHand.MAIN_HAND, s);
        return s;
    }

    public static Item item(String id) {
        // A bare id gets the mod's namespace: "altar" becomes "nochedeanimas:altar", while
        // "minecraft:stone" is kept as given.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id.contains(":") ? id : "nochedeanimas:" + id));
    }

    /** The player, looking along {@code yaw}, uses what they hold on a face of a block. */
    public static InteractionResult useOn(BlockPos pos, Direction face, float yaw) {
        // The player stands one above the block's centre at pitch 0, so only yaw decides which way
        // they look when placing.
        player.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yaw, 0);
        // The hit is the centre of the clicked face: UP on (0, -61, 0) gives (0.5, -60, 0.5).
        Vec3 hit = Vec3.ZERO.add(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(hit, face, pos, false));
    }

    /** Places a piece with its item on top of the block below {@code at}; the state there afterwards. */
    public static BlockState place(String piece, BlockPos at) {
        hold(item(piece), 1);
        useOn(at.below(), Direction.UP, 180);
        return level.getBlockState(at);
    }

    /** Uses the block with an empty hand (or whatever is held, when given). */
    public static void use(BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        useOn(pos, Direction.UP, 180);
    }

    public static Component lastMessage() {
        return player.overlayMessages.isEmpty() ? null : player.overlayMessages.get(player.overlayMessages.size() - 1);
    }

    /** Sounds the client played since {@code from}, by their Java id. */
    public static List<String> soundsSince(int from) {
        var played = mc.getSoundManager().played();
        // from is an index into the played list, usually its size taken before acting; a from past
        // the end throws.
        return played.subList(from, played.size()).stream().map(s -> s.getLocation().toString()).toList();
    }

    public static long particles(Predicate<Particle> which) {
        return mc.particleEngine.particles().stream().filter(which).count();
    }
}
