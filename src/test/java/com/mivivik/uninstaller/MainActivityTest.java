package com.mivivik.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder apks = new TemporaryFolder();

    MainActivity activity;

    @Before
    public void installApps() throws Exception {
        install("com.example.bravo", "Bravo", 5242880, 0);
        install("com.example.alpha", "Alpha", 1572864, 0);
        install("com.example.system", "Charlie", 1048576, ApplicationInfo.FLAG_SYSTEM);
    }

    void install(String packageName, String label, long bytes, int flags) throws Exception {
        File apk = apks.newFile(packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(bytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Each row's name and size text, top to bottom. */
    List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.recycler_apps);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_app_size)).getText());
        }
        return rows;
    }

    @Test
    public void startListsUserAppsByName() {
        start();
        assertEquals(List.of("Alpha 1.50 MB", "Bravo 5.00 MB"), rows());
    }
}
