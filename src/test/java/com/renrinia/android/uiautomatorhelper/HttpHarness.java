/*
 * Launches the app's server on a free port and makes blocking HTTP requests against it for the
 * tests. Each request runs on a worker thread from a shared pool, while the calling thread keeps
 * pumping the main looper with Launcher.idle until the answer arrives or 30 seconds pass. get and
 * post go through HttpURLConnection and return a Reply with status, content type, Location header
 * and raw body. getRaw writes the request line over a plain socket and returns the unparsed
 * answer.
 */
package com.renrinia.android.uiautomatorhelper;

import com.renrinia.android.culebratester.test.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the start does, on a free port, and talks HTTP to it from another thread while
 * the test's thread, Robolectric's main looper, runs what the server and the instrumentation post.
 */
public final class HttpHarness {
    /**
     * Shared by every harness; a cached pool reuses idle threads between requests.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public final int port;
    public final Launcher launcher;

    private HttpHarness(Launcher launcher) {
        this.launcher = launcher;
        this.port = launcher.port;
    }

    public static HttpHarness start(boolean withInstrumentation) throws Exception {
        // The flag decides whether the app starts with instrumentation, which the UiDevice routes
        // need.
        return new HttpHarness(Launcher.launch(Launcher.freePort(), withInstrumentation));
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final String location;
        public final byte[] body;

        Reply(int status, String type, String location, byte[] body) {
            this.status = status;
            this.type = type;
            this.location = location;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            // Used as the assertion message in the tests, so a failure shows status, type and body
            // text.
            return status + " " + type + " " + text();
        }
    }

    public Reply get(String path) throws Exception {
        return request("GET", path, null);
    }

    public Reply post(String path, String body) throws Exception {
        return request("POST", path, body);
    }

    private Reply request(final String method, final String path, final String body) throws Exception {
        return await(new Callable<Reply>() {
            @Override
            public Reply call() throws Exception {
                // The path is appended as given, so callers must encode the query themselves, as
                // with %20 and %22 in the tests.
                final HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
                // Redirects are not followed, so a redirect's status and Location header reach the
                // Reply.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(method);
                // get passes null, so only post opens the output stream and sends a body.
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                final int status = connection.getResponseCode();
                // For statuses of 400 and above, HttpURLConnection throws from getInputStream, so
                // the error stream is read instead. That stream can be null, which readAll turns
                // into an empty body.
                final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                return new Reply(status, connection.getContentType(), connection.getHeaderField("Location"), readAll(in));
            }
        });
    }

    /**
     * Sends the request line as given, so that a path such as /Storage/../x reaches the server.
     *
     * @return the whole answer, headers and body
     */
    public String getRaw(final String path) throws Exception {
        return await(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (Socket socket = new Socket("localhost", port)) {
                    // "Connection: close" makes the server end the stream after the answer, which
                    // lets readAll return.
                    socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    return new String(readAll(socket.getInputStream()), StandardCharsets.UTF_8);
                }
            }
        });
    }

    private static <T> T await(Callable<T> call) throws Exception {
        final Future<T> future = EXECUTOR.submit(call);
        final long end = System.currentTimeMillis() + 30000;
        // The main looper is pumped while the worker waits. Work the server posts to the main
        // thread only runs here, so without this loop the request would not finish before the
        // deadline.
        while (!future.isDone() && System.currentTimeMillis() < end) {
            Launcher.idle();
            Thread.sleep(5);
        }
        // After the deadline, a call still running makes get throw TimeoutException. An exception
        // from the call is rethrown wrapped in ExecutionException.
        return future.get(1, TimeUnit.MILLISECONDS);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream gives an empty array; a stream that is read is closed afterwards.
        if (in != null) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
