/*
 * Lists plain category names as focusable rows, and the first row also shows an add icon. Focus,
 * click and long-click each report the row's name and position through one four-argument callback,
 * whose two flags tell a click (true, false), a long-click (false, true) and a focus gain (false,
 * false) apart. The selected position and the shared is_disable flag decide whether a row is drawn
 * with the yellow "disabled" look, and setSelectedItem rebinds the old and new rows so that look
 * moves.
 */
package com.galvalio.mytvonline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public class AddCategoryRecyclerAdapter extends RecyclerView.Adapter<AddCategoryRecyclerAdapter.CategoryHolder> {
    Context context;
    /**
     * -1 means no row is selected, and setSelectedItem skips notifying it.
     */
    int selected_pos = -1;
    /**
     * One flag for the whole adapter, not one per row: any row that gains focus clears it, so the
     * disabled look shows only on rows bound while it is still true.
     */
    boolean is_live, is_disable = false;
    List<String> categoryModels;
    Function4<String, Integer, Boolean, Boolean, Unit> clickListenerFunction;

    public AddCategoryRecyclerAdapter(Context context, List<String> categoryModels, boolean is_live, Function4<String, Integer, Boolean, Boolean, Unit> clickListener) {
        this.context = context;
        this.categoryModels = categoryModels;
        this.clickListenerFunction = clickListener;
        this.is_live = is_live;
    }

    public void setData(List<String> categoryModels, int selected_pos) {
        this.categoryModels = categoryModels;
        this.selected_pos = selected_pos;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the previous selection and then the new one. For example, moving from 2 to 5 rebinds
     * row 2 to drop its disabled look and row 5 to gain it.
     */
    public void setSelectedItem(int position, boolean is_disable) {
        int lastSelectedPos = selected_pos;
        selected_pos = position;
        this.is_disable = is_disable;
        if (lastSelectedPos != -1) {
            notifyItemChanged(lastSelectedPos);
        }
        notifyItemChanged(selected_pos);
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, @SuppressLint("RecyclerView") int position) {
        String model = categoryModels.get(position);

        holder.category_name.setText(model);

        // The listener keeps the position from bind time, so it depends on a rebind after the list
        // changes.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            setBackgroundColor(holder, position, hasFocus);
        });
        // Restyles a recycled view for its current focus. If the view is already focused, this
        // calls the focus callback again.
        setBackgroundColor(holder, position, holder.itemView.isFocused());

        holder.itemView.setOnClickListener(view -> {
            is_disable = true;
            setSelectedItem(position, true);
            clickListenerFunction.invoke(model, position, true, false);
        });

        holder.itemView.setOnLongClickListener(view -> {
            clickListenerFunction.invoke(model, position, false, true);
            return true;
        });
    }

    /**
     * Focus styling comes first. The selected-and-disabled style then replaces the background and
     * text colour, and the add-icon visibility is set last, based only on the position.
     */
    private void setBackgroundColor(CategoryHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            // Set before the disabled check below, so a focused row never gets the disabled look,
            // even when it is the selected one.
            is_disable = false;
            String model = categoryModels.get(position);
            clickListenerFunction.invoke(model, position, false, false);
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.category_name.setTextColor(Color.parseColor("#000000"));
            holder.image_add.setColorFilter(Color.parseColor("#000000"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.category_name.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.image_add.setColorFilter(context.getResources().getColor(R.color.text_color));
        }

        if (position == selected_pos && is_disable) {
            holder.category_name.setTextColor(context.getResources().getColor(R.color.color_yellow));
            holder.itemView.setBackgroundResource(R.drawable.round_disable_bg);
        }

        if (position == 0) {
            holder.image_add.setVisibility(View.VISIBLE);
        } else {
            holder.image_add.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        ImageView image_add;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.txt_category_name);
            image_add = itemView.findViewById(R.id.image_add);
        }
    }
}
