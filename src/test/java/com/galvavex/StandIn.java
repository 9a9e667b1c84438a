package com.galvavex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.galvavex.commons.VolleyQueue;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the backend stand-in (stubs/server/server.py) with fresh data for each test,
 * on one free port chosen per JVM, and points Constants at it.
 */
public class StandIn extends ExternalResource {

    static final int PORT = freePort();

    static {
        System.setProperty("galvavex.baseUrl", "http://127.0.0.1:" + PORT + "/");
    }

    private Process process;
    private final List<String> output = new ArrayList<>();

    /** Requests of this test sent through the app's queue whose answer or error is not yet handled. */
    private static final Set<Request<?>> unanswered = Collections.synchronizedSet(new HashSet<>());
    private static final RequestQueue.RequestEventListener tracker = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) unanswered.add(request);
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) unanswered.remove(request);
    };

    @Override
    protected void before() throws Throwable {
        unanswered.clear();
        VolleyQueue.get(RuntimeEnvironment.getApplication()).addRequestEventListener(tracker);
        process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(PORT))
                .directory(new File(System.getProperty("user.dir"))).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Thread thread = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    synchronized (output) {
                        output.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        waitFor(() -> line("Serving on") != null, 10000);
    }

    @Override
    protected void after() {
        await(() -> true); // no answer is left to reach the next test's screens
        VolleyQueue.get(RuntimeEnvironment.getApplication()).removeRequestEventListener(tracker);
        stop();
    }

    /** Stops the stand-in, so that the next request fails with no answer, as with no connection. */
    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }

    /** The OTP the stand-in wrote to its console for the user name. */
    public String otpFor(String userName) {
        Pattern pattern = Pattern.compile("OTP for " + Pattern.quote(userName) + " \\(UserNo \\d+\\): (\\d+)");
        final String[] otp = new String[1];
        waitFor(() -> {
            synchronized (output) {
                for (String line : output) {
                    Matcher m = pattern.matcher(line);
                    if (m.find()) {
                        otp[0] = m.group(1);
                    }
                }
            }
            return otp[0] != null;
        }, 10000);
        return otp[0];
    }

    private String line(String start) {
        synchronized (output) {
            for (String line : output) {
                if (line.startsWith(start)) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds and every request sent so far has been
     * answered, as Volley answers arrive there: a screen's later loads can't then reset what a
     * test does next.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() && unanswered.isEmpty()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** How many Volley network threads are running: a reload that starts a new queue adds four. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Draws the activity's window to target/screens/<name>.png (needs GraphicsMode NATIVE). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("stand-in server did not answer in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
