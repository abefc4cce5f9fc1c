/*
 * Runs each list screen against the shipped data. It covers ordering by distance from a fix set
 * with standAt(), which page a row opens according to its activity flag, the call and map dialogs
 * and when dialing is allowed, keyword search and the empty-result screen, and number formatting
 * under a comma locale. Screens get their query and their category index x as extras. Assertions
 * read both the rendered rows and the per-row maps behind them.
 */
package ncnu.csie.viplab.sunmoonlake;

import static ncnu.csie.viplab.sunmoonlake.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Appending a type number completes the query, so COLUMNS + 4 ends in "where type=4".
     */
    private static final String COLUMNS = "SELECT name,img_icon,phone,lat,lon,url,address,activity FROM SML_Info where type=";

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Adapter items are the per-row maps, so keys such as ItemImage reach the values behind the
     * views.
     */
    private static Object item(ListView lv, int position, String key) {
        return ((Map<?, ?>) lv.getAdapter().getItem(position)).get(key);
    }

    private static void withOperator() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A non-empty operator is what these screens need before their dial buttons and helplines
        // act; without one they stay inert.
        shadowOf(tm).setNetworkOperator("46692");
    }

    private static AlertDialog tapped(ListView lv, int position) {
        click(lv, position);
        // The latest alert dialog is the one the click just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void categoryListIsNearestFirstAndOpensPlacesByTheirActivityFlag() throws Exception {
        // Standing on a place puts it first, at distance 0.
        standAt(23.8480, 120.9295); // 慈恩塔
        // x=0 selects the title shown for this type 1 list.
        SearchList list = start(SearchList.class, extras("SQL_order", COLUMNS + 1, "x", 0));
        ListView lv = loadedList(list, R.id.showlist);
        assertEquals("公共景點", list.getTitle().toString());
        assertEquals("the n/a row is skipped", 3, lv.getAdapter().getCount());
        assertEquals("慈恩塔", text(row(lv, 0), R.id.ItemName));
        // A zero distance shows as "0", while other distances show two decimals, as "3.16" does.
        assertEquals("0", text(row(lv, 0), R.id.ItemButton));
        assertEquals("向山遊客中心", text(row(lv, 1), R.id.ItemName));
        assertEquals("3.16", text(row(lv, 1), R.id.ItemButton));
        assertEquals("文武廟", text(row(lv, 2), R.id.ItemName));
        // The image value is a drawable id that differs from one list screen to another.
        assertEquals(R.drawable.sun, item(lv, 0, "ItemImage"));

        click(lv, 0);
        Intent page = next(list);
        assertEquals(Webview.class.getName(), page.getComponent().getClassName());
        assertEquals("慈恩塔", page.getStringExtra("name"));
        // The extras carry the row's stored phone and url values unchanged.
        assertEquals("no", page.getStringExtra("phone"));
        assertEquals("", page.getStringExtra("web"));
        assertEquals("23.848", page.getStringExtra("lat"));
        assertEquals("120.9295", page.getStringExtra("lon"));
        // Row 2 carries a different activity flag, so it opens the activity page instead.
        click(lv, 2);
        assertEquals(Webview_activity.class.getName(), next(list).getComponent().getClassName());

        list.findViewById(R.id.maplayout1).performClick();
        Intent map = next(list);
        assertEquals(Newmap.class.getName(), map.getComponent().getClassName());
        // The map receives the list's title as its category.
        assertEquals("公共景點", map.getStringExtra("class"));
    }

    @Test
    public void rowButtonOpensDirectionsFromTheUser() throws Exception {
        standAt(23.8513, 120.8987); // 向山遊客中心
        SearchList list = start(SearchList.class, extras("SQL_order", COLUMNS + 4, "x", 3));
        ListView lv = loadedList(list, R.id.showlist);
        // From this spot the nearest hotel is row 0.
        View row = row(lv, 0);
        assertEquals("涵碧樓", text(row, R.id.ItemName));
        // The distance view doubles as the directions button.
        row.findViewById(R.id.ItemButton).performClick();
        // daddr is the row's stored point and saddr is the fix set above.
        assertEquals("https://maps.google.com/maps?daddr=23.8654,120.9088&saddr=23.8513,120.8987",
                next(list).getData().toString());
    }

    @Test
    public void searchFindsByPartOfANameAndSaysWhenNothingMatches() throws Exception {
        SearchList list = start(SearchList.class, extras("SQL_order", COLUMNS + 3, "x", 2));
        loadedList(list, R.id.showlist);
        EditText keyword = list.findViewById(R.id.editText1);
        Button search = list.findViewById(R.id.main_livelist);

        // With an empty keyword the screen only shows a toast and starts nothing.
        search.performClick();
        assertEquals("請輸入關鍵字", ShadowToast.getTextOfLatestToast());
        assertNull(next(list));

        keyword.setText("茶廠");
        search.performClick();
        // The search opens a new list screen with the matches, and the keyword is shown there
        // again.
        Activity found = follow(list);
        ListView lv = loadedList(found, R.id.showlist);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("日月老茶廠", text(row(lv, 0), R.id.ItemName));
        assertEquals("茶廠", ((EditText) found.findViewById(R.id.editText1)).getText().toString());

        // A keyword with a single quote must still run and reach the no-data screen.
        keyword.setText("O'Neil");
        search.performClick();
        Activity none = follow(list);
        loadedList(none, R.id.showlist);
        assertTrue(((TextView) none.findViewById(R.id.undata)).getText().toString().contains("查無資料"));
        // With no matches the list is hidden, a message and a back button appear, and back
        // finishes the screen.
        assertEquals(View.GONE, none.findViewById(R.id.showlist).getVisibility());
        Button back = none.findViewById(R.id.goback);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void listsKeepCommasInTextAndPointsInDistancesUnderACommaLocale() throws Exception {
        // Confirms that the test locale writes decimals with a comma, so the point in the
        // distances below is not just the default.
        assertEquals("1,5", String.format(Locale.getDefault(), "%.1f", 1.5));
        // Commas are written into a name and into addresses to check that they are shown whole.
        sql("UPDATE SML_Info SET name=?, address=? WHERE pid=?", "慈恩塔, 青龍山", "南投縣魚池鄉, 青龍山", 3);
        sql("UPDATE SML_Info SET address=? WHERE pid=?", "南投縣魚池鄉, 名勝街", 24);
        standAt(23.8513, 120.8987); // 向山遊客中心
        ListView lv = loadedList(start(SearchList.class, extras("SQL_order", COLUMNS + 1, "x", 0)), R.id.showlist);
        assertEquals("慈恩塔, 青龍山", text(row(lv, 1), R.id.ItemName));
        assertEquals("南投縣魚池鄉, 青龍山", text(row(lv, 1), R.id.ItemAddress));
        // Distances keep a point even under this locale, on each of the four list screens checked
        // here.
        assertEquals("3.16", text(row(lv, 1), R.id.ItemButton));
        lv = loadedList(start(Searchactivitylist.class, extras("SQL_order", COLUMNS + 11, "x", 5)), R.id.showlist);
        assertEquals("南投縣魚池鄉, 名勝街", text(row(lv, 0), R.id.ItemAddress));
        assertEquals("2.05", text(row(lv, 0), R.id.ItemButton));
        lv = loadedList(start(CustomerService.class, extras("SQL_order", COLUMNS + 6)), R.id.showlist);
        assertEquals("3.56", text(row(lv, 0), R.id.ItemButton));
        // The coupon list uses its own column order and its own row ids.
        lv = loadedList(start(CardPuncher.class, extras("SQL_order", "SELECT name,img_icon,address,lat,lon,url,phone FROM SML_Info where type=5")), R.id.showlist);
        assertEquals("3.95", text(row(lv, 0), R.id.ItemButton1));
    }

    @Test
    public void checkInListSearchesItsTypeAndOpensSunMap() throws Exception {
        Searchactivitylist list = start(Searchactivitylist.class, extras("SQL_order", COLUMNS + 11, "x", 5));
        ListView lv = loadedList(list, R.id.showlist);
        // x=5 selects this title for the check-in list.
        assertEquals("綠能", list.getTitle().toString());
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(R.drawable.activitygreen, item(lv, 0, "ItemImage"));
        click(lv, 0);
        assertEquals(Webview_activity.class.getName(), next(list).getComponent().getClassName());

        list.findViewById(R.id.maplayout1).performClick();
        Intent map = next(list);
        // Unlike the category list, the check-in list's map button opens Sun_map.
        assertEquals(Sun_map.class.getName(), map.getComponent().getClassName());
        // The map receives the check-in list's title as its category too.
        assertEquals("綠能", map.getStringExtra("class"));

        ((EditText) list.findViewById(R.id.editText1)).setText("碼頭");
        list.findViewById(R.id.main_livelist).performClick();
        // The search keeps to the list's type, and exactly one row matches.
        ListView found = loadedList(follow(list), R.id.showlist);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("水社電動船碼頭", text(row(found, 0), R.id.ItemName));
    }

    @Test
    public void emergencyPhonesDialOnlyWithANetworkOperator() throws Exception {
        // No operator has been set yet in this test.
        CustomerService noSim = start(CustomerService.class, extras("SQL_order", COLUMNS + 6));
        ListView lv = loadedList(noSim, R.id.showlist);
        assertEquals(2, lv.getAdapter().getCount());
        AlertDialog dialog = tapped(lv, 0);
        assertEquals("緊急電話", shadowOf(dialog).getTitle().toString());
        // The message ends with the phone label followed by the row's number.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("連絡電話:" + text(row(lv, 0), R.id.ItemContext)));
        // With no operator the dial button is hidden, and tapping a helpline starts nothing.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        ListView helplines = noSim.findViewById(R.id.listView1);
        assertEquals("中文諮詢 : 陳先生", text(row(helplines, 0), R.id.title));
        click(helplines, 0);
        assertNull(next(noSim));

        withOperator();
        // A screen started after withOperator() sees the operator and enables dialing.
        CustomerService phone = start(CustomerService.class, extras("SQL_order", COLUMNS + 6));
        lv = loadedList(phone, R.id.showlist);
        String number = text(row(lv, 1), R.id.ItemContext);
        dialog = tapped(lv, 1);
        // Neutral dials the row's number; negative opens a map query at the row's point.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("tel:" + number, next(phone).getData().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://maps.google.com/maps?q=" + text(row(lv, 1), R.id.ItemLat) + "," + text(row(lv, 1), R.id.ItemLon),
                next(phone).getData().toString());
        // The helpline list dials its fixed number directly, with no dialog.
        click(phone.findViewById(R.id.listView1), 2);
        assertEquals("tel:0900000003", next(phone).getData().toString());
    }

    @Test
    public void storesAndGasStationsOfferNavigateAndPhone() throws Exception {
        withOperator();
        // x picks the sub-list, 0 for stores and 1 for gas stations, and both the screen title and
        // the dialog title follow it.
        OtherList stores = start(OtherList.class, extras("SQL_order", COLUMNS + 8, "x", 0));
        ListView lv = loadedList(stores, R.id.showlist);
        assertEquals("便利商店", stores.getTitle().toString());
        assertEquals(R.drawable.markk, item(lv, 0, "ItemImage"));
        // Tapping a store row opens a dialog titled with the category.
        AlertDialog dialog = tapped(lv, 0);
        assertEquals("便利商店", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("tel:" + text(row(lv, 0), R.id.ItemContext), next(stores).getData().toString());

        OtherList gas = start(OtherList.class, extras("SQL_order", COLUMNS + 7, "x", 1));
        lv = loadedList(gas, R.id.showlist);
        dialog = tapped(lv, 1);
        assertEquals("加油站", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(next(gas).getData().toString().startsWith("https://maps.google.com/maps?q=23."));
    }

    @Test
    public void feedbackListDialsAndMails() {
        withOperator();
        // The feedback list needs no query because its three rows are fixed, so the list is read
        // without loadedList().
        OtherList feedback = start(OtherList.class, extras("x", 2));
        ListView lv = feedback.findViewById(R.id.showlist);
        assertEquals(3, lv.getAdapter().getCount());
        click(lv, 1);
        assertEquals("tel:0900000000", next(feedback).getData().toString());
        click(lv, 2);
        // The mail row starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent chooser = next(feedback);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void greenTransportListFallsBackToTheDefaultIconAndOpensByFlag() throws Exception {
        OtherList transport = start(OtherList.class, extras("SQL_order", COLUMNS + 12, "x", 4));
        ListView lv = loadedList(transport, R.id.showlist);
        assertEquals(2, lv.getAdapter().getCount());
        // Rows of this type get the default icon.
        assertEquals(R.drawable.nono, item(lv, 0, "ItemImage"));
        for (int i = 0; i < 2; i++) {
            click(lv, i);
            Intent page = next(transport);
            // The expected page is chosen from each row's name, so the check does not depend on
            // row order.
            Class<?> expected = text(row(lv, i), R.id.ItemName).equals("日月潭電動公車") ? Webview_activity.class : Webview.class;
            assertEquals(expected.getName(), page.getComponent().getClassName());
        }
    }

    @Test
    public void couponsAreNearestFirstWithTheirDialog() throws Exception {
        standAt(23.8329, 120.8655); // 車埕木業展示館
        CardPuncher coupons = start(CardPuncher.class,
                extras("SQL_order", "SELECT name,img_icon,address,lat,lon,url,phone FROM SML_Info where type=5"));
        ListView lv = loadedList(coupons, R.id.showlist);
        assertEquals("車埕木業展示館", text(row(lv, 0), R.id.ItemName1));
        assertEquals("九族文化村", text(row(lv, 1), R.id.ItemName1));
        AlertDialog dialog = tapped(lv, 0);
        assertEquals("車埕木業展示館", shadowOf(dialog).getTitle().toString());
        // The message is the address, two spaces, the phone label and the number.
        assertEquals("南投縣水里鄉民權巷110號  連絡電話:049-2000112", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // The negative button opens a map query at the row's stored point.
        assertEquals("https://maps.google.com/maps?q=23.8329,120.8655", next(coupons).getData().toString());
    }
}
