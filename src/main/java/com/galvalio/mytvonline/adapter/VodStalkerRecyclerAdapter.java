/*
 * Binds a list of Movie items into poster cards for a vertical grid, loading each screenshot with
 * Picasso and marking favourite and lock state from stored name lists. The is_movie flag decides
 * whether those names come from the movie lists or the series lists. Focus and click on a card
 * both go to one Function3 callback, whose Boolean is false for a focus gain and true for a click.
 * The constructor attaches a scroll listener that forwards page requests to the OnLoadMoreListener
 * set later, and setMovieData either appends a page or replaces the whole list.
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
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.RecyclerOnScrollListener;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.Movie;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class VodStalkerRecyclerAdapter extends RecyclerView.Adapter<VodStalkerRecyclerAdapter.VodStalkerHolder> {
    private Context context;
    private List<Movie> datas;
    /**
     * Chooses, on every bind, whether favourite and lock names are read from the movie lists or
     * the series lists.
     */
    private boolean is_movie = true;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Receives the bound Movie, its adapter position, and true for a click or false for a focus
     * gain.
     */
    private Function3<Movie, Integer, Boolean, Unit> clickListenerFunction;

    /**
     * Kept as a field so initRecyclerScrollListener can reset its counting; onLoadMore calls the
     * listener from setOnLoadMoreListener, so that must be set before scrolling reaches the end.
     */
    private RecyclerOnScrollListener recyclerOnScrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore(int page) {
            onLoadMoreListener.onLoadMore(page);
        }

    };


    /**
     * Attaches the pagination listener at once, so the grid needs its layout manager before this
     * adapter is built, or the listener is never added.
     */
    public VodStalkerRecyclerAdapter(Context context, List<Movie> datas, LiveVerticalGridView recyclerView, boolean is_movie, Function3<Movie, Integer, Boolean, Unit> clickListenerFunction) {
        this.datas = datas;
        this.context = context;
        this.is_movie = is_movie;
        this.clickListenerFunction = clickListenerFunction;
        lastItemViewDetector(recyclerView);
    }

    public List<Movie> getData() {
        return datas;
    }

    /**
     * Delegates to initPrevTotal on the shared scroll listener so its stored previous total starts
     * over.
     */
    public void initRecyclerScrollListener() {
        recyclerOnScrollListener.initPrevTotal();
    }

    @Override
    public VodStalkerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VodStalkerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_stalker, parent, false));
    }

    @Override
    public void onBindViewHolder(VodStalkerHolder holder, int position) {
        Movie movie = datas.get(position);
        String imageUrl;
        // A null or empty screenshot URI shows the bundled default background without any network
        // load.
        if (movie.getScreenshot_uri() == null || movie.getScreenshot_uri().equals("")) {
            Picasso.get().load(R.drawable.default_bg).into(holder.image_vod);
        } else {
            // Relative screenshot paths are resolved against the portal host
            if (movie.getScreenshot_uri().startsWith("/")){
                // The host is joined to the path as is: a host H and a URI /a.jpg give H/a.jpg,
                // and a host ending in a slash gives a doubled slash.
                String host = new SharedPreferenceHelper(context).getSharedPreferenceHostUrl();
                imageUrl = host+movie.getScreenshot_uri();
                Picasso.get().load(imageUrl).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(holder.image_vod);
            }else {
                Picasso.get().load(movie.getScreenshot_uri()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(holder.image_vod);
            }
        }
        if (is_movie) {
            // Flags are recomputed on every bind by matching the name against stored lists, and
            // the Movie object itself is updated, so a list change only shows once the row is
            // rebound.
            if (GetRealmModels.getFavoriteMovieNames(context).contains(movie.getName())) {
                movie.setFav(1);
                holder.image_fav.setVisibility(View.VISIBLE);
            } else {
                movie.setFav(0);
                holder.image_fav.setVisibility(View.GONE);
            }

            if (GetRealmModels.getLockMovieNames(context).contains(movie.getName())) {
                movie.setLock(1);
            } else {
                movie.setLock(0);
            }
        } else {
            if (GetRealmModels.getFavoriteSeriesNames(context).contains(movie.getName())) {
                movie.setFav(1);
                holder.image_fav.setVisibility(View.VISIBLE);
            } else {
                movie.setFav(0);
                holder.image_fav.setVisibility(View.GONE);
            }

            if (GetRealmModels.getLockSeriesNames(context).contains(movie.getName())) {
                movie.setLock(1);
            } else {
                movie.setLock(0);
            }
        }
        holder.txt_name.setText(movie.getName());
        holder.txt_rating.setText(movie.getRate());
        // Focus gain reports the item with false so the caller can react without playing it;
        // position is captured at bind time.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickListenerFunction.invoke(movie, position, false);
                holder.itemView.setBackgroundResource(R.drawable.portal_bg_up);
            } else {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
            }
        });

        // A click reports the same movie and position with true.
        holder.itemView.setOnClickListener(view -> {
            clickListenerFunction.invoke(movie, position, true);
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    private void lastItemViewDetector(LiveVerticalGridView recyclerView) {
        // The instanceof check fails only when getLayoutManager returns null, since every layout
        // manager is a RecyclerView.LayoutManager.
        if (recyclerView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            recyclerView.addOnScrollListener(recyclerOnScrollListener);
        }
    }

    /**
     * Implemented by the caller that fetches more items; it receives the page number passed on by
     * the scroll listener.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int i);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Strips null entries from the list and notifies each removal; setMovieData runs it before
     * measuring the current size.
     */
    public void setLoaded() {
        for (int i = 0; i < getItemCount(); i++) {
            if (datas.get(i) == null) {
                datas.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Appends when isEndEnabled is true and otherwise replaces the list. With 20 items already
     * present and a page of 10, the inserted range starts at 20 and covers 10 items.
     */
    public void setMovieData(List<Movie> channel, boolean isEndEnabled) {
        setLoaded();
        int size = getItemCount();
        int channelSize = channel.size();
        setChannels(channel, isEndEnabled);
        notifyItemRangeInserted(size, channelSize);
    }

    /**
     * Copies the incoming list either way, so later changes to the caller's list do not reach the
     * adapter; replacing also stops sharing the list given to the constructor.
     */
    private void setChannels(List<Movie> channel, boolean isEndEnabled) {
        if (isEndEnabled) {
            List<Movie> list = new ArrayList<>(channel);
            datas.addAll(list);
        } else {
            datas = new ArrayList<>(channel);
        }
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the card views of item_vod_stalker once per holder so binding can reuse them.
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
