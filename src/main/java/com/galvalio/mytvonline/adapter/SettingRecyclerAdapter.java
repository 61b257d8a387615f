/*
 * Shows settings entries, each with an icon, a title and an optional subtitle, and reports them to
 * one callback with the entry, its index, and false for focus gain or true for a click. A focused
 * row gets a white rounded background with black title and icon, and an unfocused row goes
 * transparent with the text_color tint. Nothing is kept as selected here, so a row's look depends
 * only on focus. setSettingData swaps the whole list and rebinds every row.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.SettingMenu;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.SettingHolder>{
    Context context;
    List<SettingMenu> menu_list;
    Function3<SettingMenu, Integer, Boolean, Unit> clickFunctionListener;

    public SettingRecyclerAdapter(Context context, List<SettingMenu> menu_list, Function3<SettingMenu, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.menu_list = menu_list;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false);
        return new SettingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolder holder, int position) {
        holder.image_menu.setImageResource(menu_list.get(position).getImage());
        holder.txt_menu.setText(menu_list.get(position).getName());
        // The subtitle must not be null, since isEmpty is called on it. An empty subtitle hides
        // the view. Both branches set the visibility because recycled holders keep the state of
        // their last bind.
        if (menu_list.get(position).getSub_name().isEmpty()) holder.txt_sub.setVisibility(View.GONE);
        else {
            holder.txt_sub.setVisibility(View.VISIBLE);
            holder.txt_sub.setText(menu_list.get(position).getSub_name());
        }
        // The spacers and divider in item_setting are hidden for every row of this list.
        holder.space_view2.setVisibility(View.GONE);
        holder.space_view1.setVisibility(View.GONE);
        holder.line_view.setVisibility(View.GONE);
        // Unlike the season lists, colours are set only when focus changes, not at bind time, so a
        // rebound row keeps whatever colours its view already had.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(menu_list.get(position), position,  false);
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
                holder.txt_menu.setTextColor(Color.parseColor("#000000"));
                // The icon is tinted to match the title, so it stays visible on the white focus
                // background.
                holder.image_menu.setColorFilter(Color.parseColor("#000000"));

            }
            else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.txt_menu.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.image_menu.setColorFilter(context.getResources().getColor(R.color.text_color));
            }
        });
        // The entry is read from menu_list when the click happens, so the current list is used for
        // the captured position.
        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(menu_list.get(position), position,  true));
    }

    @Override
    public int getItemCount() {
        // There is no null guard, so a null list passed to the constructor or to setSettingData
        // throws here.
        return menu_list.size();
    }

    public void setSettingData(List<SettingMenu> menu_list) {
        this.menu_list = menu_list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes if the list is reordered.
        return position;
    }

    public class SettingHolder extends RecyclerView.ViewHolder {
        ImageView image_menu;
        TextView txt_menu;
        View space_view1, space_view2, line_view;
        ConstraintLayout menu_lay;
        TextView txt_sub;
        public SettingHolder(@NonNull View itemView) {
            super(itemView);
            image_menu = itemView.findViewById(R.id.image_menu);
            txt_menu = itemView.findViewById(R.id.txt_menu);
            menu_lay = itemView.findViewById(R.id.menu_lay);
            space_view1 = itemView.findViewById(R.id.space_view1);
            space_view2 = itemView.findViewById(R.id.space_view2);
            line_view = itemView.findViewById(R.id.line_view);
            txt_sub = itemView.findViewById(R.id.txt_sub);
        }
    }
}
