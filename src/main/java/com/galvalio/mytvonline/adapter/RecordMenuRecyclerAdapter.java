/*
 * Shows a list of text menu entries and reports focus and click on each row to one callback, which
 * gets the entry text, its index and a flag that is false for focus gain and true for a click. A
 * focused row gets a white rounded background and black text, while the row at selected_pos keeps
 * yellow text whatever its focus. setSelected moves that mark and rebinds the old and new rows.
 * setFocusDisable marks one row for another background until any row gains focus, which clears the
 * mark. setMenuList swaps the list and the selection and rebinds everything.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class RecordMenuRecyclerAdapter extends RecyclerView.Adapter<RecordMenuRecyclerAdapter.MenuHolder>{
    Context context;
    /**
     * Starts at 0, so the first entry is drawn as selected before any click.
     */
    int selected_pos = 0;
    List<String> menu_list;
    /**
     * is_disable and disabled_pos only take effect together; a row gets the alternate background
     * only when both match it.
     */
    boolean is_disable = false;
    int disabled_pos = -1;
    Function3<String, Integer, Boolean, Unit> clickFunctionListener;

    public RecordMenuRecyclerAdapter(Context context, List<String> menu_list, Function3<String, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.menu_list = menu_list;
        this.clickFunctionListener = clickFunctionListener;
    }

    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_menu, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, @SuppressLint("RecyclerView") int position) {
        // The icon is hidden on every bind, so this list always shows text only.
        holder.image_menu.setVisibility(View.GONE);
        holder.txt_menu.setText(menu_list.get(position));
        // The listener captures this bind's position, and each rebind after notifyItemChanged
        // replaces it.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> setBackgroundColor(holder, position, hasFocus));
        // Colours are applied at bind time because a recycled or rebound view may already have
        // focus. For a focused row this also fires the focus callback and clears the disabled
        // mark.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
        holder.itemView.setOnClickListener(v -> {
            // The callback runs first, then setSelected rebinds the old and new selected rows.
            clickFunctionListener.invoke(menu_list.get(position), position, true);
            setSelected(position);
        });
    }

    /**
     * Applies the focus look first, and then the overrides: yellow text for the selected row and
     * the rounded date background for a marked row. For example, row 2 focused while selected_pos
     * is 2 gets a white background with yellow text.
     */
    private void setBackgroundColor(MenuHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus on any row clears the disabled mark for all rows, so the check below
            // can only hit unfocused rows.
            is_disable = false;
            disabled_pos = -1;
            clickFunctionListener.invoke(menu_list.get(position), position, false);
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.txt_menu.setTextColor(Color.parseColor("#000000"));
        } else {
            // Alpha 00 makes unfocused rows fully transparent.
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_menu.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        if (position == selected_pos)
            holder.txt_menu.setTextColor(context.getResources().getColor(R.color.yellow));
        if (position == disabled_pos && is_disable) {
            holder.itemView.setBackgroundResource(R.drawable.round_date_bg);
        }
    }

    /**
     * For example, with selected_pos 0, setSelected(3) rebinds rows 0 and 3. An old value of -1
     * means no previous row to redraw.
     */
    public void setSelected(int position) {
        int old_pos = selected_pos;
        selected_pos = position;
        if (old_pos != -1)
            notifyItemChanged(old_pos);
        notifyItemChanged(selected_pos);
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

    /**
     * The list is used as given and must not be null, because getItemCount calls size on it.
     */
    public void setMenuList(List<String> menu_list, int selected_pos) {
        this.menu_list = menu_list;
        this.selected_pos = selected_pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return menu_list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }

    public class MenuHolder extends RecyclerView.ViewHolder{
        ImageView image_menu;
        TextView txt_menu;
        ConstraintLayout menu_lay;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            image_menu = itemView.findViewById(R.id.image_menu);
            txt_menu = itemView.findViewById(R.id.txt_menu);
            menu_lay = itemView.findViewById(R.id.menu_lay);
        }
    }
}
