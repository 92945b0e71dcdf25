/*
 * Checks that disconnectQuietly unblocks a fetchPage call that is waiting on a server which
 * accepts the connection but never answers.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NetworkClientTest {

    /** A cancel calls disconnectQuietly: the page request in flight must end at once. */
    @Test
    public void disconnectQuietlyStopsTheRequestInFlight() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single connection.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetworkClient client = new NetworkClient();
            CompletableFuture<String> page = CompletableFuture.supplyAsync(
                    () -> client.fetchPage("http://127.0.0.1:" + silent.getLocalPort() + "/", ""));
            try (Socket accepted = silent.accept()) {
                // The pause lets the request block on its read, so the assertion sees it still
                // running.
                Thread.sleep(300);
                assertFalse(page.isDone());
                client.disconnectQuietly();
                // After the disconnect, fetchPage returns "Done" rather than throwing; the
                // five-second limit turns a hung call into a failure.
                assertEquals("Done", page.get(5, TimeUnit.SECONDS));
            }
        }
    }
}
