package zennonex.me.studio.train.MitUtils;

import android.app.Activity;

import zennonex.me.studio.train.R;

/**
 * Gives the base url of the ads server, read from the ads_service_url string setting.
 */
public class LoadMakSekure {

    private Activity activity;

    public LoadMakSekure(Activity activity) {
        this.activity = activity;
    }

    // The url ends with "/" so script names can be appended to it.
    public String ZennonexAdsService() {
        String url = activity.getString(R.string.ads_service_url);
        return url.endsWith("/") ? url : url + "/";
    }
}
