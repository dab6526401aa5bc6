/*
 * Does Android's part where Robolectric only records it: runs the services the app started,
 * lets the main looper and the app's worker threads go on, and hands back the activity started.
 * Used by the launcher and the tests.
 */
package servers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.velverel.VivaMoambique.Utils.MyApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class Android {
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();

    /** Lets the main looper run, with the clock moving, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
    }

    /** Runs every service the app has started so far, one after the other as Android would; returns how many ran. */
    public static int runServices() throws Exception {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf((Application) MyApplication.getAppContext()).getNextStartedService()) != null) {
            finish(start(intent), 120000);
            count++;
        }
        return count;
    }

    /** Starts a recorded service: an IntentService handles the intent on its own worker thread. */
    @SuppressWarnings("unchecked")
    public static ServiceController<? extends Service> start(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** Waits, with the main looper running, until the service stops itself, then destroys it. */
    public static void finish(ServiceController<? extends Service> service, long millis) {
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), millis);
        service.destroy();
    }

    /** Starts an activity as a launcher would: its window is laid out before its work in onResume answers. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.resume();
        activities.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits for the activity that `from` starts next and builds it from the recorded intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, long millis) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        if (started[0] == null) return null;
        Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, started[0]).setup();
        activities.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves an activity built by next(), as Android does when the user goes on: pause, stop, destroy. */
    public static void close(Activity activity) {
        activities.remove(activity).pause().stop().destroy();
    }

    public static String text(int resId, Object... args) {
        return MyApplication.getAppContext().getString(resId, args);
    }
}
