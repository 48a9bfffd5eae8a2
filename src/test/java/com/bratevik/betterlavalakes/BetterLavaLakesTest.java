package com.bratevik.betterlavalakes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class BetterLavaLakesTest {
    /** Runs the start as the README does: the server under the stand-in loader, in its own JVM. */
    @Test
    void startLoadsTheModAndRingsItsLakes() throws Exception {
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xshare:off", "-Djava.system.class.loader=" + ClassLoader.getSystemClassLoader().getClass().getName(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", "42")
                .redirectErrorStream(true).start();
        String output = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, server.waitFor(), output);
        assertEquals(1, output.split("Better Lava Lakes initialized successfully!", -1).length - 1, output);
        // A map row that crosses a lake: lava with magma or tuff on both sides.
        assertTrue(output.lines().anyMatch(row -> row.matches("[^ ]*[MT]L+[MT][^ ]*")), output);
    }

    @Test
    void idIsInTheModsNamespace() {
        assertEquals("better-lava-lakes:lake", BetterLavaLakes.id("lake").toString());
    }
}
