/*
 * Shows a dialog whose yes button closes it and finishes the host activity, and which, when the
 * device is online, fills a grid with app promotions fetched from a server. showAdsDialog builds
 * the dialog and calls trackAndLoadAds, which sends a one-time download count guarded by a
 * SharedPreferences flag and then posts the ad request. The Volley reply goes through
 * parseAdsResponse into the shared adItems list and success field. showGridAds reveals the grid
 * only when both hold a usable result. Tapping a cell posts a click count and opens the store page
 * for that package, and all requests go to paths appended to the base URL from adsService.
 */
package zennonex.me.studio.train.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zennonex.me.studio.train.MitUtils.LoadMakSekure;
import zennonex.me.studio.train.MitUtils.StoreLauncher;
import zennonex.me.studio.train.R;
import zennonex.me.studio.train.utils.ConnectivityReceiver;
import zennonex.me.studio.train.utils.UnderlineTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsGridDialog {

    /**
     * Key of the boolean flag in the package-named preferences file; absent or false means the
     * download count has not been sent from this install.
     */
    private static String installPrefKey = "install_pref";
    RelativeLayout adsTextLayout;
    UnderlineTextView privacyText;
    private Activity activity;
    private LoadMakSekure adsService;
    private ArrayList<AdItem> adItems;
    private GridView adsGridView;
    private ListView listView;
    /**
     * Set from the reply's success field, and showGridAds needs it to be 1; it stays 0 until a
     * reply with a readable integer success arrives.
     */
    private int success = 0;
    /**
     * Raw body of the most recent download-count or click-count reply.
     */
    private String responseText = "";
    /**
     * Package of the last tapped ad, written by updateClickCount; the request itself sends that
     * call's argument.
     */
    private String clickedPackage = "";
    /**
     * Base URL from adsService; endpoint names such as getad.php are appended to it with no
     * separator added.
     */
    private String serverUrl = "";

    /**
     * Resolves the base URL once, so every request this dialog sends targets the same server.
     */
    public AdsGridDialog(Activity activity) {
        this.activity = activity;
        this.adsService = new LoadMakSekure(this.activity);
        this.serverUrl = this.adsService.ZennonexAdsService();
    }

    /**
     * Builds and shows the dialog, then starts the requests only when ConnectivityReceiver reports
     * a connection; offline, showGridAds never runs and the grid is not made visible by this
     * class.
     */
    public void showAdsDialog() {
        final Dialog alert = new Dialog(this.activity);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(this.activity).inflate(
                R.layout.layout_onbackdialog, null);

        ImageView noButton = layout.findViewById(R.id.btn_no_backadsdialog);
        ImageView yesButton = layout.findViewById(R.id.btn_yes_backadsdialog);
        this.adsTextLayout = layout.findViewById(R.id.layout_adstext);
        this.adsGridView = layout.findViewById(R.id.ads_gridview);

        alert.setContentView(layout);
        // Back presses and outside taps do not close it, so the two buttons below are how this
        // code dismisses it.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        // Runs after show(); the current window attributes are copied first so only width and
        // height change, stretching the dialog to the full screen width.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        assert alert.getWindow() != null;
        wmlp.copyFrom(alert.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(wmlp);
        // The list must exist before the request starts, because parseAdsResponse appends to it
        // when the reply arrives; a fresh list per call drops items from an earlier showing.
        this.adItems = new ArrayList<>();
        if (ConnectivityReceiver.isConnected()) {
            trackAndLoadAds();
        }
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        // Yes dismisses the dialog and then finishes the host activity.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                AdsGridDialog.this.activity.finish();
            }
        });
        privacyText = layout.findViewById(R.id.privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLauncher.openPrivacyPolicy(AdsGridDialog.this.activity);
            }
        });
    }

    private void trackAndLoadAds() {
        // This branch runs only on the first launch, so the download count is sent only once per
        // install.
        if (!hasLaunchedBefore()) {
            updateDownloadCount();
        }
        // The ad request is sent on every call, whether or not the download count was sent this
        // time.
        fetchGridAds();
    }

    // Returns whether the app was launched before; marks it as launched otherwise
    private boolean hasLaunchedBefore() {
        // Preferences file named after the app's package, private to the app.
        SharedPreferences preferences = this.activity.getSharedPreferences(this.activity.getPackageName(),
                Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean(installPrefKey, false);
        if (!ranBefore) {
            // apply() writes to disk asynchronously but updates the in-memory preferences at once,
            // so a second call in the same process already sees true.
            preferences.edit().putBoolean(installPrefKey, true).apply();
        }
        return ranBefore;
    }

    /**
     * Posts packagename and adtype 2 as a form body to getad.php and hands the reply to
     * parseAdsResponse; on a network error the reply is only logged, so success stays 0 and the
     * grid stays hidden.
     */
    private void fetchGridAds() {
        try {
            String url = this.serverUrl + "getad.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAdsResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Error Grid Ads", "==>" + error.getMessage());
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "2");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            // The request is queued on the queue held by AppController and runs later; this method
            // returns before any reply.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects an object with an integer success and, when it is 1, a data array whose entries hold
     * app_name, package_name and app_icon strings. Example:
     * {"success":1,"data":[{"app_name":"A","package_name":"p.a","app_icon":"u"}]} adds one AdItem.
     * A missing key throws JSONException, which keeps the items already added and still falls
     * through to showGridAds.
     */
    private void parseAdsResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // If this key is missing or not an integer, the exception skips the assignment and
            // success keeps its previous value.
            success = jObj.getInt("success");
            if (success == 1) {
                JSONArray json = jObj.getJSONArray("data");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject ad = json.getJSONObject(i);
                    AdItem item = new AdItem();
                    item.setAppName(ad.getString("app_name"));
                    item.setPackageName(ad.getString("package_name"));
                    item.setIconUrl(ad.getString("app_icon"));
                    this.adItems.add(item);
                    // The same list is passed to AdItem after each added item, so AdItem holds the
                    // full list once the loop ends.
                    AdItem.setItems(adItems);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Runs even after a parse error; showGridAds decides from success and the list size
        // whether anything appears.
        showGridAds();
    }

    private void showGridAds() {
        // Shows nothing unless the reply had success 1, at least one ad was parsed and the grid
        // view was found in the dialog layout.
        if (!(success == 1 && this.adItems.size() > 0) || this.adsGridView == null)
            return;
        this.adsGridView.setVisibility(View.VISIBLE);
        this.adsTextLayout.setVisibility(View.VISIBLE);
        AppGridAdapter adapter = new AppGridAdapter(activity,
                R.layout.ads_griditem, adItems);
        this.adsGridView.setAdapter(adapter);
        // The clicked position indexes adItems directly, which lines up because the adapter was
        // built on this same list.
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String packageName = adItems.get(position)
                        .getPackageName();
                // update click
                updateClickCount(packageName);
                // open play store
                StoreLauncher.openPlayStore(activity, packageName);
            }
        });
    }

    /**
     * Posts only packagename to updatedownloadcount.php. The install flag is already set before
     * this runs, and errors are ignored, so this class never resends a failed count.
     */
    private void updateDownloadCount() {
        try {
            String url = this.serverUrl + "updatedownloadcount.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            responseText = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the host package as frompackagename and the tapped one as clickedpackagename to
     * updatecount.php; the reply goes to responseText and errors are ignored.
     */
    public void updateClickCount(final String packageName) {
        // getParams runs later, on the request queue, so it reads this call's packageName and not
        // the field, which a second click before the request is sent would change.
        this.clickedPackage = packageName;
        try {
            String url = this.serverUrl + "updatecount.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            responseText = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", packageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
