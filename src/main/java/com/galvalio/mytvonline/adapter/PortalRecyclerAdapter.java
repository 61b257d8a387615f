/*
 * Lists saved portals or playlists in a RecyclerView, with a fixed add row in front of them.
 * getItemViewType marks position 0 as the add row and every later position as a playlist row.
 * onBindViewHolder maps a playlist row at position p to channels.get(p - 1). Both row kinds report
 * clicks through one Function3: the add row passes a null model and a playlist row passes its
 * model, each with the adapter position and true. is_portal only changes the add row's label.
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
import com.galvalio.mytvonline.models.PlayListModel;
import com.galvalio.mytvonline.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class PortalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PlayListModel> channels;
    Context context;
    Function3<PlayListModel, Integer, Boolean, Unit> clickeListenerFunction;
    /**
     * Chooses between the add-portal and add-playlist label, and is fixed at construction.
     */
    private final boolean is_portal;
//..........class constructor.................
    public PortalRecyclerAdapter(List<PlayListModel> channels, Context context, boolean is_portal, Function3<PlayListModel, Integer, Boolean, Unit> clickeListenerFunction) {
        this.context = context;
        // The constructor stores a copy of the given list, while setData later keeps the caller's
        // list itself.
        this.channels = new ArrayList<>(channels);
        this.clickeListenerFunction = clickeListenerFunction;
        this.is_portal = is_portal;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //.......................set view...................
        if(viewType == 0){
            return new AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portal_item_add, parent, false));
        }
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portal_item, parent, false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = holder.getItemViewType();

        switch (viewType){
            case 0:
                //..............set add view............
                AddViewHolder addViewHolder = (AddViewHolder) holder;
                if(is_portal){
                    addViewHolder.txt_name.setText(context.getResources().getString(R.string.add_portal));
                }else{
                    addViewHolder.txt_name.setText(context.getResources().getString(R.string.add_playlist));
                }
                addViewHolder.itemView.setOnClickListener(v -> {
                    // The null model marks the add row for the callback, and position is 0 here.
                    clickeListenerFunction.invoke(null, position, true);
                });
                //.....................set data on focus change......................
                addViewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        addViewHolder.txt_name.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        addViewHolder.txt_name.setTextColor(context.getResources().getColor(R.color.text_color));

                    }
                });
                break;
            case 1:
                //.............set data..................
                PlaylistHolder playlistHolder = (PlaylistHolder) holder;
                // Positions are shifted by one because of the add row: position 1 shows
                // channels.get(0) and position 3 shows channels.get(2).
                playlistHolder.txt_name.setText(channels.get(position-1).getName());
                String url = channels.get(position-1).getDomain();
                playlistHolder.txt_url.setText(url);
                //...................set last connect............
                if(channels.get(position-1).isIs_last()){
                    playlistHolder.txt_connected.setVisibility(View.VISIBLE);
                }else{
                    playlistHolder.txt_connected.setVisibility(View.GONE);
                }
                //................set expire date...................
                playlistHolder.txt_expired.setText("Expire: "+channels.get(position-1).getExpire_date()+ Utils.getRemainingDays(channels.get(position-1).getExpire_date()));
                //.....................set click.........................
                playlistHolder.itemView.setOnClickListener(v -> {
                    // The callback gets the playlist model together with the adapter position,
                    // which is one higher than the model's list index.
                    clickeListenerFunction.invoke(channels.get(position-1), position, true);
                });
                //.....................set data on focus change......................
                playlistHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        playlistHolder.txt_name.setTextColor(context.getResources().getColor(R.color.black));
                        playlistHolder.txt_url.setTextColor(context.getResources().getColor(R.color.black));
                        playlistHolder.txt_expired.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        playlistHolder.txt_name.setTextColor(context.getResources().getColor(R.color.text_color));
                        playlistHolder.txt_url.setTextColor(context.getResources().getColor(R.color.text_color));
                        playlistHolder.txt_expired.setTextColor(context.getResources().getColor(R.color.text_color));

                    }
                });
                break;
        }
    }
    /**
     * Replaces the list reference without copying it and redraws all rows, including the add row.
     */
    public void setData(List<PlayListModel> playlist) {
        this.channels = playlist;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // Adds one row for the add entry: 3 playlists give 4 rows, an empty list gives only the
        // add row, and a null list gives no rows at all.
        return channels == null ? 0 : channels.size() + 1;
    }
    @Override
    public int getItemViewType(int position) {
        // These type values match the ones checked in onCreateViewHolder and switched on in
        // onBindViewHolder.
        int VIEW_TYPE_PLAY_LIST = 1;
        int VIEW_TYPE_ADD = 0;
        if (position == 0) {
            // The first row is the "Add" button
            return VIEW_TYPE_ADD;
        } else {
            // Other rows are playlists
            return VIEW_TYPE_PLAY_LIST;
        }
    }

    /**
     * Holds the add row's label and plus icon.
     */
    class AddViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_name;
        private ImageView image_plus;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_plus = itemView.findViewById(R.id.image_add);
        }
    }

    /**
     * Holds the name, URL, expiry and connected-marker texts for one saved playlist row.
     */
    class PlaylistHolder extends RecyclerView.ViewHolder {
        private TextView txt_name, txt_url, txt_expired,txt_connected;

        public PlaylistHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_url = itemView.findViewById(R.id.txt_url);
            txt_expired = itemView.findViewById(R.id.txt_expired);
            txt_connected = itemView.findViewById(R.id.txt_connected);
        }
    }

}
