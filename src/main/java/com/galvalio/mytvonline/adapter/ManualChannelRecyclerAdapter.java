/*
 * Binds live channels with their logo, number, name and currently airing programme, keeps a check
 * mark on the chosen row, and reports focus with false and clicks with true through one callback.
 * The constructor attaches an endless-scroll listener to the given grid view, which forwards each
 * page request to the OnLoadMoreListener set through setOnLoadMoreListener. Pages arrive through
 * setChannelData: it drops null entries via setLoaded, then appends or replaces the list in
 * setChannels, and finally announces the inserted range. new_pos tracks the checked row and starts
 * at 0. setFocusDisable records a position and flag and then rebinds that row.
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
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.EndlessRecyclerOnScrollListener;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ManualChannelRecyclerAdapter extends RecyclerView.Adapter<ManualChannelRecyclerAdapter.ManualChannelHolder> {

    boolean is_disable = false;
    /**
     * disabled_pos and is_disable hold the last values passed to setFocusDisable.
     */
    int disabled_pos = -1;
    /**
     * new_pos is the checked row and old_pos the previously checked one; old_pos is -1 before the
     * first click.
     */
    int old_pos = -1, new_pos = 0;
    Context context;
    private List<LiveChannelWithEpgModel> channelWithEpgModelList;
    private Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction;

    public ManualChannelRecyclerAdapter(Context context, List<LiveChannelWithEpgModel> liveChannelWithEpgModelList, LiveVerticalGridView recyclerView,
                                        Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction) {

        this.context = context;
        this.channelWithEpgModelList = liveChannelWithEpgModelList;
        this.clickListenerFunction = clickListenerFunction;
        // Called from the constructor, so the scroll listener exists as soon as the adapter does.
        lastItemViewDetector(recyclerView);

    }

    @NonNull
    @Override
    public ManualChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ManualChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manual_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ManualChannelHolder holder, int position) {

        LiveChannelWithEpgModel liveChannelLiveChannelWithEpgModel = channelWithEpgModelList.get(position);
        EPGChannel liveTVModel = liveChannelLiveChannelWithEpgModel.getLiveTVModel();
        // A null or empty icon URL loads the bundled no_tv_logo directly. Otherwise no_tv_logo
        // shows while the image loads and replaces a failed download.
        if (liveTVModel.getStream_icon() != null && !liveTVModel.getStream_icon().isEmpty()) {
            Picasso.get().load(liveTVModel.getStream_icon())
                    .error(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo)
                    .into(holder.channel_image);
        } else {
            Picasso.get().load(R.drawable.no_tv_logo)
                    .error(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo)
                    .into(holder.channel_image);
        }

        holder.channel_name.setText(liveTVModel.getName());
        // Appending an empty string turns the channel number into a string before it is shown.
        holder.channel_num.setText(liveTVModel.getNum()+"");
        // This default text is replaced below only when the EPG list holds an event whose index
        // Utils.findNowEvent returns.
        holder.txt_program.setText(R.string.no_infomation);

        if (liveChannelLiveChannelWithEpgModel.getEpg_list() != null && liveChannelLiveChannelWithEpgModel.getEpg_list().size() > 0) {
            int no = Utils.findNowEvent(context,liveChannelLiveChannelWithEpgModel.getEpg_list());
            // A result of -1 from findNowEvent means no current event was found, so the row keeps
            // the no-information text.
            if (no !=-1){
                holder.txt_program.setText(((EPGEvent) liveChannelLiveChannelWithEpgModel.getEpg_list().get(no)).getProgramme_title());
            }else
                holder.txt_program.setText(R.string.no_infomation);
        }


        // The catch-up and favourite icons are hidden on every row this adapter binds.
        holder.catch_image.setVisibility(View.GONE);
        holder.fav_image.setVisibility(View.GONE);
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // Focus reports the channel with false; the click handler below reports it with
                // true.
                clickListenerFunction.invoke(liveChannelLiveChannelWithEpgModel, position, false);
                holder.itemView.setBackgroundColor(Color.parseColor("#2e2f2f"));
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));

            }
        });
        holder.itemView.setOnClickListener(view -> {
            // Here the callback runs before the check moves. For example, clicking row 7 while row
            // 0 is checked reports row 7 first, then rebinds rows 0 and 7.
            clickListenerFunction.invoke(liveChannelLiveChannelWithEpgModel, position, true);
            old_pos = new_pos;
            new_pos = position;
            notifyItemChanged(old_pos);
            notifyItemChanged(new_pos);

        });
        // Reset on each bind because holders are recycled between rows.
        if (position == new_pos) {
            holder.image_check.setVisibility(View.VISIBLE);
        } else {
            holder.image_check.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {

        return channelWithEpgModelList == null ? 0 : channelWithEpgModelList.size();
    }

    /**
     * Example: with 20 loaded rows and a page of 10, isFilter true gives startidx 20 and
     * numItemsAdded 10, so rows 20 to 29 are announced as inserted. startidx is read after
     * setLoaded has removed null entries.
     */
    public void setChannelData(List<LiveChannelWithEpgModel> liveChannelModels_loadMore, boolean isFilter) {
        setLoaded();
        int startidx = getItemCount();
        int numItemsAdded = liveChannelModels_loadMore.size();
        setChannels(liveChannelModels_loadMore, isFilter);
        notifyItemRangeInserted(startidx, numItemsAdded);
    }

    private void setChannels(List<LiveChannelWithEpgModel> liveChannelWithEpgModelList, boolean isFilter) {

        // When isFilter is true, the page is copied and appended to the existing list; otherwise
        // the list is replaced by a copy of the page. Neither branch keeps a reference to the page
        // list passed in.
        if (isFilter) {
            List<LiveChannelWithEpgModel> _liveChannelModels_loadmore = new ArrayList<>(liveChannelWithEpgModelList);
            channelWithEpgModelList.addAll(_liveChannelModels_loadmore);
        } else {
            channelWithEpgModelList = new ArrayList<>(liveChannelWithEpgModelList);
        }

        notifyDataSetChanged();
    }

    private void lastItemViewDetector(LiveVerticalGridView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int page) {
                    // onLoadMoreListener has to be registered through setOnLoadMoreListener before
                    // scrolling reaches the end, because this line calls it directly.
                    onLoadMoreListener.onLoadMore(page);
                }
            });
        }
    }

    /**
     * Stores the position and flag, then rebinds only that row.
     */
    public void setFocusDisable(int position, boolean isEntered) {
        disabled_pos = position;
        is_disable = isEntered;
        notifyItemChanged(position);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        onLoadMoreListener = loadMoreListener;
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading = false;

    /**
     * Clears the loading flag and removes null entries, announcing each removal at its index.
     */
    public void setLoaded() {
        loading = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (channelWithEpgModelList.get(i) == null) {
                channelWithEpgModelList.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public long getItemId(int id) {
        // The id equals the adapter position.
        return (long) id;
    }

    public interface OnLoadMoreListener {
        /**
         * page is the page number supplied by EndlessRecyclerOnScrollListener.
         */
        void onLoadMore(int page);
    }

    public class ManualChannelHolder extends RecyclerView.ViewHolder {
        TextView channel_name;
        TextView txt_program;
        TextView channel_num;
        ImageView channel_image;
        ImageView catch_image;
        ImageView fav_image;
        ImageView image_check;

        public ManualChannelHolder(@NonNull View itemView) {
            super(itemView);
            channel_num = itemView.findViewById(R.id.channel_num);
            channel_name = itemView.findViewById(R.id.channel_name);
            txt_program = itemView.findViewById(R.id.txt_program);
            channel_image = itemView.findViewById(R.id.channel_image);
            catch_image = itemView.findViewById(R.id.catch_image);
            fav_image = itemView.findViewById(R.id.fav_image);
            image_check = itemView.findViewById(R.id.image_check);
        }
    }
}
