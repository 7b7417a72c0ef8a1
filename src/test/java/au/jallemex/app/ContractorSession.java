package au.jallemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.app.service.GetDataByCount;
import au.jallemex.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: the seeded contractor signed in against the backend stand-in, and the sync that
 * follows a sign-in (HelloActivity, then the booking download it starts).
 */
public class ContractorSession {

    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        return server;
    }

    public static User signIn() {
        User user = RequestWrapper.getLogin("sam@jallemex.example", "sam-secret", "uuid", 1, "contractor").getUser();
        user.save();
        MainApplication.setLoginUser(user);
        return user;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs HelloActivity and the booking download it starts, as after a sign-in.
     */
    public static void sync() throws Exception {
        ActivityController<HelloActivity> hello = Robolectric.buildActivity(HelloActivity.class).setup();
        waitFor(() -> hello.get().isFinishing());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GetDataByCount.class, download).create().handleIntent();
    }
}
