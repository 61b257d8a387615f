/*
 * Displays Movie entries as poster cards in item_vod_stalker rows inside a LiveHorizontalGridView,
 * with name, rating and a favorite badge. Each bind reads favorite and locked names through
 * GetRealmModels, choosing the movie or series lists by is_movie, and writes the result into the
 * model's fav and lock fields. The constructor attaches a RecyclerOnScrollListener to the grid,
 * and its onLoadMore is forwarded to the OnLoadMoreListener given to setOnLoadMoreListener. The
 * owner answers with setMovieData, which either appends a page or replaces the list.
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
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.fragment.LiveHorizontalGridView;
import com.galvalio.mytvonline.helper.RecyclerOnScrollListener;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.Movie;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class VodStalkerNewRecyclerAdapter extends RecyclerView.Adapter<VodStalkerNewRecyclerAdapter.VodStalkerHolder> {


    private List<Movie> datas;
    private Context context;

    private Function3<Movie, Integer, Boolean, Unit> clickListenerFunction;
    private boolean is_movie = true;

    /**
     * Needs to be set before the scroll listener fires, because the forwarding call uses it
     * without a null check.
     */
    private OnLoadMoreListener onLoadMoreListener;

    private RecyclerOnScrollListener recyclerOnScrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore(int current_page) {
            onLoadMoreListener.onLoadMore(current_page);
        }
    };

    public VodStalkerNewRecyclerAdapter(Context context, List<Movie> datas, LiveHorizontalGridView recyclerView, boolean is_movie, Function3<Movie, Integer, Boolean, Unit> clickListenerFunction) {
        this.datas = datas;
        this.context = context;
        this.is_movie = is_movie;
        this.clickListenerFunction = clickListenerFunction;
        lastItemViewDetector(recyclerView);
    }

    public List<Movie> getData() {
        return this.datas;
    }

    /**
     * Forwards to initPrevTotal on the scroll listener, which callers cannot reach directly
     * because it is private.
     */
    public void initRecyclerScrollListener() {
        this.recyclerOnScrollListener.initPrevTotal();
    }


    @NonNull
    @Override
    public VodStalkerNewRecyclerAdapter.VodStalkerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_stalker, parent, false);
        return new VodStalkerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VodStalkerNewRecyclerAdapter.VodStalkerHolder holder, int position) {
        Movie model = datas.get(position);

        // A null or empty uri falls back to default_bg. A uri starting with "/" is prefixed with
        // the stored host url, so "/img/a.jpg" loads from that host url followed by "/img/a.jpg";
        // any other uri is loaded as given.
        if (model.getScreenshot_uri() != null && !model.getScreenshot_uri().equals("")) {
            if (model.getScreenshot_uri().startsWith("/")) {
                String path = new SharedPreferenceHelper(context).getSharedPreferenceHostUrl() + model.getScreenshot_uri();
                Picasso.get().load(path)
                        .placeholder(R.drawable.default_bg)
                        .error(R.drawable.default_bg)
                        .into(holder.image_vod);
            } else {
                Picasso.get().load(model.getScreenshot_uri())
                        .placeholder(R.drawable.default_bg)
                        .error(R.drawable.default_bg)
                        .into(holder.image_vod);
            }
        } else {
                Picasso.get().load(R.drawable.default_bg).into(holder.image_vod);
        }

        if (is_movie) {
            // The lists are fetched on every bind and matched by name, so two titles with the same
            // name share both flags.
            List<String> movies_names = GetRealmModels.getFavoriteMovieNames(context);
            if (movies_names.contains(model.getName())) {
                // setFav and setLock change the Movie object held in datas, so the click callback
                // sees the flags from the latest bind.
                model.setFav(1);
                holder.image_fav.setVisibility(View.VISIBLE);
            } else {
                model.setFav(0);
                holder.image_fav.setVisibility(View.GONE);
            }

            List<String> locked_movies_names = GetRealmModels.getLockMovieNames(context);
            if(locked_movies_names.contains(model.getName()))
                model.setLock(1);
            else
                model.setLock(0);
        } else {
            List<String> series_names = GetRealmModels.getFavoriteSeriesNames(context);
            if (series_names.contains(model.getName())) {
                model.setFav(1);
                holder.image_fav.setVisibility(View.VISIBLE);
            } else {
                model.setFav(0);
                holder.image_fav.setVisibility(View.GONE);
            }

            List<String> locked_series_names = GetRealmModels.getLockSeriesNames(context);
            if(locked_series_names.contains(model.getName()))
                model.setLock(1);
            else model.setLock(0);
        }

        holder.txt_name.setText(model.getName());
        holder.txt_rating.setText(model.getRate());

        // A focused card gets portal_bg_up and reports itself to the callback with false; losing
        // focus sets trans_parent.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickListenerFunction.invoke(model, position, false);
                holder.itemView.setBackgroundResource(R.drawable.portal_bg_up);
            } else
                holder.itemView.setBackgroundResource(R.color.trans_parent);
        });

        holder.itemView.setOnClickListener(view -> {
            clickListenerFunction.invoke(model, position, true);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private void lastItemViewDetector(LiveHorizontalGridView recyclerView) {
        // instanceof is false for null, so the listener is attached only when the grid already has
        // a layout manager.
        if (recyclerView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            recyclerView.addOnScrollListener(recyclerOnScrollListener);
        }
    }


    public void setOnLoadMoreListener (OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener=onLoadMoreListener;
    }

    /**
     * Removes null entries from datas and notifies each removal, so that getItemCount in
     * setMovieData counts only real items.
     */
    public void setLoaded() {
        for (int i = 0; i < getItemCount(); i++) {
            if (datas.get(i) == null) {
                datas.remove(i);
                notifyItemRemoved(i);
            }
        } }

    /**
     * The insertion start is taken after the nulls are removed; for example, 20 existing rows and
     * 10 new ones give an inserted range starting at 20 with length 10. setChannels has already
     * called notifyDataSetChanged before this range notice.
     */
    public void setMovieData(List<Movie> newAssets, boolean is_page){
        setLoaded();
        int currentPosition = getItemCount();
        int newItems = newAssets.size();
        setChannels(newAssets, is_page);
        notifyItemRangeInserted(currentPosition, newItems);
    }

    /**
     * A page is appended to the current list; otherwise datas becomes a fresh copy, so later
     * appends do not touch the caller's list.
     */
    private void setChannels(List<Movie> assets, boolean is_page){
        if(is_page){
            List<Movie> copy = new ArrayList<>(assets);
            datas.addAll(copy);
        }
        else datas = new ArrayList<>(assets);
        notifyDataSetChanged();
    }

    public class VodStalkerHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_rating;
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

    /**
     * Receives the page number that RecyclerOnScrollListener passes to onLoadMore.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int item_pos);
    }
}
