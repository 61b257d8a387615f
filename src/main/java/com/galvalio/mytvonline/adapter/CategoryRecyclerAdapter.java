/*
 * Shows categories as focusable rows, with one layout for live categories and another for the
 * rest. Focus restyles a row and reports its category with false, and a click reports it with
 * true. For categories that are not live, a click also moves the yellow selected highlight.
 * setData swaps the list and the selected position together and redraws everything.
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
import com.galvalio.mytvonline.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryHolder> {
    Context context;
    /**
     * -1 means no highlighted row. setSelectedItem does not notify that value.
     */
    int selected_pos = -1;
    boolean is_live;
    List<CategoryModel> categoryModels;
    Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction;

    public CategoryRecyclerAdapter(Context context, List<CategoryModel> categoryModels, boolean is_live, Function3<CategoryModel, Integer, Boolean, Unit> clickListener) {
        this.context = context;
        this.categoryModels = categoryModels;
        this.clickListenerFunction = clickListener;
        this.is_live = is_live;
    }

    /**
     * Takes the list by reference and sets the highlight without any callback.
     */
    public void setData(List<CategoryModel> categoryModels, int selected_pos) {
        this.categoryModels = categoryModels;
        this.selected_pos = selected_pos;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the old and new rows so the highlight moves. For example, going from 1 to 4 clears
     * row 1 and colours row 4.
     */
    public void setSelectedItem(int position) {
        int lastSelectedPos = selected_pos;
        selected_pos = position;
        if (lastSelectedPos != -1) {
            notifyItemChanged(lastSelectedPos);
        }
        notifyItemChanged(selected_pos);
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is ignored. The is_live flag, set once in the constructor, chooses the
        // inflated layout for every row.
        if (is_live)
            return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
        else
            return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, @SuppressLint("RecyclerView") int position) {
        CategoryModel model = categoryModels.get(position);

        holder.category_name.setText(model.getName());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            setBackgroundColor(holder, position, hasFocus);
        });
        setBackgroundColor(holder, position, holder.itemView.isFocused());

        holder.itemView.setOnClickListener(view -> {
            // Live categories do not move the highlight on click, so their highlight changes only
            // through setData or setSelectedItem.
            if (!is_live)
                setSelectedItem(position);
            clickListenerFunction.invoke(model, position, true);

        });
    }

    /**
     * Also runs on every bind, so binding a row that already has focus calls the focus callback
     * again.
     */
    private void setBackgroundColor(CategoryHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            CategoryModel model = categoryModels.get(position);
            clickListenerFunction.invoke(model, position, false);
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.category_name.setTextColor(Color.parseColor("#000000"));
            holder.category_name.setSelected(true);

        } else {
            holder.category_name.setSelected(false);
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.category_name.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        // Applied after the focus styling, so the selected row has yellow text whether or not it
        // is focused.
        if (position==selected_pos) {
            holder.category_name.setTextColor(context.getResources().getColor(R.color.yellow));
        }
    }

    @Override
    public int getItemCount() {
        // categoryModels must not be null. There is no null check here, unlike the channel and
        // cast adapters.
        return categoryModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        TextView category_name;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.txt_category_name);
        }
    }
}
