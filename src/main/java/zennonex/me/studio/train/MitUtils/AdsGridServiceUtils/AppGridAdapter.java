/*
 * Binds each AdItem to a cell inflated from the layout given to the constructor. It sets the app
 * name and has Glide fetch the icon url into the cell's image.
 */
package zennonex.me.studio.train.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import zennonex.me.studio.train.R;

/**
 * Grid cells of the exit dialog's ads: the app's icon, loaded from its url, and its name.
 */
public class AppGridAdapter extends ArrayAdapter<AdItem> {

    private Activity activity;
    private int layoutResource;

    public AppGridAdapter(Activity activity, int layoutResource, ArrayList<AdItem> items) {
        super(activity, layoutResource, items);
        this.activity = activity;
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell is reused when the grid offers one. The layout must contain img_appicon
        // and txt_appname, since both lookups below assume they exist.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(layoutResource, parent, false);
        }
        AdItem item = getItem(position);
        ImageView icon = view.findViewById(R.id.img_appicon);
        TextView name = view.findViewById(R.id.txt_appname);
        name.setText(item.getAppName());
        // Glide.with(activity) ties the load to the activity's lifecycle. Loading into a recycled
        // cell replaces the cell's earlier request.
        Glide.with(activity).load(item.getIconUrl()).into(icon);
        return view;
    }
}
