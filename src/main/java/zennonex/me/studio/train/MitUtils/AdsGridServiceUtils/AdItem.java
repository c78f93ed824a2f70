/*
 * Data holder for one ad entry. Instances are filled through the setters and read by
 * AppGridAdapter, which shows the name and loads the icon url. A class-wide list can be put in
 * place through setItems.
 */
package zennonex.me.studio.train.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

/**
 * One app of the ads grid: its name, package name and icon url.
 */
public class AdItem {

    private static ArrayList<AdItem> items;
    private String appName;
    private String packageName;
    private String iconUrl;

    /**
     * Replaces the one list held by the class, not a per-instance list; the reference is stored as
     * given.
     */
    public static void setItems(ArrayList<AdItem> items) {
        AdItem.items = items;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
