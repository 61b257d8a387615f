/*
 * Lists CategoryModel names with a check mark on the chosen row, and reports both focus and clicks
 * through one callback whose boolean tells them apart. Gaining focus sends false and darkens the
 * row; a click moves the check to that row and then sends true. The chosen row is tracked in
 * new_pos, which starts at 0, so the first row is checked until something is clicked.
 */
package com.galvalio.mytvonline.adapter;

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
import com.galvalio.mytvonline.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ManualCategoryRecyclerAdapter extends RecyclerView.Adapter<ManualCategoryRecyclerAdapter.ManualCategoryHolder> {
    /**
     * new_pos is the checked row and old_pos is the one checked before it; old_pos stays -1 until
     * the first click.
     */
    int old_pos = -1, new_pos = 0;
    Context context;
    List<CategoryModel> categoryModels;
    Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction;

    public ManualCategoryRecyclerAdapter(Context context, List<CategoryModel> modelList,
                                         Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction) {

        this.context = context;
        this.categoryModels = modelList;
        this.clickListenerFunction = clickListenerFunction;
    }

    @NonNull
    @Override
    public ManualCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ManualCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manual_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ManualCategoryHolder holder, int position) {

        CategoryModel model = categoryModels.get(position);
        holder.category_name.setText(model.getName());


        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // A focus change reports the model with false, so the receiver can react to
                // navigation without a click.
                clickListenerFunction.invoke(model, position, false);
                holder.itemView.setBackgroundColor(Color.parseColor("#2e2f2f"));
            } else {
                // An eight-digit hex colour with alpha 00 is fully transparent, which clears the
                // focus highlight.
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));

            }
        });
        holder.itemView.setOnClickListener(view -> {
            // The mark moves first, e.g. from 0 to 4, and both rows are rebound; only then is the
            // click reported with true.
            old_pos = new_pos;
            new_pos = position;
            notifyItemChanged(old_pos);
            notifyItemChanged(new_pos);
            clickListenerFunction.invoke(model, position, true);

        });
        // Set on every bind because a recycled holder may still carry the check from another row.
        if (new_pos == position) {
            holder.image_check.setVisibility(View.VISIBLE);
        } else {
            holder.image_check.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    @Override
    public long getItemId(int id) {
        // The id equals the adapter position.
        return (long) id;
    }

    public class ManualCategoryHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        ImageView image_check;

        public ManualCategoryHolder(@NonNull View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.txt_category_name);
            image_check = itemView.findViewById(R.id.image_check);
        }
    }
}
