package com.zaldanor.app;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import server.Server;

/**
 * Starts the server stand-in once, points the app at it, and lets no connection leave this machine: every
 * host but the loopback goes through a proxy that refuses.
 */
public final class LocalServer {

    private LocalServer() {
    }

    /**
     * Forgets what an earlier test stored: Robolectric gives each test new preferences, but PersistData keeps a
     * copy of them in a static map that lives on in the same JVM, and AppViewModel the session. A new install starts with
     * none of them.
     */
    public static void cleanInstall() throws ReflectiveOperationException {
        // get(null) works only because the field is static; if the field is renamed, this throws
        // NoSuchFieldException.
        java.lang.reflect.Field map = com.zaldanor.base.storage.PersistData.class.getDeclaredField("sharedMap");
        map.setAccessible(true);
        ((java.util.Map<?, ?>) map.get(null)).clear();
        com.zaldanor.base.viewmodel.AppViewModel.getInstance().clearSession();
    }

    public static synchronized String start() throws IOException {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                // A null host covers uris without one. Any 127.x address counts as loopback, but
                // an IPv6 loopback literal does not.
                if (host == null || host.equals("localhost") || host.startsWith("127.")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                System.err.println("blocked: " + uri);
                // The connection goes to port 1 on the loopback, where no listener is expected, so
                // it fails on this machine instead of going out.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        String url = Server.start();
        System.setProperty("zaldanor.api.url", url);
        return url;
    }
}
