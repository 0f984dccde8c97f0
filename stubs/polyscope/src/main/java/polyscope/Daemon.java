/*
 * Part of the stand-in of the host program PolyScope: runs a URCap's daemon process.
 */
package polyscope;

import com.ur.urcap.api.contribution.DaemonContribution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * installResource copies the class-path folder that the URL names (e.g.
 * file:com/teldaren/rc_urcap/daemon/) to a temporary folder; start runs python3 rc_node.py there.
 * The JVM's exit ends the process.
 */
public class Daemon implements DaemonContribution {
    private Path folder;
    private Process process;

    public Daemon() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
    }

    public synchronized void installResource(URL url) {
        String path = url.getPath();
        URL source = Daemon.class.getClassLoader().getResource(path);
        if (source == null) {
            throw new IllegalArgumentException("No folder " + path + " on the class path");
        }
        try {
            folder = Files.createTempDirectory("polyscope-daemon");
            Path root = Paths.get(source.toURI());
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    try (InputStream in = Files.newInputStream(file)) {
                        copy(in, folder.resolve(root.relativize(file).toString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void copy(InputStream in, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    }

    public synchronized void start() {
        if (getState() == State.RUNNING) {
            return;
        }
        try {
            process = new ProcessBuilder("python3", "rc_node.py").directory(folder.toFile())
                    .redirectErrorStream(true).start();
        } catch (IOException e) {
            System.err.println("Daemon did not start: " + e);
            return;
        }
        InputStream output = process.getInputStream();
        Thread drain = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(output))) {
                for (String line; (line = out.readLine()) != null;) {
                    System.out.println("[daemon] " + line);
                }
            } catch (IOException e) {
                // The process has ended.
            }
        }, "daemon-output");
        drain.setDaemon(true);
        drain.start();
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    public synchronized State getState() {
        // This stub gives only RUNNING or STOPPED: a process that exits on its own reads as
        // STOPPED, and the API's ERROR state is never returned.
        return process != null && process.isAlive() ? State.RUNNING : State.STOPPED;
    }
}
