package com.pelvarel.nochedeanimas.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvarel.nochedeanimas.StartChecks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the mod started on NeoForge 1.21.1 the way the game starts it. */
class NeoForgeStartTest {
    static Minecraft mc;
    static String log;

    @BeforeAll
    static void start() {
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
        StartChecks.flammability((b, f) -> {
            assertEquals(f == null ? 0 : f[1], b.getFlammability(b.defaultBlockState(), null, BlockPos.ZERO, Direction.UP));
            assertEquals(f == null ? 0 : f[0], b.getFireSpreadSpeed(b.defaultBlockState(), null, BlockPos.ZERO, Direction.UP));
        });
    }

    @Test
    void serverTicksJoinAndParticlesReachTheMod() {
        StartChecks.joinAndTicks(mc);
    }
}
