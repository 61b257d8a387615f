/*
 * Lists season names as focusable rows and colours each one from three states: focus, the selected
 * season and a disabled season. Focus reports the season with false, while a click first marks it
 * selected and then reports it with true. Each state change calls notifyItemChanged so the
 * affected rows rebind and setBackgroundColor works out their look again.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.Season;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class XCSeasonRecyclerAdapter extends RecyclerView.Adapter<XCSeasonRecyclerAdapter.SeasonViewHolder> {
    Context context;
    List<Season> seasonList;
    /**
     * -1 means no season is selected; the selected row's text turns yellow.
     */
    int selected_pos = -1;
    /**
     * Set through setFocusDisable and cleared whenever any row gains focus.
     */
    boolean is_disable = false;
    int disabled_pos = -1;
    Function3<Season, Integer, Boolean, Unit> clickFunctionListener;

    public XCSeasonRecyclerAdapter(Context context, List<Season> seasonList, Function3<Season, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.seasonList = seasonList;
        this.clickFunctionListener = clickListenerFunction;
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_new, parent, false));
    }

    @Override
    public void onBindViewHolder(SeasonViewHolder holder, int position) {
        holder.txt_season.setText(seasonList.get(position).getName());
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            setBackgroundColor(holder, position, hasFocus);
        });
        // Applies the look at bind time, because the focus listener only fires on later focus
        // changes.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
        holder.itemView.setOnClickListener(view -> {
            setSelectedItem(position);
            clickFunctionListener.invoke(seasonList.get(position), position, true);
        });
    }

    /**
     * Order matters: focus gives a white background and black text, the selected colour then
     * overrides the text, and the disabled background applies only to an unfocused row.
     */
    private void setBackgroundColor(SeasonViewHolder holder, int position, boolean hasFocus) {
        boolean isFin = false;
        if (hasFocus) {
            Season season = seasonList.get(position);
            // Any row gaining focus clears the disabled marker, so the disabled look lasts only
            // until the next focus gain.
            is_disable = false;
            disabled_pos = -1;
            clickFunctionListener.invoke(season, position, false);
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.txt_season.setTextColor(Color.parseColor("#000000"));
            isFin = true;
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_season.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        if (position == selected_pos) {
            holder.txt_season.setTextColor(context.getResources().getColor(R.color.yellow));
        }
        if (!isFin) {
            if (position == disabled_pos && is_disable) {
                holder.itemView.setBackgroundColor(Color.parseColor("#002e2f2f"));
            }
        }
    }

    /**
     * Rebinds both the old and new selection; moving from row 2 to row 5 refreshes rows 2 and 5,
     * and the first selection refreshes only the new row.
     */
    public void setSelectedItem(int selected_pos) {
        int deselected_pos = this.selected_pos;
        this.selected_pos = selected_pos;
        // Only refresh the previous item if one was selected
        if (deselected_pos != -1)
            notifyItemChanged(deselected_pos);
        notifyItemChanged(this.selected_pos);
    }

    /**
     * Only the given row is refreshed.
     */
    public void setFocusDisable(int position, boolean is_disable) {
        this.disabled_pos = position;
        this.is_disable = is_disable;
        notifyItemChanged(disabled_pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return seasonList == null ? 0 : seasonList.size();
    }

    public void setSeasonList(List<Season> seasonList) {
        this.seasonList = seasonList;
        notifyDataSetChanged();
    }

    public class SeasonViewHolder extends RecyclerView.ViewHolder {
        TextView txt_season;

        public SeasonViewHolder(View itemView) {
            super(itemView);
            txt_season = itemView.findViewById(R.id.txt_name);
        }
    }
}
