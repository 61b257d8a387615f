/*
 * Shows series as poster cards in a horizontal grid, reusing the item_vod_stalker layout, and
 * takes the favourite badge from each model's own flag. Focus and click go to one Function3
 * callback with false and true. An endless scroll listener attached in the constructor forwards
 * page requests to the OnLoadMoreListener, and setMovieData appends a page or replaces the list.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.fragment.LiveHorizontalGridView;
import com.galvalio.mytvonline.helper.EndlessRecyclerOnScrollListener;
import com.galvalio.mytvonline.models.SeriesModel;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class XCSeriesRecyclerAdapter extends RecyclerView.Adapter<XCSeriesRecyclerAdapter.VodStalkerHolder> {
    private Context context;
    private OnLoadMoreListener onLoadMoreListener;
    List<SeriesModel> movieModels;
    private Function3<SeriesModel, Integer, Boolean, Unit> clickListenerFunction;


    public XCSeriesRecyclerAdapter(Context context, List<SeriesModel> movieModels, LiveHorizontalGridView recyclerView, Function3<SeriesModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.movieModels = movieModels;
        this.clickListenerFunction = clickListenerFunction;
        lastItemViewDetector(recyclerView);
    }

    @Override
    public VodStalkerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VodStalkerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_stalker, parent, false));
    }

    @Override
    public void onBindViewHolder(VodStalkerHolder holder, int position) {
        SeriesModel movieModel = movieModels.get(position);
        // A missing or empty icon URL loads the default background directly; otherwise that
        // background serves as both placeholder and error image.
        if (movieModel.getStream_icon() == null || movieModel.getStream_icon().isEmpty()) {
            Picasso.get().load(R.drawable.default_bg).into(holder.image_vod);
        } else {
            Picasso.get().load(movieModel.getStream_icon()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(holder.image_vod);
        }
        holder.txt_name.setText(movieModel.getName());
        // The rating is turned into a String so setText gets text, not a number.
        holder.txt_rating.setText(String.valueOf(movieModel.getRating()));
        // Favourite state comes straight from the model, so the badge changes only when the model
        // is updated and the row is rebound.
        if (movieModel.isIs_favorite()) {
            holder.image_fav.setVisibility(View.VISIBLE);
        } else {
            holder.image_fav.setVisibility(View.GONE);
        }
        // Focus gain reports the series with false and highlights the card; losing focus clears
        // the background.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickListenerFunction.invoke(movieModel, position, false);
                holder.itemView.setBackgroundResource(R.drawable.portal_bg_up);
            } else {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
            }
        });

        // A click reports the same series and position with true.
        holder.itemView.setOnClickListener(view -> {
            clickListenerFunction.invoke(movieModel, position, true);
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return movieModels == null ? 0 : movieModels.size();
    }

    /**
     * The listener is created here and not kept, so it cannot be reset later; onLoadMore needs
     * setOnLoadMoreListener to have been called before scrolling reaches the end.
     */
    private void lastItemViewDetector(LiveHorizontalGridView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int page) {
                    onLoadMoreListener.onLoadMore(page);
                }
            });
        }
    }

    /**
     * Implemented by the caller that loads more series for the page number it is given.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int i);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Strips null entries from the list and notifies each removal before setMovieData reads the
     * size.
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
     * Appends when isEndEnabled is true and otherwise replaces; with 30 rows and a page of 15, the
     * inserted range starts at 30 and covers 15 items.
     */
    public void setMovieData(List<SeriesModel> channel, boolean isEndEnabled) {
        setLoaded();
        int size = getItemCount();
        int channelSize = channel.size();
        setChannels(channel, isEndEnabled);
        notifyItemRangeInserted(size, channelSize);
    }

    /**
     * Copies the incoming list either way, so the caller's list is never shared after this call.
     */
    private void setChannels(List<SeriesModel> channel, boolean isEndEnabled) {
        if (isEndEnabled) {
            List<SeriesModel> list = new ArrayList<>(channel);
            movieModels.addAll(list);
        } else {
            movieModels = new ArrayList<>(channel);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the card views of item_vod_stalker, found once per holder.
     */
    public class VodStalkerHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_rating;
        RoundedImageView image_vod;
        ImageView image_fav;

        public VodStalkerHolder(View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            txt_rating = itemView.findViewById(R.id.txt_rating);
            image_vod = itemView.findViewById(R.id.image_vod);
            image_fav = itemView.findViewById(R.id.image_fav);

        }
    }
}
