/*
 * Checks Scheduler's tick-driven tasks, its reset when a new server appears, and its per-key
 * cooldowns, using an anonymous subclass of the stubbed MinecraftServer. Each test ticks SERVER
 * first, so Scheduler's state is bound to it before anything is queued.
 */
package com.pelvarel.nochedeanimas.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

import org.junit.jupiter.api.Test;

class SchedulerTest {
    static final MinecraftServer SERVER = new MinecraftServer(new GameRules()) {};

    @Test
    void tasksRunInOrderAfterAtLeastOneTickAndAFailureDoesNotStopTheRest() {
        Scheduler.tick(SERVER);
        List<String> ran = new ArrayList<>();
        Scheduler.later(2, () -> ran.add("b"));
        Scheduler.later(0, () -> ran.add("a"));
        // A negative delay is accepted, and this task's exception does not stop the other tasks.
        Scheduler.later(-5, () -> { throw new IllegalStateException("boom"); });
        // at with delay 0 runs at once, before any tick.
        Scheduler.at(SERVER.overworld(), 0, () -> ran.add("now"));
        Scheduler.later(1, () -> Scheduler.later(0, () -> ran.add("c")));
        assertEquals(List.of("now"), ran);
        Scheduler.tick(SERVER);
        assertEquals(List.of("now", "a"), ran);
        Scheduler.tick(SERVER);
        // c, queued from inside a task, appears only after the second tick, behind b.
        assertEquals(List.of("now", "a", "b", "c"), ran);
    }

    @Test
    void aNewServerDropsPendingTasksAndToggleStateAndRunsTheResets() {
        Scheduler.tick(SERVER);
        boolean[] ran = new boolean[2];
        Scheduler.onReset(() -> ran[1] = true);
        Scheduler.later(1, () -> ran[0] = true);
        assertTrue(Scheduler.cooldown("k", 100));
        // Ticking a different server instance drops the queued task, runs the onReset callbacks
        // and clears cooldown keys.
        Scheduler.tick(new MinecraftServer(new GameRules()) {});
        assertFalse(ran[0]);
        assertTrue(ran[1]);
        assertTrue(Scheduler.cooldown("k", 100));
    }

    @Test
    void aCooldownPassesOncePerWindowAndRefusalsDoNotExtendIt() {
        Scheduler.tick(SERVER);
        assertTrue(Scheduler.cooldown("c", 3));
        Scheduler.tick(SERVER);
        Scheduler.tick(SERVER);
        // Two ticks after passing, a 3-tick cooldown still refuses; after the third tick it
        // passes, and a different key has its own cooldown.
        assertFalse(Scheduler.cooldown("c", 3));
        Scheduler.tick(SERVER);
        assertTrue(Scheduler.cooldown("c", 3));
        assertTrue(Scheduler.cooldown("other", 3));
    }
}
