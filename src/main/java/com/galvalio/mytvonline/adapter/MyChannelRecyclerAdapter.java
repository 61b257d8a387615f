/*
 * Shows a numbered list of channel names in a RecyclerView and resolves each name to an EPGChannel
 * for its logo and display name. onBindViewHolder loads the logo with Picasso. It then passes
 * styling to setBackground, once for the current focus state and again on every later focus
 * change. setBackground reports a focused row to the callback with false as the third argument,
 * while a click reports it with true, so one Function3 serves both focus and selection.
 * setChannelData either replaces the list with a copy or appends to it, then redraws every row,
 * and is_parent decides whether the delete icon appears on focus.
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
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.models.EPGChannel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class MyChannelRecyclerAdapter extends RecyclerView.Adapter<MyChannelRecyclerAdapter.ChannelHolder> {
    private List<String> channelNames;
     Context context;
    /**
     * Index of the chosen row, with -1 meaning none. A replace through setChannelData resets it,
     * and setSelectedItem sets it.
     */
    int selected_pos = -1;
    /**
     * Receives the channel name, its adapter position, and true for a click or false for a focus
     * gain.
     */
    private Function3<String, Integer, Boolean, Unit> clickListenerFunction;
    /**
     * When true, the delete icon stays hidden even on the focused row.
     */
    boolean is_parent;
//................class constructor..............
    public MyChannelRecyclerAdapter(Context context, List<String> channels, boolean is_parent, Function3<String, Integer, Boolean, Unit> clickFunc) {
        this.context = context;
        channelNames = channels;
        this.is_parent = is_parent;
        this.clickListenerFunction = clickFunc;
    }
    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //.................set view..................
        return new MyChannelRecyclerAdapter.ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_channel, parent, false));
    }
    @Override
    public void onBindViewHolder(MyChannelRecyclerAdapter.ChannelHolder holder, final int position) {
        //...........set data............
        String channelName = channelNames.get(position);

        // Each bind looks the name up again. The result is dereferenced directly, so the lookup
        // must return a channel for every name in the list.
        EPGChannel epgChannel = GetRealmModels.getChannelNyName(context, channelName);
        // A null or empty icon URL skips the network load and shows no_tv_logo directly. A failed
        // load also falls back to no_tv_logo.
        if (epgChannel.getStream_icon() != null && !epgChannel.getStream_icon().isEmpty()) {
            //..............set image.................
            Picasso.get()
                    .load(epgChannel.getStream_icon())
                    .error(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo)
                    .into(holder.channel_image);
        } else {
            //.............set default......................
            Picasso.get()
                    .load(R.drawable.no_tv_logo)
                    .error(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo)
                    .into(holder.channel_image);
        }
        //..........Set Name..............
        holder.channel_name.setText(epgChannel.getName());

        //.................on focus change...............
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            setBackground(holder, position,hasFocus);
        });
//...........check position whether focus or not...............
        setBackground(holder,position,holder.itemView.isFocused());
//........................set click.............................
        holder.itemView.setOnClickListener(v -> {
            // channelName and position are captured at bind time, so the callback gets the values
            // from the row's last bind.
            clickListenerFunction.invoke(channelName,position,true);
        });
    }

    /**
     * Styles one row as focused or unfocused. When focused, it notifies the callback before
     * restyling.
     */
    private void setBackground(@NonNull ChannelHolder holder, final int position, boolean hasFocus) {
        // Skips a captured position that no longer exists in channelNames, as when a focus event
        // fires after the list was replaced with a shorter one.
        if(position>=getItemCount()){
            return;
        }
        //............ get channel name..................
        String selected_channelname = channelNames.get(position);
        //................set channel number (position of item)...................
        holder.channel_num.setVisibility(View.VISIBLE);
        // Numbers are one-based: position 0 shows 1 and position 4 shows 5.
        holder.channel_num.setText(String.valueOf(position+1));
        //......................if has focus....................
        if(hasFocus){
            //.................set focus.......................
            clickListenerFunction.invoke(selected_channelname,position,false);
            // Focused rows use the white rounded background, black text, and black tint on all
            // three icons.
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            //..........set name, num color..........................
            holder.channel_name.setTextColor(Color.parseColor("#000000"));
            holder.channel_num.setTextColor(Color.parseColor("#000000"));
            //............image filter.......................
            holder.image_round.setColorFilter(Color.parseColor("#000000"));
            holder.image_check.setColorFilter(Color.parseColor("#000000"));
            holder.image_delete.setColorFilter(Color.parseColor("#000000"));
            //..............
            holder.channel_name.setSelected(true);
            //...........if not parent show delete icon................
            if(!is_parent){
                holder.image_delete.setVisibility(View.VISIBLE);
            }

        }else{
            //..............clear focus.......................
            holder.itemView.setBackgroundResource(R.color.trans_parent);
            //............set default text color.................
            holder.channel_name.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.channel_num.setTextColor(context.getResources().getColor(R.color.text_color));
            //............set image filter.......................
            holder.image_round.setColorFilter(context.getResources().getColor(R.color.text_color));
            holder.image_check.setColorFilter(context.getResources().getColor(R.color.text_color));
            holder.image_delete.setColorFilter(context.getResources().getColor(R.color.text_color));
            //..............
            holder.channel_name.setTextColor(context.getResources().getColor(R.color.text_color));
            // The delete icon is hidden on every unfocused row, whatever is_parent is.
            holder.image_delete.setVisibility(View.GONE);
            holder.channel_name.setSelected(false);
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return channelNames == null ? 0 : channelNames.size();
    }
    //......................set channel name list.......................
    public void setChannelData(List<String> newChannels, boolean check_fav) {
        // A replace clears the selection, while an append keeps it because existing indices do not
        // move.
        if(!check_fav){
            selected_pos = -1;
        }
        setChannels(newChannels, check_fav);
    }

    private void setChannels(List<String> newChannels, boolean check_fav) {
        if (check_fav) {
            // Appends a copy of the new names to the current list in place, so that list must be
            // mutable. A replace builds a fresh ArrayList and leaves the caller's list as it is.
            List<String> list = new ArrayList<>(newChannels);
            channelNames.addAll(list);
        } else {
            channelNames = new ArrayList<>(newChannels);
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the selection and rebinds just that row through notifyItemChanged.
     */
    public void setSelectedItem(int position) {
        this.selected_pos = position;
        notifyItemChanged(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's number, name, logo and three tinted icons, looked up once per inflated view.
     */
    public class ChannelHolder extends RecyclerView.ViewHolder {
        TextView channel_num, channel_name;
        ImageView channel_image, image_delete, image_round, image_check;
        public ChannelHolder(@NonNull View itemView) {
            super(itemView);
            channel_num = itemView.findViewById(R.id.txt_num);
            channel_name = itemView.findViewById(R.id.channel_name);
            channel_image = itemView.findViewById(R.id.channel_image);
            image_delete = itemView.findViewById(R.id.image_delete);
            image_round = itemView.findViewById(R.id.image_round);
            image_check = itemView.findViewById(R.id.image_check);
        }
    }
}
