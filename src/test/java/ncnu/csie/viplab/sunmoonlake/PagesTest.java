/*
 * Robolectric tests that open the app's menu and place screens with chosen extras, press their
 * rows, buttons and dialog buttons through the Screens helpers, and check the toasts, titles,
 * loaded URLs and started intents that result. Each press is followed at once by next or follow,
 * which take one recorded intent off the activity's shadow, so every check sees the intent of the
 * press just made. follow also starts that intent, so a test can inspect what the following screen
 * loads.
 */
package ncnu.csie.viplab.sunmoonlake;

import static ncnu.csie.viplab.sunmoonlake.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Returns the URL last given to loadUrl on the WebView with this id, as its Robolectric shadow
     * recorded it.
     */
    private static String loaded(Activity a, int webViewId) {
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * Only web, phone and lat change between tests; lon and name are fixed, so coordinate map
     * links end in ",120.9287" and pages are titled 文武廟.
     */
    private static Bundle place(String web, String phone, String lat) {
        return extras("web", web, "phone", phone, "lat", lat, "lon", "120.9287", "name", "文武廟");
    }

    @Test
    public void newsRowsToastOrOpenTheirPages() throws Exception {
        // An empty SQL_order with x=0 opens the news menu: rows 0 and 3 only toast, rows 1, 2 and
        // 5 lead to a screen whose webview loads a site, and row 4 leads to a screen that hands
        // over to Sumactivity_text.
        News news = start(News.class, extras("SQL_order", "", "x", 0));
        ListView lv = news.getListView();
        click(lv, 0);
        assertEquals("尚無最新消息，正在建置中。", ShadowToast.getTextOfLatestToast());
        click(lv, 3);
        assertEquals("尚無好康優惠，正在建置中。", ShadowToast.getTextOfLatestToast());
        click(lv, 1);
        assertEquals("http://www.yuchih.gov.tw/", loaded(follow(news), R.id.webview));
        click(lv, 2);
        assertEquals("http://www.sunmoonlake.gov.tw/Mobile/", loaded(follow(news), R.id.webview));
        click(lv, 5);
        assertTrue(loaded(follow(news), R.id.webview).startsWith("https://play.google.com/"));
        click(lv, 4);
        Activity handOver = follow(news);
        // The follow-up screen must be finishing as it starts Sumactivity_text; assertStarts only
        // peeks, so that intent stays queued.
        assertTrue(handOver.isFinishing());
        assertStarts(handOver, Sumactivity_text.class);
    }

    @Test
    public void checkInButtonsOpenTheirListsAndFacebook() {
        Sumactivity_text text = start(Sumactivity_text.class, null);
        int[] buttons = {R.id.aa, R.id.bb, R.id.cc};
        // Buttons aa, bb and cc go to Searchactivitylist with x 5, 6, 7 and types 11, 10, 9; for i
        // = 1, bb must send x=6 and a query ending in "where type=10".
        for (int i = 0; i < 3; i++) {
            text.findViewById(buttons[i]).performClick();
            Intent list = next(text);
            assertEquals(Searchactivitylist.class.getName(), list.getComponent().getClassName());
            assertEquals(5 + i, list.getIntExtra("x", -1));
            assertTrue(list.getStringExtra("SQL_order").endsWith("where type=" + (11 - i)));
        }
        // dd opens the Facebook page through a URI intent, and the screen must be finishing
        // afterwards.
        text.findViewById(R.id.dd).performClick();
        assertEquals("https://www.facebook.com/sunmoonlaketw/?fref=ts", next(text).getData().toString());
        assertTrue(text.isFinishing());
    }

    @Test
    public void othersMenuOpensStoresGasStationsAndFeedback() {
        Otherr others = start(Otherr.class, extras("x", 1));
        assertEquals(3, others.getListView().getCount());
        // types has two entries; the i < 2 guard below keeps row 2, whose query is not checked,
        // from indexing past it, while its x=2 still is.
        int[] types = {8, 7};
        for (int i = 0; i < 3; i++) {
            click(others.getListView(), i);
            Intent list = next(others);
            assertEquals(OtherList.class.getName(), list.getComponent().getClassName());
            assertEquals(i, list.getIntExtra("x", -1));
            if (i < 2) assertTrue(list.getStringExtra("SQL_order").endsWith("where type=" + types[i]));
        }
    }

    @Test
    public void transportMenuAndItsSubMenus() {
        Otherr transport = start(Otherr.class, extras("x", 2));
        ListView lv = transport.getListView();
        click(lv, 0);
        assertEquals(5, next(transport).getIntExtra("x", -1));
        click(lv, 1);
        assertEquals("http://twtraffic.tra.gov.tw/twrail/", next(transport).getData().toString());
        click(lv, 3);
        assertEquals(6, next(transport).getIntExtra("x", -1));
        click(lv, 4);
        Intent green = next(transport);
        assertEquals(4, green.getIntExtra("x", -1));
        assertTrue(green.getStringExtra("SQL_order").endsWith("where type=12"));

        Otherr bus = start(Otherr.class, extras("x", 6));
        click(bus.getListView(), 1);
        assertEquals("http://www.taiwantrip.com.tw/busline_post_m4.html", next(bus).getData().toString());

        // x=5 gives the airport menu, whose row 0 opens a route dialog with three buttons, each
        // starting a different timetable link.
        Otherr airports = start(Otherr.class, extras("x", 5));
        click(airports.getListView(), 0);
        AlertDialog route = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("松山機場-台北車站", shadowOf(route).getTitle().toString());
        // The hour is read here to rebuild the expected query: before 16 the window spans eight
        // hours, e.g. hour 9 gives fromtime=0900&totime=1700; from 16 on it ends at 2359, e.g.
        // hour 18 gives fromtime=1800&totime=2359.
        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
        press(route, AlertDialog.BUTTON_POSITIVE);
        String rail = next(airports).getData().toString();
        assertTrue(rail, rail.contains("fromstation=1008&tostation=1324"));
        String window = hour < 16 ? String.format("fromtime=%02d00&totime=%02d00", hour, hour + 8)
                : String.format("fromtime=%d00&totime=2359", hour);
        assertTrue(rail, rail.endsWith(window));
        press(route, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://www.thsrc.com.tw/tw/TimeTable/SearchResult", next(airports).getData().toString());
        press(route, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("http://www.kingbus.com.tw/ticketPriceResult.php?sid=131", next(airports).getData().toString());
    }

    @Test
    public void placePageLoadsItsPageDialsAndMaps() {
        // A network operator is set so the page offers a tappable phone button; the test below
        // sets none and expects the number as plain text.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("46692");
        Webview page = start(Webview.class, place("https://www.sunmoonlake.gov.tw/", "049-2000102", "23.8795"));
        assertEquals("文武廟", page.getTitle().toString());
        assertEquals("https://www.sunmoonlake.gov.tw/", loaded(page, R.id.webView1));
        page.findViewById(R.id.main_phone).performClick();
        assertEquals("tel:049-2000102", next(page).getData().toString());
        page.findViewById(R.id.main_map1).performClick();
        assertEquals("https://maps.google.com/maps?q=23.8795,120.9287", next(page).getData().toString());

        WebView web = page.findViewById(R.id.webView1);
        // Calls the client's error callback directly with code -2, a host lookup failure, and
        // expects the offline notice loaded through loadDataWithBaseURL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://www.sunmoonlake.gov.tw/");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("目前沒有網路連線"));

        // "no" as web and phone with an empty lat must fall back to a Google search and a map
        // query on 埔里 plus the name, with the phone button hidden.
        Webview none = start(Webview.class, place("no", "no", ""));
        assertTrue(loaded(none, R.id.webView1).startsWith("http://www.google.com.tw/search?hl=zh-TW&source=hp&q=埔里 文武廟"));
        assertEquals(View.INVISIBLE, none.findViewById(R.id.main_phone).getVisibility());
        none.findViewById(R.id.main_map1).performClick();
        assertEquals("https://maps.google.com/maps?q=埔里 文武廟", next(none).getData().toString());
    }

    @Test
    public void withoutANetworkOperatorThePhoneIsText() {
        // With an empty web and no operator, the number shows in text_viplab and button1 must
        // retitle the page and leave no webView1.
        Webview_activity page = start(Webview_activity.class, place("", "049-2000102", "23.8795"));
        assertEquals(View.GONE, page.findViewById(R.id.main_phone).getVisibility());
        assertEquals("電話: 049-2000102", ((TextView) page.findViewById(R.id.text_viplab)).getText().toString());
        page.findViewById(R.id.button1).performClick();
        assertEquals("活動說明", page.getTitle().toString());
        assertNull(page.findViewById(R.id.webView1));
    }

    @Test
    public void pictureMapShowsItsPageAndButtons() {
        Picture_Map map = start(Picture_Map.class, null);
        assertEquals("file:///android_asset/example.html", loaded(map, R.id.webview));
        map.findViewById(R.id.onlineMapbtn).performClick();
        assertEquals(AllMap.class.getName(), next(map).getComponent().getClassName());
        map.findViewById(R.id.trafficbtn).performClick();
        Intent traffic = next(map);
        assertEquals(3, traffic.getIntExtra("x", -1));
        // The traffic intent's own extras start OtherList, which must then title itself 魚池公所.
        OtherList office = start(OtherList.class, traffic.getExtras());
        assertEquals("魚池公所", office.getTitle().toString());
    }
}
