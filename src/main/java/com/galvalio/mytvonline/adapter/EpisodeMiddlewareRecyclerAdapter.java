/*
 * Shows a list of episode models as RecyclerView rows, each with a thumbnail shared by all rows, a
 * one-based number, the name and a seek bar for saved playback progress. Progress is looked up in
 * the PositionModel list that SharedPreferenceHelper stores under the user id plus
 * "media_position", using a key built from the episode's name, id and season id. Focusing or
 * clicking a row calls the Function3 callback with the model, the position and false for focus or
 * true for click. The constructor attaches a scroll listener that passes page numbers to
 * OnLoadMoreListener, and setMovieData then either replaces the list or appends the new page.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.EpisodeRecyclerOnScrollListener;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EpisodeMiddlewareModel;
import com.galvalio.mytvonline.models.PositionModel;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class EpisodeMiddlewareRecyclerAdapter extends RecyclerView.Adapter<EpisodeMiddlewareRecyclerAdapter.VodStalkerHolder> {

    private Context context;
    private List<EpisodeMiddlewareModel> datas;
    /**
     * Called with the bound episode, its adapter position and a flag that is false when the row
     * gains focus and true when it is clicked.
     */
    private Function3<EpisodeMiddlewareModel, Integer, Boolean, Unit> clickListenerFunction;
    /**
     * Used for every row; only a non-paged setMovieData call changes it, so later pages keep the
     * first page's thumbnail.
     */
    private String image_url;
    SharedPreferenceHelper sharedPreferenceHelper;

    public List<EpisodeMiddlewareModel> getData(){ return datas; }

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Passes each page number straight to onLoadMoreListener without a null check, so
     * setOnLoadMoreListener must be called before the grid can scroll.
     */
    private EpisodeRecyclerOnScrollListener recyclerOnScrollListener = new EpisodeRecyclerOnScrollListener() {
        @Override
        public void onLoadMore(int currentPage) {
            Log.e("episode_page", currentPage + "");
            onLoadMoreListener.onLoadMore(currentPage);
        }
    };

    /**
     * The list is kept by reference, so paged appends grow the caller's list until a non-paged
     * setMovieData swaps in a copy.
     */
    public EpisodeMiddlewareRecyclerAdapter(Context context, List<EpisodeMiddlewareModel> datas, LiveVerticalGridView recyclerView, Function3<EpisodeMiddlewareModel, Integer, Boolean, Unit> clickEvent) {
        this.context = context;
        this.datas = datas;
        this.clickListenerFunction = clickEvent;

        lastItemViewDetector(recyclerView);
    }

    public void initRecyclerScrollListener() {
        recyclerOnScrollListener.initPrevTotal();
    }

    @Override
    public VodStalkerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View chView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_episode_new, viewGroup, false);
        return new VodStalkerHolder(chView);
    }

    @Override
    public void onBindViewHolder(@NonNull final VodStalkerHolder holder, final int i) {
        final EpisodeMiddlewareModel episodeMiddlewareModel = datas.get(i);

        // Must be assigned before getCurrentProgress runs below, because that method reads this
        // field.
        sharedPreferenceHelper = new SharedPreferenceHelper(context);

        // A null or empty URL falls back to the bundled episode icon.
        if (image_url != null && !image_url.equals("")){
            Picasso.get()
                    .load(image_url)
                    .placeholder(R.drawable.episode_icon)
                    .error(R.drawable.episode_icon)
                    .into(holder.image_vod);
        }else{
            Picasso.get().load(R.drawable.episode_icon).into(holder.image_vod);
        }

        // The progress key joins name, id and season id with no separator; for example, name
        // "Pilot", id "12" and season id "3" give "Pilot123". The bar is hidden when no progress
        // is saved.
        holder.seekBar.setProgress(getCurrentProgress(episodeMiddlewareModel.getName() + episodeMiddlewareModel.getId() + episodeMiddlewareModel.getSeason_id()));
        if (getCurrentProgress(episodeMiddlewareModel.getName() + episodeMiddlewareModel.getId() + episodeMiddlewareModel.getSeason_id()) > 0){
            holder.seekBar.setVisibility(View.VISIBLE);
        }
        else{
            holder.seekBar.setVisibility(View.GONE);
        }

        holder.txt_name.setText(episodeMiddlewareModel.getName());
        // Positions are zero-based, so the first row shows "1".
        holder.txt_num.setText((i+1)+"");
        holder.txt_description.setText(R.string.no_infomation);

        // A focused row always shows its seek bar and a white border. On losing focus the border
        // is cleared and the bar returns to its progress-based visibility.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){

                clickListenerFunction.invoke(episodeMiddlewareModel, i, false);

                holder.image_vod.setBackgroundResource(R.drawable.round_white_border);
                holder.seekBar.setVisibility(View.VISIBLE);
            }else{
                holder.image_vod.setBackgroundResource(R.color.trans_parent);

                if (getCurrentProgress(episodeMiddlewareModel.getName() + episodeMiddlewareModel.getId() + episodeMiddlewareModel.getSeason_id()) > 0){
                    holder.seekBar.setVisibility(View.VISIBLE);
                }
                else {
                    holder.seekBar.setVisibility(View.GONE);
                }
            }
        });

        holder.itemView.setOnClickListener(v -> clickListenerFunction.invoke(episodeMiddlewareModel, i, true));
    }

    /**
     * Reads the saved position list for the current user and returns the first entry whose name
     * matches the key, ignoring case. It returns 0 when nothing matches, which hides the bar.
     */
    private int getCurrentProgress(String id){
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");

        for (PositionModel positionModel:positionModels) {
            if (positionModel.getName().equalsIgnoreCase(id)){
                return positionModel.getPro();
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return datas == null ? 0 : datas.size();
    }

    public class VodStalkerHolder extends RecyclerView.ViewHolder {
        RoundedImageView image_vod;

        TextView txt_name;
        TextView txt_num;
        TextView txt_description;

        SeekBar seekBar;

        public VodStalkerHolder(View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            txt_num = itemView.findViewById(R.id.txt_num);
            txt_description = itemView.findViewById(R.id.txt_description);

            image_vod = itemView.findViewById(R.id.image_logo);

            seekBar = itemView.findViewById(R.id.seekbar);
        }
    }

    /**
     * instanceof is false when the grid has no layout manager, so in that case no scroll listener
     * is added and load-more never fires.
     */
    private void lastItemViewDetector(LiveVerticalGridView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof RecyclerView.LayoutManager)) {
            return;
        }

        recyclerView.addOnScrollListener(recyclerOnScrollListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Drops null entries from the list and tells the RecyclerView about each removed row.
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
     * Nulls are cleared first so that curSize counts only real rows. The new rows are then added
     * and reported as an inserted range starting at the old end. For example, 20 rows plus a page
     * of 10 gives notifyItemRangeInserted(20, 10).
     */
    public void setMovieData(List<EpisodeMiddlewareModel> data, String image_url, boolean pagination) {
        if (!pagination){
            this.image_url = image_url;
        }

        setLoaded();

        int curSize = getItemCount();
        int newSize = data.size();

        setChannels(data, pagination);

        notifyItemRangeInserted(curSize, newSize);
    }

    /**
     * Paged calls append a copy of the page to the current list. Non-paged calls replace the list
     * with a new ArrayList, so later changes to the argument do not reach the adapter.
     */
    private void setChannels(List<EpisodeMiddlewareModel> datas, boolean pagination) {
        if (pagination) {
            List<EpisodeMiddlewareModel> temp = new ArrayList<>(datas);
            this.datas.addAll(temp);
        } else {
            this.datas = new ArrayList<>(datas);
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the page number reported by the scroll listener.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int order);
    }
}
