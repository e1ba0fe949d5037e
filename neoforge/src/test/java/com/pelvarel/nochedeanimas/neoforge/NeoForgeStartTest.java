/*
 * Starts the game through the NeoForge launcher once for the class, keeping the client and the
 * captured start log, and hands them to the shared StartChecks that each test calls.
 */
package com.pelvarel.nochedeanimas.neoforge;

import com.pelvarel.nochedeanimas.StartChecks;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the mod started on NeoForge 1.21.1 the way the game starts it. */
class NeoForgeStartTest {
    static Minecraft mc;
    static String log;

    @BeforeAll
    static void start() {
        // The launcher runs inside StartChecks.start, which returns the log, and the lambda sets
        // mc as a side effect.
        log = StartChecks.start(() -> mc = Launcher.start());
    }

    @Test
    void logsTheLoadLine() {
        StartChecks.loadLine("NeoForge 1.21.1", log);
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
    void serverTicksJoinAndParticlesReachTheMod() {
        StartChecks.joinAndTicks(mc);
    }
}
