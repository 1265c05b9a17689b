/* Stands in for the Arteills app's backend: starts the REST API (RestServer, http://127.0.0.1:3801/api/) and the
 * chat socket.io server (ChatServer, http://127.0.0.1:3800/) on one fresh in-memory Store seeded from
 * stubs/backend/seed.json (another file with -Darteills.backend.seed=PATH). */
package arteills.backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class Backend {

    public static final String HOST = "127.0.0.1";
    public static final int REST_PORT = 3801;
    public static final int SOCKET_PORT = 3800;
    // Set while the servers run, so that a copy of this class in another class loader of the same JVM
    // (e.g. a second Robolectric sandbox) finds them running instead of binding the ports again.
    private static final String RUNNING = "arteills.backend.running";

    private static Store store;
    private static RestServer rest;
    private static ChatServer chat;

    private Backend() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Arteills backend stand-in: REST http://" + HOST + ":" + REST_PORT + "/api/, socket.io http://"
                + HOST + ":" + SOCKET_PORT + "/");
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (rest != null || System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            Store newStore = new Store(Path.of(System.getProperty("arteills.backend.seed", "stubs/backend/seed.json")));
            RestServer restServer = new RestServer(newStore);
            restServer.start(RestServer.SOCKET_READ_TIMEOUT, true);
            ChatServer chatServer = new ChatServer(newStore);
            try {
                chatServer.start();
            } catch (RuntimeException e) {
                restServer.stop();
                throw e;
            }
            store = newStore;
            rest = restServer;
            chat = chatServer;
            System.setProperty(RUNNING, "true");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (rest == null) {
            return;
        }
        rest.stop();
        chat.stop();
        try (Stream<Path> files = Files.walk(store.uploads)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store = null;
        rest = null;
        chat = null;
        System.clearProperty(RUNNING);
    }
}
