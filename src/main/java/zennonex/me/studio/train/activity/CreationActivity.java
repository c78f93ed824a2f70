/*
 * Holds the folder listing in one array that both the adapter and the tap handler index, so a
 * cell's position maps straight to a file. onCreate only wires the views, adapter and listener.
 * The array is filled in onResume, which also runs on the first start, and then the empty label
 * and the grid swap visibility according to the count.
 */
package zennonex.me.studio.train.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.utils.AppConfig;

/**
 * Grid of the saved creations (the images in the creations folder, in listFiles() order, the same
 * order CreationViewActivity uses). A tap opens the viewer at that index; the list is read again
 * in onResume so a delete made in the viewer shows up on return.
 */
public class CreationActivity extends AppCompatActivity implements View.OnClickListener {

    TextView backButton, emptyLabel;
    GridView creationGrid;
    /**
     * Starts as an empty array rather than null, so the adapter can report a count of zero before
     * onResume has loaded anything.
     */
    File[] creationFiles = new File[0];
    CreationAdapter creationAdapter;

    /**
     * Reads a flag from the app's default SharedPreferences.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A key that was never written yields defaultValue.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        // Must run first, because the adapter and listener setup below use creationGrid.
        bindViews();
        creationAdapter = new CreationAdapter();
        creationGrid.setAdapter(creationAdapter);
        creationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCreation(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is the only place the list is filled, on the first start as well as on every
        // return.
        loadCreations();
    }

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.txt_creation_back);
        emptyLabel = (TextView) findViewById(R.id.txt_creation_empty);
        creationGrid = (GridView) findViewById(R.id.grid_creation);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_creation_back) {
            finish();
        }
    }

    /**
     * Lists the folder exactly as CreationViewActivity does (no sorting or filtering), so a grid
     * index is a pager index. A missing folder reads as empty.
     */
    private void loadCreations() {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + AppConfig.folderName);
        // listFiles() returns null for a missing path, a path that is not a directory, or an
        // unreadable one; each of these becomes an empty array.
        File[] files = folder.listFiles();
        creationFiles = files != null ? files : new File[0];
        // Exactly one of the two views is visible: the label when there are zero files, the grid
        // otherwise.
        emptyLabel.setVisibility(creationFiles.length == 0 ? View.VISIBLE : View.GONE);
        creationGrid.setVisibility(creationFiles.length == 0 ? View.GONE : View.VISIBLE);
        creationAdapter.notifyDataSetChanged();
    }

    private void openCreation(int position) {
        // The viewer gets absolute paths in the grid's order, plus the tapped index and the count.
        // For example, with 3 files and a tap on the second cell, position is 1 and size is 3.
        String[] paths = new String[creationFiles.length];
        for (int i = 0; i < creationFiles.length; i++) {
            paths[i] = creationFiles[i].getAbsolutePath();
        }
        Intent intent = new Intent(this, CreationViewActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("filepath", paths);
        intent.putExtra("size", paths.length);
        startActivity(intent);
    }

    /**
     * Reads creationFiles directly, so a refresh only needs to replace the array and call
     * notifyDataSetChanged.
     */
    class CreationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return creationFiles.length;
        }

        @Override
        public Object getItem(int position) {
            return creationFiles[position];
        }

        @Override
        public long getItemId(int position) {
            // The index doubles as the id, so ids change whenever a reload shifts the files.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CreationActivity.this).inflate(R.layout.creation_griditem, parent, false);
            }
            ImageView thumb = (ImageView) convertView.findViewById(R.id.img_creation_thumb);
            // Glide loads the file itself as the thumbnail, and a recycled cell takes the new
            // file's request.
            Glide.with(CreationActivity.this).load(creationFiles[position]).into(thumb);
            return convertView;
        }
    }
}
