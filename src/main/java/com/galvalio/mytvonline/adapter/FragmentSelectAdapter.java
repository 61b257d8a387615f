/*
 * Shows each SideMenu entry's name as a row of item_select and passes a clicked row to the
 * supplied three-argument callback as its entry, its position and true. Text colour follows focus:
 * black while focused and text_color otherwise. The row whose position equals selected_pos asks
 * for focus when it is bound.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.SideMenu;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class FragmentSelectAdapter extends RecyclerView.Adapter<FragmentSelectAdapter.CategoryListViewHolder>{
    Context context;
    private List<SideMenu> datas;
    private int selected_pos=0;
    /**
     * Called on click with the clicked SideMenu, its position and the flag true; its Unit result
     * is ignored.
     */
    Function3<SideMenu, Integer, Boolean, Unit> clickeListenerFunction;

    public FragmentSelectAdapter(Context context, List<SideMenu> data, Function3<SideMenu,Integer,Boolean,Unit> clickeListenerFunction){
        this.context = context;
        datas = data;
        this.clickeListenerFunction = clickeListenerFunction;
    }
    @NonNull
    @Override
    public CategoryListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryListViewHolder holder, int position) {
        holder.txt_name.setText(datas.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, so the entry reported is
                // datas.get(position) as of this bind.
                clickeListenerFunction.invoke(datas.get(position),position,true);
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.txt_name.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    holder.txt_name.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        });
        // selected_pos holds 0 here, so binding row 0 moves focus onto it, while other rows leave
        // focus where it is.
        if(selected_pos==position){
            holder.itemView.requestFocus();
        }

    }

    @Override
    public int getItemCount() {
        // datas must be non-null; an empty list yields zero rows.
        return datas.size();
    }

    @Override
    public long getItemId(int id) {
        // The id is the adapter position itself, e.g. row 3 gets id 3.
        return (long) id;
    }
    class CategoryListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout main_lay;
        private TextView txt_name;
        public CategoryListViewHolder(View itemView) {
            super(itemView);
            main_lay =itemView.findViewById(R.id.main_lay);
            txt_name =itemView.findViewById(R.id.txt_name);
        }
    }
}
