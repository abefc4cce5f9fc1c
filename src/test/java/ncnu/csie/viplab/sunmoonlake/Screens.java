/*
 * Helpers the tests share to start activities with extras, move from one screen to the next
 * through the intents Robolectric records, click list rows and dialog buttons, wait on background
 * loading, and seed the database and GPS fix before a screen reads them. Helpers that trigger app
 * work idle the main looper afterwards, so posted callbacks have run before the caller asserts.
 * next and follow remove recorded intents while assertStarts only peeks, which decides what later
 * calls see.
 */
package ncnu.csie.viplab.sunmoonlake;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts screens as the app does and drives them: shared by the tests. */
final class Screens {
    private Screens() {
    }

    /**
     * Reads arguments as key, value pairs: Integer values become int extras and all others are
     * cast to String, so extras("x", 1, "web", "no") gives int x=1 and string web; another value
     * type throws ClassCastException and an odd count throws on the last key.
     */
    static Bundle extras(Object... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) b.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            else b.putString((String) keyValues[i], (String) keyValues[i + 1]);
        }
        return b;
    }

    /**
     * setup drives the activity from create through resume and makes it visible; null extras give
     * a bare intent.
     */
    static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) intent.putExtras(extras);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Starts the activity that this one last started, with that intent. */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Fails with NullPointerException if no activity was started.
     */
    static void assertStarts(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    /** Runs the main looper until the worker thread's rows reach the list. */
    static ListView loadedList(Activity a, int listId) throws InterruptedException {
        ListView lv = a.findViewById(listId);
        idleUntil(() -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * Checks before each round, so an already-true condition returns at once; otherwise up to 500
     * rounds of 10 ms sleep plus idle, about 5 s, and the final assert fails the test on timeout.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Presses a dialog's button (BUTTON_POSITIVE, ...) and runs what it posts. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, which click passes as the clicked
     * view.
     */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Uses the position as the id too; with no item listener set, performItemClick does nothing.
     */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** Changes the places that the next screen reads (the database is built first, as screens do). */
    static void sql(String statement, Object... args) throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        new DBHelper(ctx).createDataBase();
        SQLiteDatabase db = ctx.openOrCreateDatabase("sml.db", Context.MODE_PRIVATE, null);
        db.execSQL(statement, args);
        db.close();
    }

    /** The user stands at lat, lon (the GPS provider's last fix). */
    static void standAt(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(1);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
