/*
 * Shows movie search results in a grid, each cell with a poster, name and rating, and reports
 * focus and click on a cell to a three-argument callback whose Boolean is false for focus and true
 * for click. At construction it attaches a scroll listener to the grid that forwards page requests
 * to the OnLoadMoreListener, so setOnLoadMoreListener must be called before the grid scrolls far
 * enough to ask for a page. Callers feed each page through setMovieData, which either replaces or
 * appends to the backing list.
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
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.EndlessRecyclerOnScrollListener;
import com.galvalio.mytvonline.models.MovieModel;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class XCVodSearchRecyclerAdapter extends RecyclerView.Adapter<XCVodSearchRecyclerAdapter.VodStalkerHolder> {
    private Context context;
    /**
     * Receives the bound model, its adapter position and true for a click or false for gaining
     * focus.
     */
    private Function3<MovieModel, Integer, Boolean, Unit> clickListenerFunction;
    List<MovieModel> movieModels;

    public XCVodSearchRecyclerAdapter(Context context, List<MovieModel> movieModels, LiveVerticalGridView gridView, Function3<MovieModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.movieModels = movieModels;
        this.clickListenerFunction = clickListenerFunction;
        lastItemViewDetector(gridView);
    }

    @NonNull
    @Override
    public VodStalkerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VodStalkerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_stalker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VodStalkerHolder holder, int position) {
        final MovieModel model = movieModels.get(position);
        // A null or empty icon URL goes straight to the default background, so Picasso is never
        // given an empty path.
        if (model.getStream_icon() != null && !model.getStream_icon().isEmpty()) {
            Picasso.get().load(model.getStream_icon())
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(holder.image_vod);
        } else {
            Picasso.get().load(R.drawable.default_bg).into(holder.image_vod);
        }
        holder.txt_name.setText(model.getName());
        holder.txt_rating.setText(model.getRating());

        // Focus acts as a preview: it notifies the callback without a click flag and swaps the
        // highlight background, which is cleared to transparent when focus leaves.
        holder.itemView.setOnFocusChangeListener((v, b) -> {
            if (b) {
                clickListenerFunction.invoke(model, position, false);
                holder.itemView.setBackgroundResource(R.drawable.portal_bg_up);
            } else {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
            }
        });
        // The position passed here is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> clickListenerFunction.invoke(model, position, true));
    }

    @Override
    public int getItemCount() {
        return movieModels == null ? 0 : movieModels.size();
    }

    public class VodStalkerHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        TextView txt_rating;
        RoundedImageView image_vod;
        ImageView image_fav;

        public VodStalkerHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_rating = itemView.findViewById(R.id.txt_rating);
            image_vod = itemView.findViewById(R.id.image_vod);
            image_fav = itemView.findViewById(R.id.image_fav);
        }
    }

    /////////////// Load More functionality
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The listener is registered only when the grid already has a layout manager, since instanceof
     * is false for null.
     */
    private void lastItemViewDetector(LiveVerticalGridView gridView) {
        if (gridView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int current_page) {
                    onLoadMoreListener.onLoadMore(current_page);
                }
            });
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Drops null entries from the backing list one index at a time, telling the grid about each
     * removal.
     */
    public void setLoaded() {
        for (int i = 0; i < getItemCount(); i++) {
            if (movieModels.get(i) == null) {
                movieModels.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * The insert notice starts at the size before the new data and spans the incoming list's size;
     * for example, 20 existing items plus 10 appended gives an insert at 20 with count 10.
     */
    public void setMovieData(List<MovieModel> channelList, boolean isAppend) {
        setLoaded();
        int oldListSize = getItemCount();
        int newStartIndex = channelList.size();
        setChannels(channelList, isAppend);
        notifyItemRangeInserted(oldListSize, newStartIndex);
    }

    private void setChannels(List<MovieModel> channelList, boolean isAppend) {
        if (isAppend) {
            // The incoming list is copied before it is added.
            List<MovieModel> channels = new ArrayList<>(channelList);
            movieModels.addAll(channels);
        } else {
            // Replacing rather than clearing gives the adapter its own list, separate from the
            // caller's.
            movieModels = new ArrayList<>(channelList);
        }
        notifyDataSetChanged();
    }
}
