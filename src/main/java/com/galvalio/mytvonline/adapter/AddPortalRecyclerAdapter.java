/*
 * Shows a fixed array of portal labels as focusable rows. Focus switches between the raised and
 * normal background and between black and grey text, and a click passes the row's position to the
 * callback.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AddPortalRecyclerAdapter extends RecyclerView.Adapter<AddPortalRecyclerAdapter.AddPortalRecycleHolder> {

    Context context;
    /**
     * The array length sets the item count, and the array is read directly on each bind.
     */
    String[] add_portals;
    Function1<Integer, Unit> clickListenerFunction;


    public AddPortalRecyclerAdapter(String[] add_portals, Context context, Function1<Integer, Unit> clickListener) {
        this.context = context;
        this.add_portals = add_portals;
        this.clickListenerFunction = clickListener;
    }


    @NonNull
    @Override
    public AddPortalRecycleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddPortalRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portal_item_add_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddPortalRecycleHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.txt_name.setText(add_portals[position]);

        // The focus listener is attached here, but binding does not apply the unfocused style
        // itself, so a row that is focused at bind time keeps whatever style its view had before.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                holder.itemView.setBackgroundResource(R.drawable.portal_bg_up);
                holder.txt_name.setTextColor(Color.parseColor("#000000"));
            } else {
                holder.itemView.setBackgroundResource(R.drawable.portal_bg);
                holder.txt_name.setTextColor(Color.parseColor("#999999"));
            }
        });

        // Only the bind-time position is passed. The caller maps it back to its own array.
        holder.itemView.setOnClickListener(view -> clickListenerFunction.invoke(position));
    }

    @Override
    public int getItemCount() {
        return add_portals.length;
    }

    class AddPortalRecycleHolder extends RecyclerView.ViewHolder {
        private TextView txt_name;

        public AddPortalRecycleHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }


}
