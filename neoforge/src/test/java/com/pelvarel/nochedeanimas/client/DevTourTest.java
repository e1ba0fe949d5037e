/*
 * Runs the whole game through the NeoForge launcher's main, with the tour property set and a
 * temporary game directory. It then checks that the run stopped by itself before the tick limit
 * and left exactly the expected set of screenshots.
 */
package com.pelvarel.nochedeanimas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvarel.nochedeanimas.StartChecks;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15: with the tour on, the game run by the launcher tours the mod, captures each step and ends by itself. */
class DevTourTest {
    @Test
    void theTourCapturesEveryStepAndClosesTheGame(@TempDir Path dir) {
        System.setProperty("nochedeanimas.tour", "true");
        System.setProperty("minecraft.gameDir", dir.toString());
        String log = StartChecks.start(() -> {
            Launcher.main(new String[0]);
            return Minecraft.getInstance();
        });
        Minecraft mc = Minecraft.getInstance();
        assertFalse(mc.isRunning());
        // minecraft.ticks, 6000 when unset, is the ceiling the run must finish under.
        assertTrue(mc.getTickCount() < Integer.getInteger("minecraft.ticks", 6000));
        assertFalse(log.contains("visita de pruebas"), log);

        Set<String> shots = new TreeSet<>(Arrays.asList(new File(dir.toFile(), "screenshots").list()));
        Set<String> want = new TreeSet<>(Set.of("figuras.png", "figuras_saludo.png", "figuras_noche.png", "codice.png", "objetos.png"));
        // The row count is taken from the files ending in _dia.png. Each row must then have dia,
        // noche and uso shots with a two-digit index; 2 rows, for example, want fila00_dia.png
        // through fila01_uso.png, six files on top of the five fixed ones.
        int rows = (int) shots.stream().filter(s -> s.endsWith("_dia.png")).count();
        assertTrue(rows > 0);
        for (int r = 0; r < rows; r++)
            for (String when : new String[]{"dia", "noche", "uso"}) want.add(String.format("fila%02d_%s.png", r, when));
        // The two sets must be equal, so any missing or extra file fails the test.
        assertEquals(want, shots);
    }
}
