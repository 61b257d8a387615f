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

// Live categories to pick from when adding channels to a group (GroupDlgFragment)
public class MyGroupRecyclerAdapter extends RecyclerView.Adapter<MyGroupRecyclerAdapter.GroupHolder> {
    Context context;
    List<CategoryModel> categoryModels;
    Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction;

    public MyGroupRecyclerAdapter(Context context, List<CategoryModel> categoryModels, Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.categoryModels = categoryModels;
        this.clickListenerFunction = clickListenerFunction;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        CategoryModel model = categoryModels.get(position);
        holder.txt_category.setText(model.getName());
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickListenerFunction.invoke(model, position, false);
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
                holder.txt_category.setTextColor(Color.parseColor("#000000"));
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.txt_category.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        });
        holder.itemView.setOnClickListener(view -> clickListenerFunction.invoke(model, position, true));
    }

    @Override
    public int getItemCount() {
        return categoryModels == null ? 0 : categoryModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        TextView txt_category;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);
            txt_category = itemView.findViewById(R.id.txt_category);
        }
    }
}
