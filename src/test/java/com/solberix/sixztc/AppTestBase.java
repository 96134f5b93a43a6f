package com.solberix.sixztc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.netease.nimlib.sdk.StubNetwork;
import com.solberix.sixztc.common.AppManager;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.stubserver.HostSupport;
import com.solberix.sixztc.stubserver.StubServer;
import com.solberix.sixztc.ui.home.HomeFragment;
import com.solberix.sixztc.ui.home.MyFragment;
import com.squareup.picasso.PicassoProvider;

import com.sun.net.httpserver.HttpServer;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host for the tests: the app in Robolectric against the stand-in server, with the app's static
 * singletons (shared fragments, AppManager, EventBus, the API service) set apart between tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        HostSupport.mainLooperCallbacks();
        server = StubServer.start();
        ServiceGenerator.resetAPIService();
        StubNetwork.reset();
        setStatic(HomeFragment.class, "fragment", new HomeFragment());
        setStatic(MyFragment.class, "fragment", new MyFragment());
        setStatic(EventBus.class, "defaultInstance", null);
        // ButterKnife takes clicks again from a message on the main looper, which ends with each test.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        Field list = AppManager.class.getDeclaredField("activities");
        list.setAccessible(true);
        ((List<?>) list.get(AppManager.getAppManager())).clear();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class); // as Android does from the manifest
    }

    @After
    public void stopHost() {
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs in as a user the server knows (seed-token-1..3), as a finished login leaves it. */
    protected void signIn(String token) {
        LocalDataHelper.saveSPInfo(app, "first_open", "agree");
        LocalDataHelper.saveSPInfo(app, "token", token);
    }

    /** Runs the main looper (its clock included) until the condition holds; HTTP answers come from other threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits till the app's HTTP calls are answered, then runs what the answers posted to the main looper. */
    protected void waitForAnswers() throws Exception {
        Field client = ServiceGenerator.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((OkHttpClient) client.get(ServiceGenerator.getInstance())).dispatcher();
        waitFor("answers", () -> calls.runningCallsCount() == 0);
        idle(100);
    }

    /** A second server on this machine that answers every request with 200 and what body gives at the time. */
    protected static HttpServer serve(Supplier<byte[]> body) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            byte[] bytes = body.get();
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        return other;
    }

    /** Lets the main looper run for the given time of its clock. */
    protected void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the app to start the given screen and returns its intent (other starts are passed over). */
    protected Intent waitForStart(Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + screen.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts a screen as Android would, with the given intent (null for none). */
    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
