/*
 * Keeps one category number that a tab click sets, that the adapter reads on every call and that a
 * grid tap sends back, so the marked tab, the grid and the returned extras refer to the same
 * category. Tab clicks go through selectCategory, which repaints all eight tabs and refreshes the
 * grid. Back returns RESULT_CANCELED with no extras.
 */
package zennonex.me.studio.train.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.utils.AppConfig;

/**
 * Sticker picker: eight category tabs over a grid of that category's stickers. A tap returns
 * RESULT_OK with CATAGORY_NAME ("1".."8") and SELECT_SMILEY_POSITION (the index in the category),
 * the extras EditActivity.onActivityResult reads for request code 3.
 */
public class SmileyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tab ids in category order: index i is category i + 1. bindViews, onClick and selectCategory
     * all depend on this order.
     */
    private static final int[] TAB_IDS = {
            R.id.txt_smiley_cat1, R.id.txt_smiley_cat2, R.id.txt_smiley_cat3, R.id.txt_smiley_cat4,
            R.id.txt_smiley_cat5, R.id.txt_smiley_cat6, R.id.txt_smiley_cat7, R.id.txt_smiley_cat8
    };

    TextView backButton;
    /**
     * Sized from TAB_IDS so that the two arrays line up index for index.
     */
    TextView[] tabs = new TextView[TAB_IDS.length];
    GridView smileyGrid;
    SmileyAdapter smileyAdapter;
    /** 1..8, the category on screen. */
    int category = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        bindViews();
        smileyAdapter = new SmileyAdapter();
        smileyGrid.setAdapter(smileyAdapter);
        smileyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The category goes back as a string, for example 3 becomes "3". The position is
                // an index within that category's array, not a drawable id.
                result.putExtra("CATAGORY_NAME", String.valueOf(category));
                result.putExtra("SELECT_SMILEY_POSITION", position);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        // Must come after bindViews and setAdapter, because selectCategory paints the tabs and
        // calls notifyDataSetChanged on smileyAdapter.
        selectCategory(1);
    }

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.txt_smiley_back);
        smileyGrid = (GridView) findViewById(R.id.grid_smiley);
        backButton.setOnClickListener(this);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_smiley_back) {
            // Cancelling tells the caller that nothing was picked.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The tab at index i selects category i + 1; for example, the fourth tab (index 3) shows
        // category 4.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectCategory(i + 1);
            }
        }
    }

    /**
     * Shows category 1..8 and marks its tab.
     */
    private void selectCategory(int newCategory) {
        category = newCategory;
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets one colour pair for background and text, and the other seven
            // tabs get the second pair.
            tabs[i].setBackgroundColor(i + 1 == category ? Color.parseColor("#B61A72") : Color.parseColor("#F3D9E7"));
            tabs[i].setTextColor(i + 1 == category ? Color.WHITE : Color.parseColor("#4D1030"));
        }
        // The refresh makes the adapter call stickersOf(category) again, so the grid switches to
        // the new category's stickers.
        smileyAdapter.notifyDataSetChanged();
    }

    /**
     * The drawable ids of a category, from AppConfig.stickersCategory1..8.
     */
    static Integer[] stickersOf(int category) {
        // Any value other than 1 to 7 falls through to category 8, so out-of-range input shows
        // category 8 instead of failing.
        switch (category) {
            case 1: return AppConfig.stickersCategory1;
            case 2: return AppConfig.stickersCategory2;
            case 3: return AppConfig.stickersCategory3;
            case 4: return AppConfig.stickersCategory4;
            case 5: return AppConfig.stickersCategory5;
            case 6: return AppConfig.stickersCategory6;
            case 7: return AppConfig.stickersCategory7;
            default: return AppConfig.stickersCategory8;
        }
    }

    class SmileyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count and items are looked up again on every call rather than cached, so they
            // follow the current category.
            return stickersOf(category).length;
        }

        @Override
        public Object getItem(int position) {
            return stickersOf(category)[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SmileyActivity.this).inflate(R.layout.smiley_griditem, parent, false);
            }
            ImageView sticker = (ImageView) convertView.findViewById(R.id.img_smiley_item);
            // The drawable id is set directly on the recycled cell, replacing whichever sticker it
            // showed before.
            sticker.setImageResource(stickersOf(category)[position]);
            return convertView;
        }
    }
}
