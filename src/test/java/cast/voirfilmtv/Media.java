package cast.voirfilmtv;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test media: a WAV and stream manifests served on 127.0.0.1, the Referer of each request kept. */
final class Media extends ExternalResource {
    /**
     * 30 seconds at 8000 one-byte samples per second gives 240,000 data bytes plus a 44-byte
     * header.
     */
    static final byte[] WAV = wav(30);
    /**
     * Written on the server's threads and read by the test thread, so a copy-on-write list avoids
     * concurrent-modification errors.
     */
    final List<String> referers = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the OS pick a free port each time, and url reads back the real port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request with no Referer is recorded as the string "null", not skipped.
            referers.add(String.valueOf(exchange.getRequestHeaders().getFirst("Referer")));
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".wav") ? WAV : path.endsWith(".m3u8")
                    ? "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\nseg.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".mpd") ? "<MPD type=\"static\" mediaPresentationDuration=\"PT1S\"><Period duration=\"PT1S\"/></MPD>".getBytes(StandardCharsets.UTF_8)
                    : path.endsWith("/Manifest") ? "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"10000000\"/>".getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                // Only the start of "bytes=N-" is read. For example, "bytes=100-" on a body of
                // 240,044 bytes gives from 100 and "bytes 100-240043/240044".
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // 206 is sent only when from is above 0, so "bytes=0-" gets 200 with a Content-Range
            // header. Length -1 on a 404 tells HttpServer there is no body.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : from > 0 ? 206 : 200, body.length == 0 ? -1 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Moves the main looper's clock on a little and lets the player's thread run. */
    static void step() throws InterruptedException {
        // Robolectric's main looper runs on a paused clock, so time is moved on by hand to run
        // posted player callbacks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The real sleep gives the player's playback thread time to work between clock steps.
        Thread.sleep(5);
    }

    /** Steps until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds of real time. The final assert fails with "timed out" if the
        // condition still does not hold when it passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void config(String... keysAndValues) {
        // Writes to the same file name AppConfig reads; mode 0 is Context.MODE_PRIVATE.
        android.content.SharedPreferences.Editor editor = context().getSharedPreferences(unnamed.AppConfig.PREFERENCES, 0).edit();
        // Keys and values come in pairs; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException when reading the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // commit writes synchronously, so an activity started right after sees the values.
        editor.commit();
    }

    /** G.711 A-law: no decoder is here, so the player's position follows the test's clock. */
    private static byte[] wav(int seconds) {
        int samples = 8000 * seconds;
        // ByteBuffer.allocate fills with zeros, so every sample after the header is zero.
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size field is the file length minus 8: 36 + samples equals (44 + samples) - 8.
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        return b.array();
    }
}
