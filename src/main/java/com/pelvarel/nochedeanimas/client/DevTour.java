/*
 * Runs a scripted visual test on the client: once the main menu has settled it creates a test
 * world, lays every block spec out in rows, and then works through a queue of timed steps that
 * move the camera, change the time of day, light and use the blocks, spawn figures and save
 * screenshots, ending by stopping the game. clientTick moves through three phases: start the
 * world, plan once the player and integrated server exist, then run one queued step per tick.
 * World changes are posted to the integrated server thread with server(), while camera options,
 * screens and captures run on the client thread. ROWS and ROW_X are filled by plan and later read
 * by look, useRow, lightAll and figureZ.
 */
package com.pelvarel.nochedeanimas.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pelvarel.nochedeanimas.Animas;
import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.block.BlockSpec;
import com.pelvarel.nochedeanimas.block.DecoBlock;
import com.pelvarel.nochedeanimas.block.Multi;
import com.pelvarel.nochedeanimas.compat.client.VClient;
import com.pelvarel.nochedeanimas.entity.FigureEntity;
import com.pelvarel.nochedeanimas.logic.Figures;
import com.pelvarel.nochedeanimas.logic.Logic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Gira de pruebas visuales: con -Dnochedeanimas.tour=true crea un mundo, coloca
 * cada mueble, lo enciende con pedernal, lo usa y hace capturas por fila.
 * Al acabar cierra el juego.
 */
public final class DevTour {
    /**
     * Boolean.getBoolean is true only when the system property is set to "true", ignoring case,
     * and it is read once when the class loads.
     */
    private static final boolean ON = Boolean.getBoolean("nochedeanimas.tour");
    /**
     * GROUND is the y used to place blocks and figures, and ROW_WIDTH caps the block widths plus
     * one-block gaps packed into a row.
     */
    private static final int GROUND = -60, ROW_WIDTH = 14;

    private DevTour() {
    }

    /**
     * After run executes, clientTick waits delay ticks before it polls the next step.
     */
    private record Step(int delay, Runnable run) {
    }

    /**
     * Steps are consumed first-in, first-out, at most one per tick.
     */
    private static final Deque<Step> STEPS = new ArrayDeque<>();
    /**
     * Countdown of ticks still to skip before the next step runs.
     */
    private static int waiting = 0;
    private static boolean started = false;
    /**
     * Counts ticks spent on the main menu, so the world is created only after more than 40 such
     * ticks.
     */
    private static int bootTicks = 0;
    private static boolean planned = false;

    public static void clientTick() {
        if (!ON) return;
        Minecraft mc = Minecraft.getInstance();
        if (!started) {
            // espera a que carguen los recursos y se abra el menú principal
            if (mc.screen != null && mc.level == null && mc.getOverlay() == null && ++bootTicks > 40) {
                // started is set before the world creation is queued, so it is queued only once.
                started = true;
                String name = "nochedeanimas_tour_" + System.currentTimeMillis();
                mc.tell(() -> VClient.createTestWorld(mc, name));
            }
            return;
        }
        if (!planned) {
            // Planning waits for the player, the level and the integrated server, because plan and
            // server() depend on the server.
            if (mc.player == null || mc.level == null || mc.getSingleplayerServer() == null) return;
            planned = true;
            plan(mc);
            // Sixty ticks of grace pass before the first step, giving the placement task queued by
            // plan time to run.
            waiting = 60;
        }
        if (waiting > 0) {
            waiting--;
            return;
        }
        // An empty queue makes the tick a no-op, though the last queued step stops the game.
        Step s = STEPS.poll();
        if (s == null) return;
        try {
            // A failing step is logged and its delay still applies, so the tour carries on with
            // the next one.
            s.run().run();
        } catch (RuntimeException e) {
            Animas.LOG.error("Noche de Ánimas: visita de pruebas", e);
        }
        waiting = s.delay();
    }

    /**
     * The runnable runs later on the server thread, so a step that calls this returns before the
     * world changes, and the delays of the following steps cover that gap.
     */
    private static void server(Runnable r) {
        Minecraft.getInstance().getSingleplayerServer().execute(r);
    }

    private static void step(int wait, Runnable r) {
        STEPS.add(new Step(wait, r));
    }

    /**
     * Width is the span of the cells' x offsets, and it always includes 0 because lo and hi start
     * there: offsets -1, 0, 1 give 3, an offset of only 2 gives 3, and no cells give 1.
     */
    private static int width(BlockSpec s) {
        if (s.cells.isEmpty()) return 1;
        int lo = 0, hi = 0;
        for (int[] c : s.cells) {
            lo = Math.min(lo, c[0]);
            hi = Math.max(hi, c[0]);
        }
        return hi - lo + 1;
    }

    /**
     * Both lists follow the iteration order of Content.SPECS; ROW_X holds each row's end cursor,
     * meaning its used width plus a trailing gap.
     */
    private static final List<List<BlockPos>> ROWS = new ArrayList<>();
    private static final List<Integer> ROW_X = new ArrayList<>();

    /**
     * Specs are packed left to right with one-block gaps, and each new row sits 8 blocks further
     * toward negative z.
     */
    private static void plan(Minecraft mc) {
        List<BlockPos> row = new ArrayList<>();
        int x = 0, z = 0;
        for (BlockSpec s : Content.SPECS.values()) {
            int w = width(s);
            // A row wraps only when it already holds something, so a spec wider than ROW_WIDTH
            // still gets a row of its own.
            if (x + w > ROW_WIDTH && !row.isEmpty()) {
                ROWS.add(row);
                ROW_X.add(x);
                row = new ArrayList<>();
                x = 0;
                z -= 8;
            }
            // A block is centred on its span: at x 4 with width 3 it lands at x 5, and specs that
            // attach downward are raised by 2 to leave room for their support.
            row.add(new BlockPos(x + w / 2, GROUND + ("down".equals(face(s)) ? 2 : 0), z));
            x += w + 1;
        }
        ROWS.add(row);
        ROW_X.add(x);

        // coloca cada bloque con su soporte, en el hilo del servidor
        List<BlockSpec> specs = new ArrayList<>(Content.SPECS.values());
        server(() -> {
            var srv = Minecraft.getInstance().getSingleplayerServer();
            ServerLevel level = srv.overworld();
            // Daylight, weather and mob spawning are frozen so that each capture shows the same
            // scene.
            level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, srv);
            level.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, srv);
            level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, srv);
            level.setDayTime(6000);
            int index = 0;
            for (List<BlockPos> cells : ROWS) {
                for (BlockPos p : cells) {
                    BlockSpec spec = specs.get(index++);
                    DecoBlock b = Content.block(spec.id);
                    BlockState st = b.defaultBlockState();
                    // Blocks with a horizontal facing are turned south, toward the camera placed
                    // by look.
                    if (st.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
                        st = st.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
                    String faceName = face(spec);
                    // The support block is set before the block itself: stone bricks go to the
                    // north for side-attached blocks and above for downward ones.
                    if ("side".equals(faceName))
                        level.setBlock(p.north(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    else if ("down".equals(faceName))
                        level.setBlock(p.above(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    // UPDATE_ALL notifies neighbours and sends the change to clients, so the client
                    // sees the block.
                    level.setBlock(p, st, Block.UPDATE_ALL);
                    // Multi-part blocks have their remaining parts placed by Multi.placeParts
                    // after the base block.
                    if (spec.parts > 1) Multi.placeParts(b, level, p, st);
                }
            }
        });

        // captura de día, fila por fila
        for (int i = 0; i < ROWS.size(); i++) {
            final int r = i;
            step(1, () -> look(r));
            step(50, () -> {});
            // Row numbers are padded to two digits, so row 3 is saved as fila03_dia and row 12 as
            // fila12_dia.
            step(5, () -> shot("fila" + (r < 10 ? "0" : "") + r + "_dia"));
        }
        // de noche, todo encendido
        step(1, () -> server(DevTour::lightAll));
        step(1, () -> server(() -> Minecraft.getInstance().getSingleplayerServer().overworld().setDayTime(18000)));
        for (int i = 0; i < ROWS.size(); i++) {
            final int r = i;
            step(1, () -> look(r));
            step(40, () -> {});
            step(5, () -> shot("fila" + (r < 10 ? "0" : "") + r + "_noche"));
        }
        // usa cada fila (interactúa todo) y captura el estado de uso
        for (int i = 0; i < ROWS.size(); i++) {
            final int r = i;
            step(1, () -> look(r));
            // Each block is used on the server, and the following waits let the client catch up
            // before the capture.
            step(10, () -> server(() -> useRow(r)));
            step(6, () -> {});
            step(5, () -> shot("fila" + (r < 10 ? "0" : "") + r + "_uso"));
        }
        // las figuras, de día y de noche
        step(1, () -> server(() -> Minecraft.getInstance().getSingleplayerServer().overworld().setDayTime(6000)));
        step(1, () -> server(DevTour::placeFigures));
        step(1, () -> lookFigures());
        step(60, () -> {});
        step(5, () -> shot("figuras"));
        step(1, () -> server(DevTour::greetFigures));
        step(22, () -> {});
        step(5, () -> shot("figuras_saludo"));
        step(50, () -> {});
        step(1, () -> server(() -> Minecraft.getInstance().getSingleplayerServer().overworld().setDayTime(18000)));
        step(40, () -> {});
        step(5, () -> shot("figuras_noche"));

        // el códice y la hoja de objetos
        step(10, () -> Minecraft.getInstance().setScreen(new GuideScreen()));
        step(10, () -> shot("codice"));
        step(5, () -> Minecraft.getInstance().setScreen(new ItemSheet()));
        step(10, () -> shot("objetos"));
        step(5, () -> Minecraft.getInstance().stop());
    }

    /**
     * Looks for the first non-empty faces array whose first value is neither "up" nor "all" and
     * returns "down" or "side" from it, or "up" when none exists; for example
     * [{faces:[up]},{faces:[north]}] gives "side".
     */
    private static String face(BlockSpec s) {
        var place = s.json.getAsJsonArray("place");
        for (var e : place) {
            var f = e.getAsJsonObject().get("faces");
            if (f == null || !f.isJsonArray() || f.getAsJsonArray().size() == 0) continue;
            String first = f.getAsJsonArray().get(0).getAsString();
            if (first.equals("down")) return "down";
            if (first.equals("up") || first.equals("all")) continue;
            return "side";
        }
        return "up";
    }

    /**
     * Places the player as a flying camera 6.5 blocks in front of the row, centred on half its
     * used width (a ROW_X of 15 gives x 7.5), with yaw 180 looking toward negative z.
     */
    private static void look(int r) {
        List<BlockPos> row = ROWS.get(r);
        double cx = ROW_X.get(r) / 2.0;
        double z = row.get(0).getZ() + 6.5;
        server(() -> {
            ServerPlayer p = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0);
            // Flying keeps the teleported player from falling before the capture.
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
            p.teleportTo(p.serverLevel(), cx, -57.8, z, 180f, 12f);
        });
        // sin cuadro de interfaz para que la foto muestre el mundo y no los botones
        Minecraft.getInstance().options.hideGui = true;
    }

    /**
     * Only positions that still hold a DecoBlock are used, each through Logic.use on behalf of the
     * first player.
     */
    private static void useRow(int r) {
        var srv = Minecraft.getInstance().getSingleplayerServer();
        ServerLevel level = srv.overworld();
        ServerPlayer p = srv.getPlayerList().getPlayers().get(0);
        for (BlockPos pos : ROWS.get(r)) {
            BlockState st = level.getBlockState(pos);
            if (st.getBlock() instanceof DecoBlock b) Logic.use(b, level, pos, st, p);
        }
    }

    /**
     * Lends the player flint and steel for each Logic.use on the tagged blocks, then puts back a
     * copy of the item held before.
     */
    private static void lightAll() {
        var srv = Minecraft.getInstance().getSingleplayerServer();
        ServerLevel level = srv.overworld();
        ServerPlayer p = srv.getPlayerList().getPlayers().get(0);
        ItemStack held = p.getMainHandItem().copy();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        for (List<BlockPos> row : ROWS) {
            for (BlockPos pos : row) {
                BlockState st = level.getBlockState(pos);
                if (st.getBlock() instanceof DecoBlock b
                        && (b.spec.has("tumba") || b.spec.has("arbol") || b.spec.has("tapete") || b.spec.has("canoa")))
                    Logic.use(b, level, pos, st, p);
            }
        }
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /**
     * Filled by placeFigures so that greetFigures can reach the same entities later.
     */
    private static final List<FigureEntity> FIGURES = new ArrayList<>();

    /**
     * Figures stand 8 blocks beyond the last row, keeping the row spacing.
     */
    private static int figureZ() {
        return ROWS.get(ROWS.size() - 1).get(0).getZ() - 8;
    }

    /**
     * Figures are spaced 3 blocks apart from x 2, and x does not advance when create returns null.
     */
    private static void placeFigures() {
        ServerLevel level = Minecraft.getInstance().getSingleplayerServer().overworld();
        int x = 2;
        for (Supplier<EntityType<FigureEntity>> t : Content.FIGURES.values()) {
            FigureEntity e = t.get().create(level);
            if (e == null) continue;
            e.moveTo(x + 0.5, GROUND, figureZ() + 0.5, 0f, 0f);
            level.addFreshEntity(e);
            FIGURES.add(e);
            x += 3;
        }
    }

    private static void greetFigures() {
        ServerPlayer p = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0);
        for (FigureEntity e : FIGURES) Figures.greet(e, p);
    }

    private static void lookFigures() {
        // Centre between the first figure at 2.5 and the last at 2 + 3(n-1) + 0.5; with 4 figures
        // that is 7.
        double cx = 2 + 1.5 * (Content.FIGURES.size() - 1) + 0.5;
        double z = figureZ() + 6.5;
        server(() -> {
            ServerPlayer p = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0);
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
            p.teleportTo(p.serverLevel(), cx, -58.4, z, 180f, 8f);
        });
        Minecraft.getInstance().options.hideGui = true;
    }

    /** Hoja de objetos, pintada en rejilla para la captura. */
    private static final class ItemSheet extends VClient.VScreen {
        ItemSheet() {
            super(Component.literal("Noche de Ánimas"));
        }

        @Override
        protected void draw(GuiGraphics g, int mouseX, int mouseY, float partial) {
            // Fills the whole screen grey before the items are drawn.
            g.fill(0, 0, width, height, 0xFF8B8B8B);
            int n = Content.ITEMS.size();
            float s = 2f;
            // Shrinks the scale by 0.25 from 2 until the grid fits, stopping at 1: at 428x240 with
            // 100 items, 2 needs 10 rows of 36 (360 > 232), 1.75 needs 8 of 31.5 (252), and 1.5
            // needs 7 of 27 (189), so 1.5 is kept.
            while (s > 1f && Math.ceil(n / Math.floor((width - 8) / (18f * s))) * 18.0 * s > height - 8)
                s -= 0.25f;
            int cell = Math.round(18f * s);
            // cols is at least 1, so a narrow screen still lays the items out in a single column.
            int cols = Math.max(1, (width - 8) / cell);
            int k = 0;
            for (Supplier<Item> it : Content.ITEMS.values()) {
                int x = 4 + (k % cols) * cell;
                int y = 4 + (k / cols) * cell;
                // Each item is drawn at the origin inside its own translated and scaled pose, and
                // popPose keeps the scale from carrying over to the next item.
                g.pose().pushPose();
                g.pose().translate(x, y, 0f);
                g.pose().scale(s, s, 1f);
                g.renderItem(new ItemStack(it.get()), 0, 0);
                g.pose().popPose();
                k++;
            }
        }

        @Override
        protected boolean scrolled(double x, double y, double amount) {
            return false;
        }
    }

    /**
     * Screenshot.grab saves the main render target as name.png under the game directory, and the
     * empty callback drops its message.
     */
    private static void shot(String name) {
        Minecraft mc = Minecraft.getInstance();
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.getMainRenderTarget(), msg -> {});
    }
}
