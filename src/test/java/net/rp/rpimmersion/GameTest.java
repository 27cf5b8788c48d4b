package net.rp.rpimmersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests: the stand-in game loads the mods once, and each test gets
 * default configs, a new world and a started server, driven by console lines.
 */
public abstract class GameTest {

    /**
     * Static, so the mods load once per JVM while each test gets its own server.
     */
    private static boolean modsLoaded;

    @BeforeEach
    void startGame() throws Exception {
        // Deleting configs and world makes each test start from written defaults.
        delete(Path.of("config"));
        delete(Path.of("world"));
        if (!modsLoaded) {
            Main.loadMods();
            modsLoaded = true;
        }
        Main.startServer(Path.of("world"));
    }

    @AfterEach
    void stopGame() {
        run("stop-server");
    }

    /** Runs console lines and returns what they printed. */
    protected static String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures everything printed. The finally block restores the console even if a line
        // throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                // "stop-server" is handled here rather than passed to Main.run.
                if (line.equals("stop-server")) Main.stopServer();
                else Main.run(line);
            }
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Writes a config file under config/; the mod sees the edit as NeoForge's watcher would. */
    protected static void config(String file, String toml) {
        try {
            Path path = Path.of("config", file);
            Files.createDirectories(path.getParent());
            Files.writeString(path, toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server and starts it again on the same world, so start-up reads the configs anew. */
    protected static String restart() {
        // Returns what stopping printed.
        String out = run("stop-server");
        Main.startServer(Path.of("world"));
        return out;
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order deletes files before their directories, which must be empty.
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
