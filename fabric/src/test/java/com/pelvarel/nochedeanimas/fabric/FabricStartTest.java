/*
 * Starts the mod once on Fabric through the launcher and keeps the client and the start-up string
 * in static fields that every test then reads. The shared StartChecks routines cover the load
 * line, registration, flammability and the join-and-ticks run. The render-layer check belongs to
 * Fabric alone: it reads the layer that BlockRenderLayerMap holds for each block in the specs.
 */
package com.pelvarel.nochedeanimas.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.StartChecks;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2: the mod started on Fabric 1.21.1 the way the game starts it. */
class FabricStartTest {
    static Minecraft mc;
    static String log;

    @BeforeAll
    static void start() {
        // The lambda assigns mc and also returns it, so the client stays available to the
        // join-and-ticks test while the string that start returns becomes log. @BeforeAll runs
        // this once, before any test.
        log = StartChecks.start(() -> mc = Launcher.start());
    }

    @Test
    void logsTheLoadLine() {
        StartChecks.loadLine("Fabric 1.21.1", log);
    }

    @Test
    void registersEveryPieceFigureAndTheRest() {
        StartChecks.registered();
    }

    @Test
    void flammabilityGoesToTheRegistryAsBurnAndSpread() {
        // When the spec's flammability is null, the registry must have no entry for the block;
        // otherwise f[0] and f[1] must come back as burn and spread, in that order, compared by
        // equality.
        StartChecks.flammability((b, f) -> assertEquals(f == null ? null : new FlammableBlockRegistry.Entry(f[0], f[1]),
                FlammableBlockRegistry.getDefaultInstance().get(b)));
    }

    @Test
    void renderLayersFollowTheSpec() {
        for (var e : Content.SPECS.entrySet()) {
            RenderType layer = BlockRenderLayerMap.INSTANCE.get(Content.BLOCKS.get(e.getKey()).get());
            // Only "solid" expects no layer in the map and "translucent" expects the translucent
            // layer; any other value, a misspelt one included, expects cutout-mipped.
            switch (e.getValue().render) {
                case "solid" -> assertNull(layer, e.getKey());
                case "translucent" -> assertSame(RenderType.translucent(), layer, e.getKey());
                default -> assertSame(RenderType.cutoutMipped(), layer, e.getKey());
            }
        }
    }

    @Test
    void serverTicksJoinAndParticlesReachTheMod() {
        StartChecks.joinAndTicks(mc);
    }
}
