/*
 * Runs an ads server stub as a child Java process on port 8089 around each test and checks the
 * main activity's exit dialog against it. The grid must list the apps in the stub's apps.tsv in
 * file order. The server's counts must show one install report for this package and one click for
 * the tapped app. The store, privacy and NO buttons are checked as well. await idles the main
 * looper between polls because the dialog's network results arrive asynchronously.
 */
package zennonex.me.studio.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zennonex.me.studio.train.MitUtils.AdsGridServiceUtils.AdItem;
import zennonex.me.studio.train.activity.MainActivity;

/**
 * Job 17: the exit dialog shows the ads server's apps, sends the install count once and a click
 * count per tap, opens the store and privacy pages, and NO only closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    /**
     * The package under which the server counts the install report.
     */
    static final String PKG = "zennonex.me.studio.train";
    Process server;

    @Before
    public void startServer() throws Exception {
        // Starts the stub source file with the running JVM's java binary and merges stderr into
        // stdout, so one reader sees the startup line.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/adsserver/AdsServer.java", "8089").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = "";
        long end = System.currentTimeMillis() + 30000;
        // Reads only when a line is ready, so the loop can end after 30 s instead of blocking in
        // readLine.
        while (!line.contains("listening") && System.currentTimeMillis() < end) {
            if (out.ready())
                line = out.readLine();
            else
                Thread.sleep(50);
        }
        assertTrue("server did not start", line.contains("listening"));
    }

    @After
    public void stopServer() throws Exception {
        // waitFor after destroy makes sure the process has exited before the next test starts a
        // server on the same port.
        server.destroy();
        server.waitFor();
    }

    // Runs the main looper until cond holds, 10 s at most.
    private void await(BooleanSupplier cond) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit; the final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    private JSONObject counts(String kind) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8089/counts").openStream()) {
            // The "\\A" delimiter makes next() return the whole body; the JSON holds one object
            // for each count kind.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject(kind);
        }
    }

    // Opens the exit dialog and waits for the grid to show the server's apps.
    private Dialog openExitDialog(MainActivity activity, int apps) throws Exception {
        // Back opens the exit dialog, and the latest dialog is taken to be that one.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.ads_gridview);
        await(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null
                && grid.getAdapter().getCount() == apps);
        return dialog;
    }

    @Test
    public void exitDialogShowsServerAppsAndSendsCounts() throws Exception {
        List<String> apps = Files.readAllLines(Paths.get("stubs/adsserver/apps.tsv"), StandardCharsets.UTF_8);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = openExitDialog(activity, apps.size());
        ListAdapter adapter = ((GridView) dialog.findViewById(R.id.ads_gridview)).getAdapter();
        // Column 0 of each tab-separated line is the app name; column 1 is the package used in the
        // store link.
        for (int i = 0; i < apps.size(); i++)
            assertEquals(apps.get(i).split("\t")[0], ((AdItem) adapter.getItem(i)).getAppName());
        await(() -> {
            try {
                // Any exception counts as not ready yet, so a briefly unreachable server only
                // lengthens the wait.
                return counts("downloads").optInt(PKG) == 1;
            } catch (Exception e) {
                return false;
            }
        });

        // NO closes only the dialog.
        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Second opening: the tap's click count arriving means its requests went through.
        dialog = openExitDialog(activity, apps.size());
        // The package of the second line, which the tap at position 1 must open and count.
        String tapped = apps.get(1).split("\t")[1];
        ((GridView) dialog.findViewById(R.id.ads_gridview)).performItemClick(null, 1, 1);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + tapped, store.getDataString());
        await(() -> {
            try {
                return counts("clicks").optInt(tapped) == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The count is still 1 after the second opening, so the install report is sent once, not
        // once per dialog.
        assertEquals(1, counts("downloads").getInt(PKG));

        dialog.findViewById(R.id.privacy).performClick();
        Intent policy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), policy.getDataString());
    }
}
