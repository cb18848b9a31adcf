/*
 * Drives the HTTP cache proxy module end to end against a local origin server, using the origin's
 * recorded paths and headers to show which reads the cache served. The one test runs in a fixed
 * order, because each step depends on the cache state the step before left behind: fill, clean one
 * entry, clean all, cut one client, then shut down.
 */
package com.dradenor.httpproxy;

import static com.alberix.paipanapp.TestSupport.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alberix.paipanapp.MainActivity;
import com.alberix.paipanapp.TestSupport;
import com.alberix.paipanapp.TestSupport.Answer;
import com.alberix.paipanapp.TestSupport.TestServer;
import com.facebook.react.bridge.JavaOnlyMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The HTTP cache proxy module, with the module that its package created at start. */
@RunWith(RobolectricTestRunner.class)
public class RNHttpCacheProxyModuleTest {
  /**
   * Fetches the whole body through a plain URL connection and decodes it as UTF-8.
   */
  private static String read(String url) throws IOException {
    try (InputStream in = new URL(url).openStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toString(StandardCharsets.UTF_8.name());
    }
  }

  /**
   * Runs a module call with a fresh Answer and fails unless the promise was settled before the
   * call returned, so each method used here must answer synchronously.
   */
  private static Object answer(Consumer<Answer> call) {
    Answer answer = new Answer();
    call.accept(answer);
    assertTrue(answer.done);
    return answer.resolved;
  }

  @Test
  public void proxiesWithHeadersCachesCleansAndShutsDown() throws Exception {
    TestSupport.resetSingletons();
    Robolectric.buildActivity(TestSupport.LocalMainActivity.class).setup();
    RNHttpCacheProxyModule proxy = module(RNHttpCacheProxyModule.class);
    try (TestServer origin = new TestServer()) {
      origin.files.put("/v/a.mp4", "video a".getBytes(StandardCharsets.UTF_8));
      origin.files.put("/v/b.mp4", "video bb".getBytes(StandardCharsets.UTF_8));
      String a = origin.url("/v/a.mp4");
      String b = origin.url("/v/b.mp4");

      // A URL that is not HTTP comes back unchanged and is not routed through the proxy.
      assertEquals("file:///sdcard/a.mp4", answer(x -> proxy.getProxyUrl("file:///sdcard/a.mp4", null, x.promise)));
      String proxiedA = (String) answer(x -> proxy.getProxyUrl(a, JavaOnlyMap.of("Authorization", "Bearer t"), x.promise));
      String proxiedB = (String) answer(x -> proxy.getProxyUrl(b, null, x.promise));
      assertTrue(proxiedA.startsWith("http://127.0.0.1:"));
      assertEquals("video a", read(proxiedA));
      assertEquals("video a", read(proxiedA));
      assertEquals("video bb", read(proxiedB));
      // Three reads cost only two origin requests, because the second read of A came from the
      // cache; only A's request carried the Authorization header given to getProxyUrl.
      assertEquals(2, origin.paths.size());
      assertEquals("Bearer t", origin.headers.get(0).getFirst("Authorization"));
      assertNull(origin.headers.get(1).getFirst("Authorization"));
      // Cache size is a byte total sent as a string: 7 bytes of "video a" plus 8 of "video bb"
      // gives 15.
      assertEquals("15", answer(x -> proxy.cacheSize(x.promise)));

      // Cleaning A drops only its 7 bytes, which leaves 8; the next read of A goes back to the
      // origin, so the origin's request count rises to 3.
      answer(x -> proxy.cleanCache(a, x.promise));
      assertEquals("8", answer(x -> proxy.cacheSize(x.promise)));
      assertEquals("video a", read(proxiedA));
      assertEquals(3, origin.paths.size());
      answer(x -> proxy.cleanCaches(x.promise));
      assertEquals("0", answer(x -> proxy.cacheSize(x.promise)));

      // With the caches emptied, a raw request for B reaches the origin as its fourth request, and
      // the latch is released only after the checks; shutdownClient must close that open
      // connection, so the client reads end of stream (-1).
      origin.gate = new CountDownLatch(1);
      URL open = new URL(proxiedB);
      try (Socket client = new Socket(open.getHost(), open.getPort())) {
        client.getOutputStream().write(("GET " + open.getFile() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        while (origin.paths.size() < 4) {
          Thread.sleep(10);
        }
        answer(x -> proxy.shutdownClient(b, x.promise));
        assertEquals(-1, client.getInputStream().read());
      }
      origin.gate.countDown();

      assertEquals(true, answer(x -> proxy.isAlive(x.promise)));
      answer(x -> proxy.shutdown(x.promise));
      assertEquals(false, answer(x -> proxy.isAlive(x.promise)));
    }
  }
}
