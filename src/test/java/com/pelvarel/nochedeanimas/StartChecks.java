/*
 * Shared assertions that each loader's start test runs against a launched client. start tees
 * stderr while a launcher boots the game. loadLine checks the loader name and the startup log
 * line, while registered and the flammability checks compare registries and block hooks with
 * Content. joinAndTicks needs a started client, because it creates and joins a world and then
 * ticks it.
 */
package com.pelvarel.nochedeanimas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.pelvarel.nochedeanimas.compat.V;
import com.pelvarel.nochedeanimas.compat.client.VClient;
import com.pelvarel.nochedeanimas.item.FigureItem;
import com.pelvarel.nochedeanimas.item.GuideItem;
import com.pelvarel.nochedeanimas.logic.Fx;
import com.pelvarel.nochedeanimas.logic.Scheduler;
import com.pelvarel.nochedeanimas.platform.Platform;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** What a start on any loader must have done; shared by the loader modules' start tests. */
public final class StartChecks {
    private StartChecks() {}

    /** Starts through a launcher; what it logged to stderr. */
    public static String start(Supplier<Minecraft> launcher) {
        // The original stream is kept so every byte goes both to the capture and to the real
        // stderr. It is put back in the finally block even when launching throws.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Both write overloads are overridden so bulk writes also reach the capture. The
        // PrintStream autoflushes and encodes in UTF-8, which matches the decode on return.
        System.setErr(new PrintStream(new OutputStream() {
            @Override public void write(int b) { captured.write(b); err.write(b); }
            @Override public void write(byte[] b, int off, int len) { captured.write(b, off, len); err.write(b, off, len); }
        }, true, StandardCharsets.UTF_8));
        try {
            launcher.get();
        } finally {
            System.setErr(err);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    /**
     * The log must hold the load line with the live counts, for example "Noche de Ánimas: 12
     * piezas y 4 figuras en" followed by the loader. The whole log is the failure message.
     */
    public static void loadLine(String loader, String log) {
        assertEquals(loader, Platform.get().loaderName());
        assertTrue(log.contains("Noche de Ánimas: " + Content.SPECS.size() + " piezas y " + Content.FIGURES.size()
                + " figuras en " + loader), log);
    }

    /** Every piece's block and item, each figure's type and item, the guide, the piece entity, fx and the tab. */
    public static void registered() {
        assertFalse(Content.SPECS.isEmpty());
        for (String id : Content.SPECS.keySet()) {
            // Each spec id must resolve in the block registry to the very instance Content holds,
            // and its item must be a BlockItem wrapping that same block.
            Block block = BuiltInRegistries.BLOCK.getHolder(V.id(id)).orElseThrow().value();
            assertSame(Content.BLOCKS.get(id).get(), block);
            assertSame(block, ((BlockItem) BuiltInRegistries.ITEM.getHolder(V.id(id)).orElseThrow().value()).getBlock());
        }
        // Exactly four figures are expected, and each needs both its entity type and a FigureItem
        // under the same id.
        assertEquals(4, Content.FIGURES.size());
        for (String fid : Content.FIGURES.keySet()) {
            assertSame(Content.FIGURES.get(fid).get(), BuiltInRegistries.ENTITY_TYPE.get(V.id(fid)));
            assertInstanceOf(FigureItem.class, BuiltInRegistries.ITEM.get(V.id(fid)));
        }
        assertInstanceOf(GuideItem.class, BuiltInRegistries.ITEM.get(V.id("guide")));
        assertSame(Content.BLOCK_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(V.id("piece")));
        assertSame(Content.FX.get(), BuiltInRegistries.PARTICLE_TYPE.get(V.id("fx")));
        assertSame(Content.TAB.get(), BuiltInRegistries.CREATIVE_MODE_TAB.get(V.id("nochedeanimas")));
        // Renderer providers are checked for the block entity and for every figure type, so client
        // renderer registration must already have run.
        assertTrue(BlockEntityRenderers.providers().containsKey(Content.BLOCK_ENTITY.get()));
        for (var figure : Content.FIGURES.values()) assertTrue(EntityRenderers.providers().containsKey(figure.get()));
    }

    /** Each piece's spec "flammable" [encouragement, flammability] (0, 0 without one), checked by the loader's way. */
    public static void flammability(BiConsumer<Block, int[]> check) {
        // Counts specs that have a "flammable" entry, so the final assertion fails if no piece
        // checks a non-zero value.
        int flammable = 0;
        for (var e : Content.SPECS.entrySet()) {
            JsonElement f = e.getValue().json.get("flammable");
            if (f != null) flammable++;
            // The check gets null for a piece without the entry. Otherwise index 0 is
            // encouragement and index 1 is flammability.
            check.accept(Content.BLOCKS.get(e.getKey()).get(), f == null ? null
                    : new int[]{f.getAsJsonArray().get(0).getAsInt(), f.getAsJsonArray().get(1).getAsInt()});
        }
        assertTrue(flammable > 0);
    }

    /** NeoForge and Forge: the spec's flammability through the blocks' own fire hooks. */
    public static void flammabilityThroughBlockHooks() {
        flammability((b, f) -> {
            // The level argument is null and the position fixed, so the hooks must answer from the
            // block and its state alone. Flammability is compared with f[1] and spread speed with
            // f[0].
            assertEquals(f == null ? 0 : f[1], b.getFlammability(b.defaultBlockState(), null, BlockPos.ZERO, Direction.UP));
            assertEquals(f == null ? 0 : f[0], b.getFireSpreadSpeed(b.defaultBlockState(), null, BlockPos.ZERO, Direction.UP));
        });
    }

    /** In a new world: the join reaches the mod, the Scheduler advances once per server tick, fx reach the provider. */
    public static void joinAndTicks(Minecraft mc) {
        VClient.createTestWorld(mc, "start");
        // The first player on the integrated server is the one that just joined the new world.
        ServerPlayer player = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0);
        Item guide = Content.ITEMS.get("guide").get();
        // The guide tag must already be set on join, before any tick runs.
        assertTrue(player.getTags().contains("nochedeanimas.guide"));
        long t0 = Scheduler.now();
        // 59 ticks advance the Scheduler by exactly 59 and the guide is still absent. The 60th
        // tick is the one that puts it in the main inventory.
        for (int i = 0; i < 59; i++) mc.tick();
        assertEquals(t0 + 59, Scheduler.now());
        assertFalse(Arrays.stream(player.getInventory().items).anyMatch(s -> s.is(guide)));
        mc.tick();
        assertTrue(Arrays.stream(player.getInventory().items).anyMatch(s -> s.is(guide)));
        // Spawning one effect must add at least one particle to the client's engine.
        int particles = mc.particleEngine.particles().size();
        Fx.spawn(mc.level, "ofrenda:glow", 0.5, -59, 0.5, null);
        assertTrue(mc.particleEngine.particles().size() > particles);
    }
}
