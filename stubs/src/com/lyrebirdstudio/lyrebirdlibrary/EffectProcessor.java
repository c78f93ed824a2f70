// Stand-in for the Lyrebird effects library: the list of effects the editor shows.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView adapter with one row per effect name, built in code. A tap selects the row and
 * reports the effect number and the current strength; the selected row's strength bar (when
 * shown) changes the strength.
 */
public class EffectProcessor extends RecyclerView.Adapter<EffectProcessor.Holder> {

    public interface OnEffectSelectedListener {
        void onEffectSelected(int effect);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private final List<String> items;
    private final OnEffectSelectedListener effectListener;
    private final int textColorRes;
    private final int selectedColorRes;
    private final boolean showStrengthBar;
    private OnProgressChangedListener progressListener;
    private int progress;
    private int selected = -1;

    /**
     * @param textColorRes     colour resource of the row names
     * @param selectedColorRes colour resource of the selected row's name (also drawn bold, underlined)
     * @param progress         starting strength, 0..100, reported with every pick
     * @param showStrengthBar  whether the selected row shows a bar that changes the strength
     */
    public EffectProcessor(List<String> items, OnEffectSelectedListener effectListener, int textColorRes,
                           int selectedColorRes, int progress, boolean showStrengthBar) {
        this.items = items;
        this.effectListener = effectListener;
        this.textColorRes = textColorRes;
        this.selectedColorRes = selectedColorRes;
        this.progress = progress;
        this.showStrengthBar = showStrengthBar;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.DKGRAY);
        row.setPadding(24, 8, 24, 8);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        boolean isSelected = position == selected;
        holder.name.setText(items.get(position));
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                isSelected ? selectedColorRes : textColorRes));
        holder.name.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setPaintFlags(isSelected ? Paint.UNDERLINE_TEXT_FLAG : 0);
        holder.bar.setProgress(progress);
        holder.bar.setVisibility(showStrengthBar && isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void select(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        int previous = selected;
        selected = position;
        if (previous >= 0)
            notifyItemChanged(previous);
        notifyItemChanged(position);
        effectListener.onEffectSelected(position);
        reportProgress();
    }

    private void reportProgress() {
        if (progressListener != null)
            progressListener.onProgressChanged(progress);
    }

    /** One row: the effect name and its (hidden unless selected) strength bar. */
    class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final SeekBar bar;

        Holder(LinearLayout row) {
            super(row);
            name = new TextView(row.getContext());
            bar = new SeekBar(row.getContext());
            bar.setMax(100);
            row.addView(name);
            row.addView(bar, new LinearLayout.LayoutParams(160, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(getAdapterPosition());
                }
            });
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        progress = value;
                        reportProgress();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }
}
