/*
 * Drives the home screen under Robolectric. It covers the rotating ad gallery and the pages its
 * slots open, the grid cells that start each list screen, the prompt shown when location is off,
 * and whether the hand-written R ids match the packaged resources. Every started home screen is
 * recorded so that leave() can pause it after each test. Gallery expectations are read straight
 * from the database through GALLERY_SQL rather than written out.
 */
package ncnu.csie.viplab.sunmoonlake;

import static ncnu.csie.viplab.sunmoonlake.Screens.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A join of places with their ad images; the tests expect 14 rows and look up the gallery's
     * expected values by row index.
     */
    private static final String GALLERY_SQL =
            "SELECT P.name,P.url,P.phone,P.lat,P.lon from SML_Info As P,IAD_Img As I where P.pid=I.pid";

    private final List<ActivityController<MainActivity>> homes = new ArrayList<>();

    /** Starts the home screen; leave() pauses it, which stops its gallery timer. */
    private MainActivity home() {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        homes.add(home);
        // Running the queued main-looper work lets anything the screen posted during startup
        // finish before the test reads its views.
        shadowOf(getMainLooper()).idle();
        return home.get();
    }

    @After
    public void leave() {
        for (ActivityController<MainActivity> home : homes) home.pause();
    }

    private static String[] galleryRow(int row) throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.createDataBase();
        Cursor c = db.getData(GALLERY_SQL);
        assertEquals(14, c.getCount());
        // row must be within 0 to 13; outside that, moveToPosition returns false and the getString
        // calls throw.
        c.moveToPosition(row);
        String[] values = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
        c.close();
        db.onDestroy();
        return values;
    }

    @Test
    public void homeShowsTheSelectedAdsPlaceAndOpensItsPages() throws Exception {
        MainActivity home = home();
        // The first selected slot is 1073741823 % 16 = 15, the ad of gallery row 13.
        assertEquals(galleryRow(13)[0], ((TextView) home.findViewById(R.id.ItemText)).getText().toString());

        Gallery gallery = home.findViewById(R.id.gallery);
        // Positions are taken modulo 16, so a large multiple of 16 plus 8 picks slot 8; the test
        // expects that slot to carry gallery row 7's values as extras.
        gallery.performItemClick(null, 16 * 1000 + 8, 0);
        Intent ad = next(home);
        assertEquals(Webview.class.getName(), ad.getComponent().getClassName());
        String[] row = galleryRow(7);
        assertEquals(row[0], ad.getStringExtra("name"));
        assertEquals(row[1], ad.getStringExtra("web"));
        assertEquals(row[2], ad.getStringExtra("phone"));
        assertEquals(row[3], ad.getStringExtra("lat"));
        assertEquals(row[4], ad.getStringExtra("lon"));

        // Slot 13 opens a text page rather than a web page.
        gallery.performItemClick(null, 16 * 1000 + 13, 0);
        assertEquals(Sumactivity_text.class.getName(), next(home).getComponent().getClassName());
        // Calling the listener directly checks that selecting slot 6 shows a fixed caption instead
        // of a name from the database.
        gallery.getOnItemSelectedListener().onItemSelected(gallery, null, 6, 6);
        assertEquals("日月潭樂遊打卡", ((TextView) home.findViewById(R.id.ItemText)).getText().toString());
    }

    @Test
    public void gridCellsOpenTheirScreens() {
        MainActivity home = home();
        GridView grid = home.findViewById(R.id.selectfunction1);
        assertEquals("民宿飯店", ((TextView) row(grid, 0).findViewById(R.id.text)).getText().toString());
        click(grid, 0);
        Intent list = next(home);
        assertEquals(SearchList.class.getName(), list.getComponent().getClassName());
        // The list screen receives both its category index and its complete query through extras.
        assertEquals(3, list.getIntExtra("x", -1));
        assertTrue(list.getStringExtra("SQL_order").endsWith("where type=4"));

        click(grid, 2);
        Intent transport = next(home);
        assertEquals(Otherr.class.getName(), transport.getComponent().getClassName());
        assertEquals(2, transport.getIntExtra("x", -1));

        GridView other = home.findViewById(R.id.selectother);
        click(other, 0);
        assertEquals(CustomerService.class.getName(), next(home).getComponent().getClassName());
        click(other, 2);
        assertEquals(AllMap.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void locationPromptOnlyWhenBothProvidersAreOff() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Having both providers off is the only state that prompts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity home = home();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(prompt.isShowing());
        press(prompt, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(home).getAction());

        // Clears the recorded dialogs so the second start is judged on its own.
        ShadowDialog.reset();
        // GPS stays off; one enabled provider is enough to skip the prompt.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        home();
        // Only the progress dialog of the gallery query was shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof android.app.ProgressDialog);
    }

    /** R.java is hand-written: every id it gives a packaged resource must name that resource. */
    @Test
    public void resourcesSitAtTheIdsThatRGivesThem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                // Styleable ints are indexes into attribute arrays rather than resource ids, and
                // the non-int fields are arrays, so both are skipped.
                if (f.getType() != int.class || type == R.styleable.class) continue;
                String name;
                try {
                    name = ctx.getResources().getResourceEntryName(f.getInt(null));
                } catch (android.content.res.Resources.NotFoundException absent) {
                    continue;
                }
                // The message names the class and the hex id, so a mismatch points straight at the
                // entry in R.
                assertEquals(type.getSimpleName() + " " + Integer.toHexString(f.getInt(null)), f.getName(), name);
                checked++;
            }
        }
        // Guards against a run that skipped nearly every field and so proved nothing.
        assertTrue(checked > 100);
    }
}
