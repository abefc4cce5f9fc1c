/*
 * Checks when the database is rebuilt, that cursors stay readable across onDestroy(), and the
 * distance that gpslocal stores.
 */
package ncnu.csie.viplab.sunmoonlake;

import static ncnu.csie.viplab.sunmoonlake.Screens.sql;
import static ncnu.csie.viplab.sunmoonlake.Screens.standAt;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Counts rows with the given name, then closes the cursor and the helper's handle; the next
     * getData() reopens it.
     */
    private int count(DBHelper db, String name) {
        Cursor c = db.getData("SELECT name FROM SML_Info WHERE name='" + name + "'");
        int n = c.getCount();
        c.close();
        db.onDestroy();
        return n;
    }

    @Test
    public void databaseIsBuiltOncePerProcessAndWheneverItIsGone() throws Exception {
        // Zero stands for a fresh process, so this call must build.
        setting.sqlupdatecheck = 0;
        DBHelper db = new DBHelper(ctx);
        db.createDataBase();
        assertEquals(1, setting.sqlupdatecheck);
        Cursor types = db.getData("SELECT type, count(*) FROM SML_Info GROUP BY type");
        assertEquals(12, types.getCount());
        types.close();
        db.onDestroy();

        // Renaming a row marks the built file: the new name survives only if the next call skips
        // the rebuild.
        sql("UPDATE SML_Info SET name=? WHERE name=?", "改過", "文武廟");
        db.createDataBase();
        assertEquals("kept: already built in this process", 1, count(db, "改過"));

        // Resetting the flag alone forces a rebuild even though the file exists, which restores
        // the original name.
        setting.sqlupdatecheck = 0;
        db.createDataBase();
        assertEquals("rebuilt: a new process", 0, count(db, "改過"));

        ctx.deleteDatabase("sml.db");
        db.createDataBase();
        assertEquals("rebuilt: the file was gone", 1, count(db, "文武廟"));
    }

    @Test
    public void cursorsOutliveOnDestroyAndQueriesReopen() throws Exception {
        DBHelper db = new DBHelper(ctx);
        db.createDataBase();
        // Closing before any query checks that getData() reopens; closing again before reading
        // checks that the rows were already fetched.
        db.onDestroy();
        Cursor c = db.getData("SELECT name FROM SML_Info WHERE type=6 ORDER BY pid");
        db.onDestroy();
        assertEquals(2, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("魚池分駐所", c.getString(0));
        assertTrue(c.moveToNext());
        assertEquals("魚池消防分隊", c.getString(0));
        c.close();
        db.onDestroy();
    }

    @Test
    public void distanceIsInMetresFromTheLastFixAndZeroWithout() {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // No fix has been set yet, so s is 0.
        new gpslocal(lm, 23.8513, 120.8987);
        assertEquals(0, gpslocal.s, 0);
        standAt(23.8513, 120.8987);
        new gpslocal(lm, 23.8613, 120.8987);
        // The two points differ by 0.01 degrees of latitude, about 1110 metres, and the check
        // allows 5 metres either way.
        assertEquals(1110, gpslocal.s, 5);
    }
}
