/*
 * Shows category names with an on or off icon taken from a parallel boolean array, and flips an
 * entry when its row is clicked. The constructor keeps the caller's array itself, so each toggle
 * also writes into the caller's checks. The two-argument callback then receives the position and
 * its new state. A focused row gets black text on a blue rounded background, and an unfocused row
 * gets grey text on a grey one.
 */
package com.galvalio.mytvonline.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class HideCategoryRecyclerAdapter extends RecyclerView.Adapter<HideCategoryRecyclerAdapter.CategoryViewHolder> {

    String[] category_data;
    /**
     * Indexed by the same position as category_data, so it needs at least as many entries as there
     * are names.
     */
    boolean[] checks;
    Function2<Integer, Boolean, Unit> clickFunctionListener;

    public HideCategoryRecyclerAdapter(String[] category_data, boolean[] checks, Function2<Integer, Boolean, Unit> listener) {
        this.category_data = category_data;
        clickFunctionListener = listener;
        this.checks = checks;

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hide_category, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {

        holder.txt_category.setText(category_data[position]);
        // The icon is recomputed from checks on every bind, which is why toggleChecked only has to
        // rebind the row.
        if (checks[position]) {
            holder.image_check.setImageResource(R.drawable.icon_on);
        }else {
            holder.image_check.setImageResource(R.drawable.icon_off);
        }


        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.txt_category.setTextColor(Color.parseColor("#000000"));
                    holder.itemView.setBackgroundResource(R.drawable.round_blue_bg_25);
                } else {
                    holder.txt_category.setTextColor(Color.parseColor("#999999"));
                    holder.itemView.setBackgroundResource(R.drawable.round_gray_20);
                }

            }
        });

        holder.itemView.setOnClickListener(view -> {

            // Toggling runs before the callback so the listener sees the new value: a row that was
            // false reports (position, true).
            toggleChecked(position);
            clickFunctionListener.invoke(position, checks[position]);
        });
    }

    public void toggleChecked(int position) {
        // Flips the stored flag and rebinds that single row so its icon follows.
        checks[position] = !checks[position];
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {

        // The row count comes from the names array alone.
        return category_data.length;
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView txt_category;
        ImageView image_check;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_category = itemView.findViewById(R.id.txt_category);
            image_check = itemView.findViewById(R.id.image_check);

        }
    }
}
