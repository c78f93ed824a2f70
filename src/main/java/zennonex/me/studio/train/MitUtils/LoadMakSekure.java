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

    public String ZennonexAdsService() {
        return activity.getString(R.string.ads_service_url);
    }
}
