/*
 * Binds a list of SideMenu entries to icon-and-label rows for a RecyclerView side menu and
 * forwards clicks to a Kotlin callback. The constructor supplies the list and the update flag, and
 * setMenu_list later swaps the list and redraws every row. onBindViewHolder fills each row from
 * menu_list by position. It shows the update badge only on the entry whose id is "update", and
 * only while an update is flagged. It also attaches focus and click listeners that read the same
 * list.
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
import com.galvalio.mytvonline.apps.SideMenu;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class MenuRecyclerAdapter extends RecyclerView.Adapter<MenuRecyclerAdapter.MenuHolder> {
    List<SideMenu> menu_list;
    Context context;
    /**
     * Called with the clicked entry, its adapter position and true.
     */
    Function3<SideMenu, Integer, Boolean, Unit> clickFunctionListener;
    /**
     * When false, the update badge is hidden on every row whatever the entry ids are.
     */
    boolean is_update_available;
    int update_pos;
    public MenuRecyclerAdapter(Context context, List<SideMenu> menulist, boolean is_update_available, int update_pos, Function3<SideMenu, Integer, Boolean, Unit> clickListener){
        this.context = context;
        this.menu_list = menulist;
        clickFunctionListener = clickListener;
        this.is_update_available = is_update_available;
        this.update_pos = update_pos;
    }
    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates item_menu without attaching it to the parent, because RecyclerView attaches the
        // row itself.
        return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        holder.image_menu.setImageResource(menu_list.get(position).getImage());
        //..........Set Name...................
        holder.txt_menu.setText(menu_list.get(position).getName());
        //......................set space view......................
        if(position == 2){
            holder.space_view1.setVisibility(View.GONE);
            holder.space_view2.setVisibility(View.GONE);
            holder.line_view.setVisibility(View.GONE);
        }else if(position==3){
            holder.space_view1.setVisibility(View.GONE);
            holder.line_view.setVisibility(View.GONE);
            holder.space_view2.setVisibility(View.GONE);
        }else{
            holder.space_view1.setVisibility(View.GONE);
            holder.space_view2.setVisibility(View.GONE);
            holder.line_view.setVisibility(View.GONE);
        }
        //.........................Set Update Available...................
        if(is_update_available){
            // Matching ignores case, so an id of "Update" or "UPDATE" also shows the badge. getId
            // must not return null here, or equalsIgnoreCase throws.
            if(menu_list.get(position).getId().equalsIgnoreCase("update")){
                holder.txt_update.setVisibility(View.VISIBLE);
            }else{
                holder.txt_update.setVisibility(View.GONE);
            }
        }else{
            holder.txt_update.setVisibility(View.GONE);
        }
        //..........Set Focus Change..................
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
                holder.txt_menu.setTextColor(Color.parseColor("#000000"));
                holder.image_menu.setColorFilter(Color.parseColor("#000000"));
            }else{
                // #00FFFFFF has zero alpha, so the row background becomes fully transparent.
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.txt_menu.setTextColor(Color.parseColor("#ffffff"));
                holder.image_menu.setColorFilter(Color.parseColor("#ffffff"));
            }
        });
        //..........Set Click.................
        holder.itemView.setOnClickListener(v -> {
            // position is the value captured at bind time, and it is passed together with the
            // entry at that index.
            clickFunctionListener.invoke(menu_list.get(position),position,true);
        });
    }

    @Override
    public int getItemCount() {
        return menu_list.size();
    }
    /**
     * Replaces the list reference without copying it and redraws all rows.
     */
    public void setMenu_list(List<SideMenu> menu_list) {
        this.menu_list = menu_list;
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the item id.
        return position;
    }

    /**
     * Looks up the row's child views once per inflated item, so binding does not repeat
     * findViewById.
     */
    public class MenuHolder extends RecyclerView.ViewHolder{
        ImageView image_menu;
        TextView txt_menu;
        ImageView txt_update;
        ConstraintLayout menu_lay;
        View space_view1,space_view2,line_view;
        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            image_menu=itemView.findViewById(R.id.image_menu);
            txt_menu=itemView.findViewById(R.id.txt_menu);
            txt_update=itemView.findViewById(R.id.txt_update);
            menu_lay=itemView.findViewById(R.id.menu_lay);
            space_view1 = itemView.findViewById(R.id.space_view1);
            space_view2 = itemView.findViewById(R.id.space_view2);
            line_view = itemView.findViewById(R.id.line_view);
        }
    }
}
