/*
 * Shows season names from a list of SeasonStalker models. Focus, click, selection and disabled
 * marking work the same way as in the other season list: each row calls one callback with the
 * model, its index, and false for focus or true for a click. The focused row turns white with
 * black text, the row at selected_pos keeps yellow text, and any focus gain clears the disabled
 * mark set by setFocusDisable.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.SeasonStalker;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class SeasonStalkerNewAdapter extends RecyclerView.Adapter<SeasonStalkerNewAdapter.SeasonViewHolder>{
    /**
     * -1 means nothing is selected, so no row starts yellow.
     */
    int selected_pos = -1;
    boolean is_disable = false;
    int disabled_pos = -1;
    Context context;
    List<SeasonStalker> seasonList;
    Function3<SeasonStalker, Integer, Boolean, Unit> clickFunctionListener;

    public SeasonStalkerNewAdapter(Context context, List<SeasonStalker> seasonList, Function3<SeasonStalker, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.clickFunctionListener = clickFunctionListener;
        this.seasonList = seasonList;
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_new, parent, false);
        return new SeasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonViewHolder holder, int position) {
        holder.txt_season.setText(seasonList.get(position).getName());
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> setBackgroundColor(holder, position, hasFocus));
        // Colours are applied at bind time because a rebound view may still hold focus. For a
        // focused row this also fires the callback with false.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
        holder.itemView.setOnClickListener(v -> {
            // The selection mark and both affected rows are updated before the listener learns of
            // the click.
            setSelectedItem(position);
            clickFunctionListener.invoke(seasonList.get(position), position, true);
        });
    }

    /**
     * Applies the focus look, then the overrides: the selected row's text turns yellow, and a
     * marked, unfocused row gets the disabled background.
     */
    private void setBackgroundColor(@NonNull SeasonViewHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            SeasonStalker new_model = seasonList.get(position);
            // Any focus gain clears the mark for all rows, so the disabled check below only
            // applies when this row is unfocused.
            is_disable = false;
            disabled_pos = -1;
            clickFunctionListener.invoke(new_model, position, false);

            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.txt_season.setTextColor(Color.parseColor("#000000"));
        }
        else  {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_season.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        if (position == selected_pos)
            holder.txt_season.setTextColor(context.getResources().getColor(R.color.yellow));
        if (position == disabled_pos && is_disable) {
            holder.itemView.setBackgroundColor(Color.parseColor("#002e2f2f"));
        }
    }

    /**
     * For example, moving from row 2 to row 5 rebinds rows 2 and 5; the first selection from -1
     * rebinds only the new row.
     */
    public void setSelectedItem(int position) {
        int old_pos = selected_pos;
        selected_pos = position;
        if (old_pos != -1)
            notifyItemChanged(old_pos);
        notifyItemChanged(position);
    }

    /**
     * Only the given row is redrawn, so an earlier marked row keeps its background until its next
     * bind.
     */
    public void setFocusDisable(int position, boolean is_disable) {
        disabled_pos = position;
        this.is_disable = is_disable;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return seasonList == null ? 0 : seasonList.size();
    }

    public class SeasonViewHolder extends RecyclerView.ViewHolder{
        TextView txt_season;
        public SeasonViewHolder(@NonNull View itemView) {
            super(itemView);
            // The field is named for seasons but binds to the txt_name view in the shared
            // item_season_new layout.
            txt_season = itemView.findViewById(R.id.txt_name);
        }
    }
}
