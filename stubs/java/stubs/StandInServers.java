/*
 * Stand-in server set-up, not part of the product. No machine here reaches the internet, so the
 * remote services that the code names by fixed host names are answered on this machine: the JVM
 * reads stubs/hosts instead of DNS (-Djdk.net.hosts.file), a certificate authority made at run time
 * is trusted by this JVM, and loopback HTTPS servers on ports 443 and 11443 route each request by
 * its Host header to the stand-in registered for that host. The game's own server (manifest
 * meta-data Star_IP) is plain HTTP on 127.0.0.1:18080 and routes as host "127.0.0.1".
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServers {
    /** A stand-in server: answers one request from what it is sent and from its own state. */
    public interface Handler {
        MockResponse handle(RecordedRequest request) throws Exception;
    }

    public static final String GAME_SERVER_HOST = "127.0.0.1";
    public static final int GAME_SERVER_PORT = 18080;

    // Held in the JVM's properties: Robolectric may load this class once per sandbox, but the
    // ports, the trust store and the JVM's default TLS context exist once.
    private static final String SOCKET_FACTORY = "stubs.servers.socketFactory";
    private static final String STOP = "stubs.servers.stop";

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final List<MockWebServer> SERVERS = new ArrayList<>();

    private StandInServers() {
    }

    /** Routes the requests for these host names to the handler. */
    public static void register(Handler handler, String... hosts) {
        for (String host : hosts) {
            HANDLERS.put(host.toLowerCase(Locale.ROOT), handler);
        }
    }

    /** Starts the servers once for this class loader, replacing those of an earlier one. */
    public static synchronized void start() throws IOException {
        if (!SERVERS.isEmpty()) {
            return;
        }
        Object stop = System.getProperties().get(STOP);
        if (stop instanceof Runnable) {
            ((Runnable) stop).run();
        }
        SSLSocketFactory factory = socketFactory();
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String host = request.getHeader("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
                Handler handler = HANDLERS.get(host);
                if (handler == null) {
                    return new MockResponse().setResponseCode(404).setBody("no stand-in for " + host);
                }
                try {
                    return handler.handle(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        };
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int port : new int[] {443, 11443, GAME_SERVER_PORT}) {
            MockWebServer server = new MockWebServer();
            if (port != GAME_SERVER_PORT) {
                server.useHttps(factory, false);
            }
            server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1)); // keeps the Host header
            server.setDispatcher(dispatcher);
            server.start(loopback, port);
            SERVERS.add(server);
        }
        System.getProperties().put(STOP, (Runnable) StandInServers::stop);
    }

    public static synchronized void stop() {
        for (MockWebServer server : SERVERS) {
            try {
                server.shutdown();
            } catch (IOException ignored) {
                // already closed
            }
        }
        SERVERS.clear();
        System.getProperties().remove(STOP);
    }

    private static SSLSocketFactory socketFactory() throws IOException {
        Object held = System.getProperties().get(SOCKET_FACTORY);
        if (held instanceof SSLSocketFactory) {
            return (SSLSocketFactory) held;
        }
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate.Builder server = new HeldCertificate.Builder().signedBy(ca);
        for (String host : hostNames()) {
            server.addSubjectAlternativeName(host);
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(server.build())
                .build();
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stand-in-ca", ca.certificate());
            File file = File.createTempFile("stand-in-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, "stand-in".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IOException(e);
        }
        SSLSocketFactory factory = serverCertificates.sslSocketFactory();
        System.getProperties().put(SOCKET_FACTORY, factory);
        return factory;
    }

    private static List<String> hostNames() throws IOException {
        List<String> hosts = new ArrayList<>();
        String file = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && !parts[0].startsWith("#")) {
                for (int i = 1; i < parts.length; i++) {
                    hosts.add(parts[i]);
                }
            }
        }
        return hosts;
    }
}
