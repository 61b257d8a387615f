/*
 * Shows the episodes of one season with number, title, plot and artwork, plus a seek bar for
 * episodes that have saved playback progress. Progress is looked up in a per-user list of
 * PositionModel entries from shared preferences. Each episode's key is its series name, season
 * name and adapter position joined together. Focus and click go to one Function3 callback with
 * false and true. setEpisodeModels swaps in another list and season name and redraws every row.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EpisodeModel;
import com.galvalio.mytvonline.models.PositionModel;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class XCEpisodeRecyclerAdapter extends RecyclerView.Adapter<XCEpisodeRecyclerAdapter.EpisodeViewHolder> {
    Context context;
    String series_name;
    String season_name;
    List<EpisodeModel> episodeModelList;
    /**
     * Recreated on each bind; getCurrentProgress reads it, so progress can only be looked up once
     * a row has been bound.
     */
    SharedPreferenceHelper sharedPreferenceHelper;
    Function3<EpisodeModel, Integer, Boolean, Unit> clickFunctionListener;

    public XCEpisodeRecyclerAdapter(Context context, List<EpisodeModel> episodeModelList, String series_name, String season_name, Function3<EpisodeModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.episodeModelList = episodeModelList;
        this.context = context;
        this.series_name = series_name;
        this.season_name = season_name;
        this.clickFunctionListener = clickListenerFunction;
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_new, parent, false));
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        sharedPreferenceHelper = new SharedPreferenceHelper(context);

        EpisodeModel episodeModel = episodeModelList.get(position);
        holder.txt_num.setText(episodeModel.getEpisode_num());
        holder.txt_name.setText(episodeModel.getTitle());
        // Plot and artwork both depend on the optional info block; a missing info block or empty
        // image URL falls back to the bundled episode icon.
        if (episodeModel.getInfo() != null) {
            holder.txt_description.setText(episodeModel.getInfo().getPlot());
        }
        if (episodeModel.getInfo() != null && episodeModel.getInfo().getMovie_image() != null && !episodeModel.getInfo().getMovie_image().isEmpty()) {
            Picasso.get().load(episodeModel.getInfo().getMovie_image()).error(R.drawable.episode_icon).placeholder(R.drawable.episode_icon).into(holder.image_logo);
        } else {
            Picasso.get().load(R.drawable.episode_icon).error(R.drawable.episode_icon).placeholder(R.drawable.episode_icon).into(holder.image_logo);
        }
        // The key joins the names and the zero-based position with no separator: series Show,
        // season 2 and position 4 give Show24.
        holder.seekbar.setProgress(getCurrentProgress(series_name + season_name + position));
        if (getCurrentProgress(series_name + season_name + position) > 0) {
            holder.seekbar.setVisibility(View.VISIBLE);
        } else {
            holder.seekbar.setVisibility(View.GONE);
        }
        // A focused row always shows the seek bar, even with no progress; losing focus hides it
        // again unless saved progress is above zero.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(episodeModel, position, false);
                holder.image_logo.setBackgroundResource(R.drawable.round_white_border);
                holder.seekbar.setVisibility(View.VISIBLE);
            } else {
                holder.image_logo.setBackgroundResource(R.color.trans_parent);
                if (getCurrentProgress(series_name + season_name + position) > 0) {
                    holder.seekbar.setVisibility(View.VISIBLE);
                } else {
                    holder.seekbar.setVisibility(View.GONE);
                }
            }
        });
        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(episodeModel, position, true);
        });
    }

    /**
     * Scans the user's saved positions in order and returns the pro value of the first entry whose
     * name matches ignoring case, or 0 when none does. The list is stored under the user id
     * followed by media_position.
     */
    private int getCurrentProgress(String cmd) {
        String userId = sharedPreferenceHelper.getSharedPreferenceUserId();
        String key = userId + "media_position";
        List<PositionModel> data = sharedPreferenceHelper.getSharedPreferencePositionModel(key);
        for (PositionModel positionModel : data) {
            if (positionModel.getName().equalsIgnoreCase(cmd)) {
                return positionModel.getPro();
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return episodeModelList == null ? 0 : episodeModelList.size();
    }

    /**
     * The new season name becomes part of every progress key, so rows of the new season look up
     * their own progress.
     */
    public void setEpisodeModels(List<EpisodeModel> episodeModels, String season_num) {
        this.episodeModelList = episodeModels;
        this.season_name = season_num;
        notifyDataSetChanged();
    }

    public class EpisodeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image_logo;
        TextView txt_name, txt_num, txt_description;
        SeekBar seekbar;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            image_logo = itemView.findViewById(R.id.image_logo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_num = itemView.findViewById(R.id.txt_num);
            txt_description = itemView.findViewById(R.id.txt_description);
            seekbar = itemView.findViewById(R.id.seekbar);

        }
    }
}
