/*
 * Shows CategoryModel names as item_vod_new_category rows and keeps one selected row, whose text
 * is drawn in the yellow color whether or not it has focus. Focusing a row calls the callback with
 * false. Clicking first moves the selection and then calls the callback with true. setData
 * replaces the list and the selection together, while setSelectedItem rebinds only the old and new
 * rows.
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
import com.galvalio.mytvonline.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class VodCategoryRecyclerAdapter extends RecyclerView.Adapter<VodCategoryRecyclerAdapter.CategoryHolder> {

    Context context;
    List<CategoryModel> categoryModels;
    Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction;
    /**
     * -1 means no row is selected.
     */
    int selected_pos = -1;

    boolean is_live;
    public VodCategoryRecyclerAdapter(Context context, List<CategoryModel> categoryModels, boolean is_live, Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.categoryModels = categoryModels;
        this.clickListenerFunction = clickListenerFunction;
        this.is_live = is_live;
    }

    public void setData(List<CategoryModel> categoryModels, int selected_pos) {
        this.categoryModels = categoryModels;
        this.selected_pos = selected_pos;
        notifyDataSetChanged();
    }

    public void setSelectedItem(int pos) {
        int prev_pos = selected_pos;
        selected_pos = pos;
        // The old row is rebound so that its yellow text is cleared. For example, moving from 2 to
        // 5 rebinds rows 2 and 5; with no previous selection, only the new row is notified.
        if (prev_pos != -1)
            notifyItemChanged(prev_pos);
        notifyItemChanged(selected_pos);
    }


    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_new_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        CategoryModel model = categoryModels.get(position);

        // Spacing depends only on position: rows 0 and 3 get a spacer, row 2 a divider, and all
        // others neither. Each branch sets both views because holders are recycled.
        if (position == 0 || position == 3) {
            holder.space_view.setVisibility(View.VISIBLE);
            holder.divider_line.setVisibility(View.GONE);
        } else {
            if (position == 2) {
                holder.divider_line.setVisibility(View.VISIBLE);
                holder.space_view.setVisibility(View.GONE);
            } else {
                holder.space_view.setVisibility(View.GONE);
                holder.divider_line.setVisibility(View.GONE);
            }
        }

        holder.category_name.setText(model.getName());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            setBackgroundColor(holder, position, hasFocus);
        });
        // Applies the current focus state straight away, because a rebind can happen while the row
        // already has focus; in that case this also fires the focus callback.
        setBackgroundColor(holder, position, holder.itemView.isFocused());

        holder.itemView.setOnClickListener(view -> {
            setSelectedItem(position);
            clickListenerFunction.invoke(model, position, true);
        });
    }


    /**
     * Focus sets the background and the base text color first, so that the selected check
     * afterwards can override either color with yellow.
     */
    private void setBackgroundColor(@NonNull CategoryHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            CategoryModel model = categoryModels.get(position);
            clickListenerFunction.invoke(model, position, false);
            holder.category_name.setBackgroundResource(R.drawable.round_white_bg);
            holder.category_name.setTextColor(Color.parseColor("#000000"));

        } else {
            holder.category_name.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.category_name.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        if (position == selected_pos)
            holder.category_name.setTextColor(context.getResources().getColor(R.color.yellow));
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift.
        return position;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        View space_view, divider_line;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);

           category_name = itemView.findViewById(R.id.txt_category_name);
           space_view = itemView.findViewById(R.id.space_view);
           divider_line = itemView.findViewById(R.id.divider_line);
        }
    }
}
