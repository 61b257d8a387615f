/*
 * Shows season names in a focusable list and reports each row to one callback with the model, its
 * index, and false for focus gain or true for a click. A focused row turns white with black text,
 * and the row at selected_pos keeps yellow text. setSelectedItem moves that mark and rebinds the
 * old and new rows. setFocusDisable marks one row for a different background until any row gains
 * focus. setMovieData either appends seasons to the current list or replaces it, then rebinds
 * every row.
 */
package com.galvalio.mytvonline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.SeasonMiddlewareModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class SeasonMiddlewareRecyclerAdapter extends RecyclerView.Adapter<SeasonMiddlewareRecyclerAdapter.VodStalkerHolder>{
    private Context context;
    private List<SeasonMiddlewareModel> datas;
    private String image_url;
    /**
     * -1 means no season is selected, so no row starts yellow.
     */
    int selected_pos = -1;
    boolean is_disable = false;
    int disabled_pos = -1;
    private Function3<SeasonMiddlewareModel, Integer, Boolean, Unit> clickListenerFunction;

    public SeasonMiddlewareRecyclerAdapter(Context context, List<SeasonMiddlewareModel> datas, Function3<SeasonMiddlewareModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.datas = datas;
        this.context = context;
        this.clickListenerFunction = clickListenerFunction;
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller's changes reach the adapter without
     * any notify call.
     */
    public List<SeasonMiddlewareModel> getData() {
        return datas;
    }

    @NonNull
    @Override
    public VodStalkerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_new, parent, false);
        return new VodStalkerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VodStalkerHolder holder, @SuppressLint("RecyclerView") int position) {
        SeasonMiddlewareModel season = datas.get(position);
        holder.txt_name.setText(season.getName());
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> setBackgroundColor(holder, position, hasFocus));
        // Colours are applied at bind time because the view may already be focused. For a focused
        // row this also fires the focus callback.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
        holder.itemView.setOnClickListener(v -> {
            // The selection is updated before the callback runs, so the listener sees the row
            // already marked.
            setSelectedItem(position);
            clickListenerFunction.invoke(datas.get(position), position, true);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    public class VodStalkerHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        
        public VodStalkerHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }

    public void setMovieData(List<SeasonMiddlewareModel> data, String image_url, boolean addable) {
        this.image_url = image_url;
        setChannels(data, addable);
    }

    private void setChannels(List<SeasonMiddlewareModel> data, boolean addable) {
        // When appending, the items go into the existing datas list. Right after construction that
        // is the caller's own list, and if it is null the call throws NullPointerException.
        if (addable) {
            List<SeasonMiddlewareModel> new_data = new ArrayList<>(data);
            datas.addAll(new_data);
        } else datas = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    private void setBackgroundColor(VodStalkerHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            // The model is read at focus time, so a list swapped in by setMovieData is reported
            // without a stale reference.
            SeasonMiddlewareModel new_model = datas.get(position);
            is_disable = false;
            disabled_pos = -1;
            clickListenerFunction.invoke(new_model, position, false);

            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.txt_name.setTextColor(Color.parseColor("#000000"));
        }
        else  {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_name.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        // Checked after the focus branch so yellow wins over both black and the default text
        // colour.
        if (position == selected_pos)
            holder.txt_name.setTextColor(context.getResources().getColor(R.color.yellow));
        // Gaining focus already cleared the mark above, so only an unfocused row can get this
        // colour.
        if (position == disabled_pos && is_disable) {
            holder.itemView.setBackgroundColor(Color.parseColor("#002e2f2f"));
        }
    }

    /**
     * For example, with selected_pos -1, setSelectedItem(4) rebinds only row 4; a later
     * setSelectedItem(1) rebinds rows 4 and 1.
     */
    public void setSelectedItem(int position) {
        int old_pos = selected_pos;
        selected_pos = position;
        if (old_pos != -1)
            notifyItemChanged(old_pos);
        notifyItemChanged(position);
    }

    /**
     * Only the given row is rebound, so a row marked earlier keeps its look until it is next
     * bound.
     */
    public void setFocusDisable(int position, boolean is_disable) {
        disabled_pos = position;
        this.is_disable = is_disable;
        notifyItemChanged(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
