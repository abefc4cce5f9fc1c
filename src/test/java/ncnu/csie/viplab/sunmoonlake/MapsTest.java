/*
 * Checks the three map screens through their marker lists. It covers which categories each screen
 * shows, how the category buttons reload the markers and the title, what a picked marker opens,
 * and that an empty category leaves no markers without breaking later buttons. The map fragment's
 * view is read as a ListView whose items are marker titles, and picking a marker is a click at the
 * matching index.
 */
package ncnu.csie.viplab.sunmoonlake;

import static ncnu.csie.viplab.sunmoonlake.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.google.android.gms.maps.MapFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private static ListView map(Activity a) {
        // Assumes the fragment's view is a ListView; otherwise the cast throws.
        return (ListView) ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getView();
    }

    private static List<String> markers(Activity a) {
        ListView lv = map(a);
        List<String> titles = new ArrayList<>();
        // Titles come from each adapter item's toString(), in list order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) titles.add(lv.getAdapter().getItem(i).toString());
        return titles;
    }

    private static Intent pick(Activity a, String title) {
        // pick() expects the title to be present; an absent title gives index -1.
        map(a).performItemClick(null, markers(a).indexOf(title), 0);
        return next(a);
    }

    @Test
    public void onlineMapShowsTypesBelowFiveAndReloadsByCategory() throws Exception {
        AllMap map = start(AllMap.class, null);
        assertEquals("線上地圖", map.getTitle().toString());
        // The online map starts with all places of types below five, which makes ten markers.
        assertEquals(10, markers(map).size());
        assertTrue(markers(map).containsAll(Arrays.asList("向山遊客中心", "伊達邵老街", "日月老茶廠", "涵碧樓")));

        map.findViewById(R.id.btnpublicfood).performClick();
        assertEquals("美食小吃", map.getTitle().toString());
        assertEquals(Arrays.asList("伊達邵老街", "玄光寺茶葉蛋"), markers(map));
        Intent page = pick(map, "伊達邵老街");
        assertEquals(Webview.class.getName(), page.getComponent().getClassName());
        // The extras carry stored values unchanged, including "no" for web.
        assertEquals("", page.getStringExtra("phone"));
        assertEquals("23.8529", page.getStringExtra("lat"));
        assertEquals("120.9341", page.getStringExtra("lon"));
        assertEquals("no", page.getStringExtra("web"));

        map.findViewById(R.id.btnpublicplay).performClick();
        assertEquals(Arrays.asList("九族文化村", "車埕木業展示館"), markers(map));

        // Removing every type 3 row leaves the tea category empty.
        sql("DELETE FROM SML_Info WHERE type=?", 3);
        map.findViewById(R.id.tea).performClick();
        assertEquals("拜訪茶香", map.getTitle().toString());
        // The title still changes even when no markers are left.
        assertTrue("a category with no rows leaves no markers", markers(map).isEmpty());
    }

    @Test
    public void categoryMapShowsTheCategoryItWasOpenedWith() throws Exception {
        // The category extra chooses both the title and the first set of markers.
        Newmap map = start(Newmap.class, extras("class", "拜訪茶香"));
        assertEquals("拜訪茶香", map.getTitle().toString());
        assertEquals(Arrays.asList("日月老茶廠", "和菓森林紅茶"), markers(map));
        Intent page = pick(map, "和菓森林紅茶");
        assertEquals(Webview.class.getName(), page.getComponent().getClassName());
        assertEquals("049-2000108", page.getStringExtra("phone"));

        map.findViewById(R.id.btnpublic).performClick();
        assertEquals(Arrays.asList("向山遊客中心", "文武廟", "慈恩塔", "日月潭纜車"), markers(map));

        // With type 4 gone, the hotel category is empty both when chosen by button and when the
        // screen opens with it.
        sql("DELETE FROM SML_Info WHERE type=?", 4);
        map.findViewById(R.id.btnpublichotel).performClick();
        assertTrue(markers(map).isEmpty());
        Newmap empty = start(Newmap.class, extras("class", "民宿飯店"));
        assertTrue(markers(empty).isEmpty());
        empty.findViewById(R.id.tea).performClick();
        assertEquals("the buttons work after an empty category", Arrays.asList("日月老茶廠", "和菓森林紅茶"), markers(empty));
    }

    @Test
    public void checkInMapOpensActivityPages() throws Exception {
        Sun_map map = start(Sun_map.class, extras("class", "步道"));
        assertEquals("步道", map.getTitle().toString());
        assertEquals(Arrays.asList("涵碧步道", "水蛙頭步道"), markers(map));
        Intent page = pick(map, "水蛙頭步道");
        // Check-in map markers open the activity page, not the plain web page.
        assertEquals(Webview_activity.class.getName(), page.getComponent().getClassName());
        assertEquals("水蛙頭步道", page.getStringExtra("name"));
        assertEquals("", page.getStringExtra("phone"));

        map.findViewById(R.id.btnpublichotel).performClick();
        assertEquals(Arrays.asList("玄奘寺", "玄光寺"), markers(map));
        map.findViewById(R.id.btnpublicfood).performClick();
        assertEquals(Arrays.asList("明潭發電廠", "水社電動船碼頭"), markers(map));

        map.findViewById(R.id.tea).performClick();
        // On this screen the tea button leaves the map: it opens an external page and finishes.
        assertTrue(next(map).getData().toString().startsWith("https://www.facebook.com/"));
        assertTrue(map.isFinishing());

        sql("DELETE FROM SML_Info WHERE type=?", 11);
        // Opening straight into an emptied category must still let the buttons load other
        // categories.
        Sun_map empty = start(Sun_map.class, extras("class", "綠能"));
        assertTrue(markers(empty).isEmpty());
        empty.findViewById(R.id.btnpublichotel).performClick();
        assertEquals("the buttons work after an empty category", Arrays.asList("玄奘寺", "玄光寺"), markers(empty));
    }
}
