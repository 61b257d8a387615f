/*
 * Builds a menu-style list around a channel history: position 0 is a TV-channels entry, position 1
 * a history entry, positions 2 to size+1 show the channels in the list, and the last position
 * (size+2) is a clear entry. For example, with 4 channels getItemCount returns 7, positions 2 to 5
 * read list indices 0 to 3, and position 6 is clear. Every row reports to the Kotlin callback with
 * its adapter position and a flag: false when it gains focus, true when it is clicked. setFocus
 * switches whether every row can take focus and clicks, and rebinds all rows so the change shows.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ChannelHistoryRecyclerAdapter extends RecyclerView.Adapter<ChannelHistoryRecyclerAdapter.ChannelHistoryHolder> {

    Context context;
    List<LiveChannelWithEpgModel> channelWithEpgModelList;
    /**
     * Applied to every row as both focusable and clickable; it starts false, so no row can be
     * focused or clicked until setFocus(true) is called.
     */
    boolean is_focus=false;
    /**
     * Receives the adapter position, not a list index, so the caller must subtract 2 for channel
     * rows; the Boolean is true for a click and false for a focus gain.
     */
    Function2<Integer,Boolean,Unit> clickListenerFunction;
    SharedPreferenceHelper sharedPreferenceHelper;

    public ChannelHistoryRecyclerAdapter(Context context, List<LiveChannelWithEpgModel> channelWithEpgModelList, Function2<Integer,Boolean,Unit> clickListenerFunction) {
        this.context = context;
        this.channelWithEpgModelList = channelWithEpgModelList;
        this.clickListenerFunction = clickListenerFunction;
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
    }

    @NonNull
    @Override
    public ChannelHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHistoryHolder holder, int position) {
        // Positions 0 and 1 are tested before size+2, so with an empty list the clear entry lands
        // at position 2 and no list index is ever read.
        if(position==0){
            holder.txt_name.setText(R.string.tv_channels);
            holder.channel_image.setImageResource(R.drawable.live_channel_icon);
            // Holders are recycled and channel rows enlarge the image to 1.4 by 1.3, so each fixed
            // entry must reset the image scale to 1.0.
            holder.channel_image.setScaleX((float) 1.0);
            holder.channel_image.setScaleY((float)1.0);
        }
        else if(position==1){
            holder.txt_name.setText(R.string.history);
            holder.channel_image.setImageResource(R.drawable.history_icon);
            holder.channel_image.setScaleX((float) 1.0);
            holder.channel_image.setScaleY((float)1.0);
        }
        else if(position== (channelWithEpgModelList.size()+2)){
            holder.txt_name.setText(R.string.clear);
            holder.channel_image.setImageResource(R.drawable.clear_icon);
            holder.channel_image.setScaleX((float) 1.0);
            holder.channel_image.setScaleY((float)1.0);
        }
        else {
            // Subtracts the two leading fixed entries to get the list index, so position 2 reads
            // element 0.
            EPGChannel model = channelWithEpgModelList.get(position - 2).getLiveTVModel();
            holder.txt_name.setText(model.getName());
            holder.channel_image.setScaleX((float) 1.4);
            holder.channel_image.setScaleY((float)1.3);
            if (model.getStream_icon() != null && !model.getStream_icon().isEmpty()) {
                if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                    String stream_url = "";
                    if (!model.getStream_icon().startsWith("http")) {
                        stream_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + model.getStream_icon();
                    } else {
                        stream_url = model.getStream_icon();
                    }
                    Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
                } else {
                    Picasso.get().load(model.getStream_icon()).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
                }
            } else {
                // Without an icon the generic no-logo drawable is shown.
                Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
            }
        }
        holder.itemView.setFocusable(is_focus);
        holder.itemView.setClickable(is_focus);
        // The listener captures the position at bind time; a focused row is shown at full size and
        // an unfocused row shrinks to 0.92.
        holder.itemView.setOnFocusChangeListener((v, hasFocus)->{
            if(hasFocus){
                clickListenerFunction.invoke(position,false);
                holder.itemView.setScaleX((float) 1.0);
                holder.itemView.setScaleY((float)1.0);
            }
            else {
                holder.itemView.setScaleX((float) 0.92);
                holder.itemView.setScaleY((float)0.92);
            }
        });
        holder.itemView.setOnClickListener((v)->{
            clickListenerFunction.invoke(position,true);
        });
    }

    /**
     * notifyDataSetChanged rebinds every visible row so the new focusable and clickable values
     * reach holders that are already on screen.
     */
    public void setFocus(boolean is_focus){
        this.is_focus = is_focus;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds three for the two leading entries and the trailing clear entry.
        return channelWithEpgModelList.size() + 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ChannelHistoryHolder extends RecyclerView.ViewHolder{

        ImageView channel_image;
        TextView txt_name;

        public ChannelHistoryHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            channel_image = itemView.findViewById(R.id.channel_image);
        }
    }
}
