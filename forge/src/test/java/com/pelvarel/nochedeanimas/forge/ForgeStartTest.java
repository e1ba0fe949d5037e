/*
 * Starts the mod once on Forge through the launcher and runs the shared start-up checks against
 * it, keeping the client and the start-up string in static fields for all tests. Flammability is
 * checked through the block hooks. The tick test counts the server tick events the bus posts and
 * ties that count to how far the mod's scheduler moved.
 */
package com.pelvarel.nochedeanimas.forge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.pelvarel.nochedeanimas.StartChecks;
import com.pelvarel.nochedeanimas.logic.Scheduler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J3: the mod started on Forge 1.20.1 the way the game starts it. */
class ForgeStartTest {
    static Minecraft mc;
    static String log;

    @BeforeAll
    static void start() {
        log = StartChecks.start(() -> mc = Launcher.start());
    }

    @Test
    void logsTheLoadLine() {
        StartChecks.loadLine("Forge 1.20.1", log);
    }

    @Test
    void registersEveryPieceFigureAndTheRest() {
        StartChecks.registered();
    }

    @Test
    void flammabilityFollowsTheSpecThroughTheBlockHooks() {
        StartChecks.flammabilityThroughBlockHooks();
    }

    @Test
    void serverTicksJoinAndParticlesReachTheModOncePerTickThoughBothPhasesArePosted() {
        // Each ServerTickEvent increments the slot for its phase ordinal, one slot for each of the
        // two phases.
        int[] phases = new int[2];
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent e) -> phases[e.phase.ordinal()]++);
        long t0 = Scheduler.now();
        StartChecks.joinAndTicks(mc);
        int ticks = (int) (Scheduler.now() - t0);
        // Both phase counts must equal the scheduler's advance; for example, 20 ticks run must
        // give {20, 20}, so the scheduler moves one step per tick although each tick posts two
        // events.
        assertArrayEquals(new int[] {ticks, ticks}, phases);
    }
}
