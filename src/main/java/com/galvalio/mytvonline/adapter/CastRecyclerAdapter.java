/*
 * Shows a horizontally scrolling row of cast members with a round photo and a name, and supports
 * loading more pages. In the constructor, a scroll listener is attached to the grid, and that
 * listener passes page requests on to the OnLoadMoreListener set later. setMovieData adds a new
 * page to the end of the list or replaces the list. A focus change reports a member with false and
 * a click reports it with true, through the same callback.
 */
package com.galvalio.mytvonline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.fragment.LiveHorizontalGridView;
import com.galvalio.mytvonline.helper.RecyclerOnScrollListener;
import com.galvalio.mytvonline.models.CastModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class CastRecyclerAdapter extends RecyclerView.Adapter<CastRecyclerAdapter.VodStalkerHolder> {


    private OnLoadMoreListener onLoadMoreListener;
    private Function3<CastModel, Integer, Boolean, Unit> clickListenerFunction;
    private Context context;
    private List<CastModel> datas;
    /**
     * Calls onLoadMoreListener directly, so setOnLoadMoreListener must be called before scrolling
     * can ask for a page.
     */
    private RecyclerOnScrollListener recyclerOnScrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore(int currentPageNum) {
            onLoadMoreListener.onLoadMore(currentPageNum);
        }
    };

    public List<CastModel> getData() {
        return datas;
    }

    public CastRecyclerAdapter(Context context, List<CastModel> vod_movie_items, LiveHorizontalGridView recyclerView, Function3<CastModel, Integer, Boolean, Unit> clickListener) {
        this.datas = vod_movie_items;
        this.context = context;
        this.clickListenerFunction = clickListener;
        lastItemViewDetector(recyclerView);
    }

    @NonNull
    @Override
    public VodStalkerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VodStalkerHolder viewHolder = new VodStalkerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VodStalkerHolder holder, @SuppressLint("RecyclerView") int position) {
        CastModel model = datas.get(position);
        // A non-empty profile path is added to the fixed image base URL. A missing path uses the
        // local cast icon, with no placeholder or error image.
        if (model.getProfile_path() != null && !model.getProfile_path().equals("")) {
            Picasso.get().load("https://image.tmdb.org/t/p/w500" + model.getProfile_path()).placeholder(R.drawable.cast_icon).error(R.drawable.cast_icon).into(holder.image_vod);
        } else
            Picasso.get().load(R.drawable.cast_icon).into(holder.image_vod);

        holder.txt_name.setText(model.getName());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // Focus gain reports the member with false, which callers can use to preview it
                // without opening it.
                clickListenerFunction.invoke(model, position, false);
                holder.image_vod.setBackgroundResource(R.drawable.circle_white);
            } else
                holder.image_vod.setBackgroundResource(R.color.trans_parent);
        });

        holder.itemView.setOnClickListener(view -> {
            clickListenerFunction.invoke(model, position,  true);
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private void lastItemViewDetector(LiveHorizontalGridView recyclerView) {
        // instanceof is false for null, so the scroll listener is only attached when the grid
        // already has a layout manager.
        if (recyclerView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            recyclerView.addOnScrollListener(recyclerOnScrollListener);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Removes null entries from the list and tells the view about each removal. It runs before a
     * page is added, so that start positions are counted without them.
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
     * For example, with 20 items and a 10-item page, startPosition is 20 and rows 20 to 29 are
     * reported as inserted, after setChannels has already called notifyDataSetChanged.
     */
    public void setMovieData(List<CastModel> vod_movies, boolean add) {
        setLoaded();
        int startPosition = getItemCount();
        int itemCount = vod_movies.size();
        setChannels(vod_movies, add);
        notifyItemRangeInserted(startPosition, itemCount);
    }

    private void setChannels(List<CastModel> channelModels, boolean add) {
        if (add) {
            List<CastModel> newList = new ArrayList<>(channelModels);
            // Appending needs datas to be a non-null list that can be changed. The new page is
            // copied before it is added.
            datas.addAll(newList);
        } else {
            // Replacing also copies, so the adapter never holds the caller's list.
            datas = new ArrayList<>(channelModels);
        }
        notifyDataSetChanged();
    }


    public interface OnLoadMoreListener {
        void onLoadMore(int currentPageNum);
    }

    public class VodStalkerHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        CircleImageView image_vod;

        public VodStalkerHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_vod = itemView.findViewById(R.id.image_vod);
        }
    }
}
