/*
 * Shows live channels as checkable rows with a logo and a name, and keeps a boolean array at the
 * same indexes for their checked state. A click flips that entry, rebinds the row and reports the
 * channel, its position and the new state. Binding and focus changes restyle each row.
 * setChannelData swaps in a copied channel list together with a new checks array, and the array
 * must be at least as long as the list or binding will index past its end.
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
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class AddChannelRecyclerAdapter extends RecyclerView.Adapter<AddChannelRecyclerAdapter.ChannelHolder> {

    boolean is_disable = false;
    int disabled_pos = -1,
            selected_pos = -1;
    private List<LiveChannelWithEpgModel> channelModels;
    private Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction;
    Context context;
    /**
     * Shared by reference with the caller, so a toggle here also changes the caller's array.
     */
    boolean[] checks;

    public AddChannelRecyclerAdapter(Context context, List<LiveChannelWithEpgModel> channelModels, boolean[] checks, Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.channelModels = channelModels;
        this.clickListenerFunction = clickListenerFunction;
        this.checks = checks;
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_channel, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, @SuppressLint("RecyclerView") int position) {
        LiveChannelWithEpgModel channelModel = channelModels.get(position);
        EPGChannel epgChannel = channelModel.getLiveTVModel();
        holder.image_round.setVisibility(View.VISIBLE);
        // The check icon is hidden when the entry is true and shown when it is false. The round
        // icon is always shown.
        if (checks[position]) {
            holder.image_check.setVisibility(View.GONE);
        } else {
            holder.image_check.setVisibility(View.VISIBLE);
        }
        // A null or empty icon URL loads the bundled no-logo image, and that image is also the
        // placeholder and the error image for remote loads.
        if (epgChannel.getStream_icon()!=null && !epgChannel.getStream_icon().isEmpty()) {
            Picasso.get().load(epgChannel.getStream_icon()).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
        } else {
            Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
        }

        holder.channel_name.setText(epgChannel.getName());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            setBackground(holder, position, hasFocus);
        });
        setBackground(holder, position, holder.itemView.isFocused());

        // The toggle runs before the callback, so the callback gets the new state. A row that was
        // false reports true.
        holder.itemView.setOnClickListener(view -> {
            toggleChecked(position);
            clickListenerFunction.invoke(channelModel, position, checks[position]);
        });
    }

    /**
     * Does not call the click callback, so callers that use it directly must handle the state
     * change themselves.
     */
    public void toggleChecked(int position) {
        checks[position] = !checks[position];
        notifyItemChanged(position);
    }

    /**
     * A focus event can reach a holder whose bound position is no longer in the list, and this
     * check stops the styling in that case.
     */
    private void setBackground(ChannelHolder holder, int position, boolean hasFocus) {
        if (position >= getItemCount())
            return;
        if (hasFocus) {
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.channel_name.setTextColor(Color.parseColor("#000000"));
            holder.image_check.setColorFilter(context.getResources().getColor(R.color.black));
            holder.image_round.setColorFilter(context.getResources().getColor(R.color.black));
            // Focused rows set the name view as selected and unfocused rows clear it.
            holder.channel_name.setSelected(true);

        } else {
            holder.itemView.setBackgroundResource(R.color.trans_parent);
            holder.channel_name.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.image_check.setColorFilter(context.getResources().getColor(R.color.text_color));
            holder.image_round.setColorFilter(context.getResources().getColor(R.color.text_color));
            holder.channel_name.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data is set.
        return channelModels == null ? 0 : channelModels.size();
    }

    /**
     * The list is copied, so later changes to the caller's list are not seen here, but the checks
     * array is kept as given. The whole list is redrawn.
     */
    public void setChannelData(List<LiveChannelWithEpgModel> channelModels, boolean[] checks) {
        selected_pos = -1;
        this.channelModels = new ArrayList<>(channelModels);
        this.checks = checks;
        notifyDataSetChanged();
    }

    /**
     * Records the position and flag, then rebinds only that row.
     */
    public void setFocusDisable(int position, boolean is_disable) {
        this.disabled_pos = position;
        this.is_disable = is_disable;
        notifyItemChanged(position);
    }

    public void setSelectedItem(int position) {
        this.selected_pos = position;
        notifyItemChanged(selected_pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ChannelHolder extends RecyclerView.ViewHolder {
        ImageView channel_image, image_check, image_round;
        TextView channel_name, channel_num;

        public ChannelHolder(@NonNull View itemView) {
            super(itemView);
            channel_name = itemView.findViewById(R.id.channel_name);
            channel_image = itemView.findViewById(R.id.channel_image);
            image_check = itemView.findViewById(R.id.image_check);
            image_round = itemView.findViewById(R.id.image_round);
            channel_num = itemView.findViewById(R.id.txt_num);
        }
    }
}
