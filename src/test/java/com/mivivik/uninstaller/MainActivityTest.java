/*
 * Robolectric tests that drive MainActivity against a shadow package manager seeded with fake
 * apps, then read back what the list, drawer, search bar, toasts and log show. Each test first
 * gets four packages from installApps, then calls start to build the activity, so the apps must be
 * installed before start for the first scan to list them. The helpers frames, row and rows draw
 * frames and advance the main looper before reading RecyclerView children, so list updates and
 * animations have settled. nextUninstall consumes one started intent per call and returns null
 * once none are left.
 */
package com.mivivik.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * A tall screen lets all four rows fit, because RecyclerView only creates child views for rows on
 * screen and getChildAt indexes those children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainActivityTest {

    /**
     * Holds the fake APK files whose lengths stand for app sizes, and is emptied after each test.
     */
    @Rule
    public TemporaryFolder apks = new TemporaryFolder();

    ShadowPackageManager packages;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Three user apps whose name, size and byte orders all differ, and one system app. */
    @Before
    public void installApps() throws Exception {
        // The activity reads packages from this same package manager, so installing or deleting
        // here changes what a rescan lists.
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The names, sizes and byte counts are ordered differently from one another: 5247075 /
        // 1048576 = 5.004, shown as "5.00", and 1577059 / 1048576 = 1.504, shown as "1.50".
        install("com.example.alpha", "Alpha", 5247075, 0);  // 5.004 MB
        install("com.example.bravo", "Bravo", 1577059, 0);  // 1.504 MB
        install("com.example.delta", "Delta", 10485760, 0);
        // The system flag keeps Charlie out of the user-app list; in the all-apps list it sorts by
        // name between Bravo and Delta, at 1048576 bytes = "1.00 MB".
        install("com.example.system", "Charlie", 1048576, ApplicationInfo.FLAG_SYSTEM);
    }

    /**
     * The size the rows show matches the APK file's length, so the byte count is recorded only by
     * sizing a real file at publicSourceDir.
     */
    void install(String packageName, String label, long bytes, int flags) throws Exception {
        File apk = apks.newFile(packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength grows the file without writing data, so even the 10 MB app costs almost
            // nothing to create.
            file.setLength(bytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label as plain text, with no string resource needed.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        packages.installPackage(info);
    }

    void start() {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // first scan has run before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** Lets the screen lay out and draw frames for a second, so that the drawer's slide runs. */
    void frames() {
        // Drawing the decor view runs a draw pass, and each 16 ms idle step advances the clock by
        // about one frame, so 60 steps give roughly 960 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    View row(int index) {
        // Without the frames, a click that re-sorts or re-filters the list would not yet be laid
        // out, and getChildAt would return stale rows.
        frames();
        return ((RecyclerView) view(R.id.recycler_apps)).getChildAt(index);
    }

    /** Each row's name and size text, top to bottom. */
    List<String> rows() {
        frames();
        RecyclerView list = (RecyclerView) view(R.id.recycler_apps);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_app_size)).getText());
        }
        return rows;
    }

    String nextUninstall() {
        // Each call takes one intent off Robolectric's record of started activities, newest first,
        // so repeated calls walk back through the prompts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Every started activity is expected to be an uninstall prompt whose data reads
        // "package:<name>".
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void startListsUserAppsByName() {
        start();
        assertEquals(List.of("Alpha 5.00 MB", "Bravo 1.50 MB", "Delta 10.00 MB"), rows());
        assertEquals("1.0", ((TextView) row(0).findViewById(R.id.tv_app_version)).getText().toString());
        // A locale with a decimal comma shows the sizes with a comma, and the rescan keeps every app.
        Locale.setDefault(Locale.GERMANY);
        // Pausing and resuming forces a rescan that formats the sizes again under the new default
        // locale.
        controller.pause().resume();
        assertEquals(List.of("Alpha 5,00 MB", "Bravo 1,50 MB", "Delta 10,00 MB"), rows());
    }

    @Test
    public void sortingOptionsShowAndResortOnBytes() {
        start();
        View option = view(R.id.ll_sort_option_3);
        assertEquals(View.GONE, option.getVisibility());
        view(R.id.tv_sorting_options).performClick();
        assertEquals(View.VISIBLE, option.getVisibility());

        // Option 3 sorts by bytes ascending, option 4 by bytes descending, and option 2 by name
        // descending.
        option.performClick();
        assertEquals(List.of("Bravo 1.50 MB", "Alpha 5.00 MB", "Delta 10.00 MB"), rows());
        view(R.id.ll_sort_option_4).performClick();
        assertEquals(List.of("Delta 10.00 MB", "Alpha 5.00 MB", "Bravo 1.50 MB"), rows());
        view(R.id.ll_sort_option_2).performClick();
        assertEquals(List.of("Delta 10.00 MB", "Bravo 1.50 MB", "Alpha 5.00 MB"), rows());

        view(R.id.tv_sorting_options).performClick();
        assertEquals(View.GONE, option.getVisibility());
    }

    @Test
    public void drawerOpensWithTheMainScreenAndClosesOnASortOption() {
        start();
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        View slider = view(R.id.rl_slider_menu);
        ((ViewGroup) view(R.id.tv_header_title).getParent()).getChildAt(0).performClick();
        // The drawer slides in over several frames, so checking right after the click would still
        // see it closed.
        frames();
        assertTrue(drawer.isDrawerOpen(slider));
        // The main screen moves right by the full drawer width, within half a pixel, while the
        // drawer is open.
        assertEquals(slider.getWidth(), view(R.id.rl_main_screen).getX(), 0.5f);

        view(R.id.tv_sorting_options).performClick();
        view(R.id.ll_sort_option_1).performClick();
        frames();
        assertFalse(drawer.isDrawerOpen(slider));
        assertEquals(0, view(R.id.rl_main_screen).getX(), 0.5f);
    }

    @Test
    public void filtersSwitchBetweenUserAndAllAppsAndClearTheSelection() {
        start();
        // Checking one box shows the delete button; the filter switch below must clear the
        // selection, so the button hides again.
        row(0).findViewById(R.id.cb_delete).performClick();
        assertEquals(View.VISIBLE, view(R.id.b_delete_apps).getVisibility());

        view(R.id.tv_all_system_apps).performClick();
        assertEquals(List.of("Alpha 5.00 MB", "Bravo 1.50 MB", "Charlie 1.00 MB", "Delta 10.00 MB"), rows());
        assertEquals(View.GONE, view(R.id.b_delete_apps).getVisibility());

        view(R.id.tv_play_store_apps).performClick();
        assertEquals(List.of("Alpha 5.00 MB", "Bravo 1.50 MB", "Delta 10.00 MB"), rows());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndClosingRestoresTheList() {
        start();
        ImageButton search = (ImageButton) view(R.id.ib_search);
        EditText bar = (EditText) view(R.id.et_search_bar);
        assertEquals(View.GONE, bar.getVisibility());
        search.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.drawable.cross, shadowOf(search.getDrawable()).getCreatedFromResId());

        // Matching ignores case, so "LT" finds only "deLTa", and no other label contains those two
        // letters together.
        bar.setText("LT");
        assertEquals(List.of("Delta 10.00 MB"), rows());
        bar.setText("");
        assertEquals(3, rows().size());

        search.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", bar.getText().toString());
        assertEquals(R.drawable.search, shadowOf(search.getDrawable()).getCreatedFromResId());
        assertEquals(List.of("Alpha 5.00 MB", "Bravo 1.50 MB", "Delta 10.00 MB"), rows());
    }

    @Test
    public void deleteIconUninstallsTheRowShownAndResumingRescans() {
        start();
        view(R.id.ib_search).performClick();
        ((EditText) view(R.id.et_search_bar)).setText("bravo");
        // With the search active, row 0 is Bravo, not Alpha, so the icon must act on the row's own
        // package rather than its position in the full list.
        row(0).findViewById(R.id.iv_delete).performClick();
        assertEquals("package:com.example.bravo", nextUninstall());

        // Deleting the package stands for the uninstall finishing; only the resume rescan drops
        // Bravo from the list.
        packages.deletePackage("com.example.bravo");
        controller.pause().resume();
        assertEquals(List.of("Alpha 5.00 MB", "Delta 10.00 MB"), rows());
    }

    @Test
    public void checkedAppsAreUninstalledTogetherWithTheirRoundedTotal() {
        start();
        TextView button = (TextView) view(R.id.b_delete_apps);
        assertEquals(View.GONE, button.getVisibility());
        // Rows 0 and 1 are Alpha and Bravo, in name order.
        row(0).findViewById(R.id.cb_delete).performClick();
        row(1).findViewById(R.id.cb_delete).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        // 5.00 + 1.50 as shown, not the 6.51 that the unrounded sizes give
        assertEquals("Uninstall ( 2 ) Selected Apps ( 6.50 ) MB", button.getText().toString());

        button.performClick();
        // the latest prompt comes first
        assertEquals("package:com.example.bravo", nextUninstall());
        assertEquals("package:com.example.alpha", nextUninstall());
        assertNull(nextUninstall());

        // the selection follows the package, not the row, through a search
        view(R.id.ib_search).performClick();
        ((EditText) view(R.id.et_search_bar)).setText("bravo");
        // Bravo was checked as row 1 and now sits at row 0, so a box that is still checked shows
        // the selection is keyed by package.
        CheckBox box = row(0).findViewById(R.id.cb_delete);
        assertTrue(box.isChecked());
        box.performClick();
        // Unchecking Bravo leaves only Alpha, so the total becomes 5.00.
        assertEquals("Uninstall ( 1 ) Selected Apps ( 5.00 ) MB", button.getText().toString());
        ((EditText) view(R.id.et_search_bar)).setText("");
        // With the search cleared, row 0 is Alpha again, and unchecking it leaves nothing
        // selected, which hides the button.
        row(0).findViewById(R.id.cb_delete).performClick();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void bannerAdIsLoadedIntoTheLayoutsAdView() {
        start();
        // After start has loaded a request into the layout's ad view, the view holds exactly one
        // child banner.
        assertEquals(1, ((ViewGroup) view(R.id.adView)).getChildCount());
    }

    @Test
    public void printHashKeyLogsTheDigestOfEachSignature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] certificate = {1, 2, 3, 4};
        // The mutable package record lets the test give the app's own package one signature built
        // from these four bytes.
        packages.getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(certificate)};
        MainActivity.printHashKey(context);
        // "SHA" names SHA-1 in MessageDigest, and the expected text is that digest in standard
        // Base64.
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(certificate));
        assertEquals("key:" + digest + "\n=", ShadowLog.getLogsForTag("AppLog").get(0).msg);
    }

    @Test
    public void messagesShowAtTheTopAndTheKeyboardHides() {
        start();
        activity.showMessage("Done");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The message toast is placed at the top of the screen rather than at the default
        // position.
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());

        EditText bar = (EditText) view(R.id.et_search_bar);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The keyboard is shown first so that hideKeyboard has a visible keyboard to hide.
        keyboard.showSoftInput(bar, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        activity.hideKeyboard(bar);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
