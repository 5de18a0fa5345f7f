/*
 * The host's network setting: every http/https URL the app opens goes to the stub server on the
 * loopback address (system property "stubs.server" = "127.0.0.1:PORT", read at each open), with
 * the original host kept as the first path segment: http://203.0.113.10/api/x becomes
 * http://127.0.0.1:PORT/203.0.113.10/api/x. Nothing leaves this machine.
 */
package stubhost;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class StubNetwork {
    private static boolean installed;

    /** Once per JVM; later calls (also from another class loader) change nothing. */
    public static synchronized void install() {
        if (installed) return;
        final URL jdkHttp;
        try {
            // Made before the factory is set, so it keeps the JDK's own http handler; URLs made
            // against it (same protocol) inherit that handler and never reach the factory.
            jdkHttp = new URL("http://127.0.0.1/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final URLStreamHandler toStub = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return target(u).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                return target(u).openConnection(Proxy.NO_PROXY);
            }

            private URL target(URL u) throws IOException {
                String server = System.getProperty("stubs.server");
                if (server == null) throw new IOException("stubs.server is not set");
                URL base = new URL(jdkHttp, "http://" + server + "/");
                return new URL(base, "/" + u.getHost() + u.getFile());
            }
        };
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "http".equals(protocol) || "https".equals(protocol) ? toStub : null;
                }
            });
        } catch (Error alreadySet) {
            // Set by this class in another class loader (a test sandbox): it reads the same property.
        }
        installed = true;
    }
}
