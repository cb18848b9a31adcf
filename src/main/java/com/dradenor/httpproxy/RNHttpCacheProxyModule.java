/*
 * Exposes an HTTP caching proxy to React Native JavaScript as promise-returning methods for proxy
 * URLs, cache size, cache cleaning and shutdown. Each module builds a single server with an inner
 * header injector. Headers passed to getProxyUrl are stored per URI and returned when the proxy
 * asks for headers for that URI. Only getProxyUrl starts the server before using it.
 */
package com.dradenor.httpproxy;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheException;
import com.danikula.videocache.headers.HeaderInjector;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RNHttpCacheProxyModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RNHttpCacheProxy";

    private RnHeaderInjector headerInjector = new RnHeaderInjector();
    /**
     * This field must stay declared after headerInjector. Field initializers run in order after
     * super(context), so the builder receives an injector that already exists and a usable React
     * context.
     */
    private HttpProxyCacheServer proxyServer = createServer();

    RNHttpCacheProxyModule(ReactApplicationContext context) {
        super(context);
    }

    private HttpProxyCacheServer createServer() {
        return new HttpProxyCacheServer.Builder(getReactApplicationContext())
                .headerInjector(headerInjector)
                .build();
    }

    /**
     * Called on every getProxyUrl call, so start runs each time rather than once at construction.
     */
    private HttpProxyCacheServer getProxyServer() {
        proxyServer.start();
        return proxyServer;
    }

    @ReactMethod
    public void cacheSize(Promise promise) {
        long size = proxyServer == null ? 0 : proxyServer.cacheSize();

        promise.resolve(String.valueOf(size));
    }

    @ReactMethod
    public void cleanCache(String input, Promise promise) {
        if (proxyServer != null) {
            try {
                proxyServer.cleanCache(input);
            } catch (ProxyCacheException e) {
                // Rejects with code "-1" and the exception message, then returns so the promise is
                // not also resolved.
                promise.reject("-1", e.getMessage());
                return;
            }
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void cleanCaches(Promise promise) {
        if (proxyServer != null) {
            try {
                proxyServer.cleanCaches();
            } catch (ProxyCacheException e) {
                promise.reject("-1", e.getMessage());
                return;
            }
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void getProxyUrl(String uri, @Nullable ReadableMap headers, Promise promise) {
        // Non-HTTP URIs are passed through unchanged
        if (!uri.startsWith("http")) {
            promise.resolve(uri);

            return;
        }

        if (headers != null) {
            // Headers are keyed by the exact URI string. A later call for the same URI replaces
            // the earlier headers, and a call without headers keeps them.
            headerInjector.addHeaders(uri, headers);
        }

        promise.resolve(getProxyServer().getProxyUrl(uri));
    }

    @ReactMethod
    public void shutdown(Promise promise) {
        if (proxyServer != null) {
            proxyServer.shutdown();
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void shutdownClient(String uri, Promise promise) {
        if (proxyServer != null) {
            proxyServer.shutdownClient(uri);
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void isAlive(Promise promise) {
        promise.resolve(proxyServer.isAlive());
    }

    @Nonnull
    @Override
    public String getName() {
        return TAG;
    }

    private class RnHeaderInjector implements HeaderInjector {
        private Map<String, Map<String, String>> headersMap;
        private Map<String, String> defaultHeaders;


        private synchronized RnHeaderInjector addHeaders(String uri, ReadableMap headers) {
            if (headersMap == null) {
                headersMap = new HashMap<>();
            }

            Map<String, String> map = new HashMap<>();
            Iterator<Map.Entry<String, Object>> iter = headers.getEntryIterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // Each value is converted with toString, so non-string values from JavaScript are
                // stored as their text form.
                map.put(entry.getKey(), entry.getValue().toString());
            }

            headersMap.put(uri, map);

            return this;
        }

        private synchronized RnHeaderInjector addHeaders(Map<String, String> headers) {
            this.defaultHeaders = headers;

            return this;
        }

        private Map<String, String> nonNullReadableMap(Map<String, String> map) {
            if (map == null) {
                return Collections.emptyMap();
            }

            // Returns a read-only view so the proxy cannot change the stored header maps, and
            // turns null into an empty map so callers never receive null.
            return Collections.unmodifiableMap(map);
        }

        // Default headers apply only until per-URI headers have been registered
        @Override
        public synchronized Map<String, String> addHeaders(String uri) {
            // Once any URI has headers, a URI without its own entry gets an empty map rather than
            // the defaults.
            Map<String, String> map = headersMap == null ? defaultHeaders : headersMap.get(uri);

            return nonNullReadableMap(map);
        }
    }
}
