/*
 * Shows a season's episodes as RecyclerView rows, using TMDB episode details when the list of them
 * is non-empty and otherwise plain episode numbers. Each row has a thumbnail, number, title,
 * description and a seek bar for saved playback progress. Progress is read from
 * SharedPreferenceHelper's saved position list for the current user, keyed by series name, season
 * name and the row's position. Focusing or clicking a row calls the Function2 callback with the
 * position and false for focus or true for click.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.models.TMDBEpisodes;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class EpisodeStalkerRecyclerAdapter extends RecyclerView.Adapter<EpisodeStalkerRecyclerAdapter.EpisodeViewHolder> {

    SharedPreferenceHelper sharedPreferenceHelper;
    List<Integer> episodes;
    List<TMDBEpisodes> tmdbEpisodesList;
    /**
     * Receives the row position and whether the event was a click (true) or a focus gain (false).
     */
    Function2<Integer, Boolean, Unit> clickFunctionListener;
    Context context;

    /**
     * These two values prefix every progress key, so they must match the values used when progress
     * was saved.
     */
    String series_name, season_name;

    public EpisodeStalkerRecyclerAdapter(Context context, List<Integer> episodes, List<TMDBEpisodes> tmdbEpisodesList, String series_name, String season_name, Function2<Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.episodes = episodes;
        this.tmdbEpisodesList = tmdbEpisodesList;
        this.clickFunctionListener = clickFunctionListener;
        this.series_name = series_name;
        this.season_name = season_name;
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_new, parent, false);

        return new EpisodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, final int i) {

        // Assigned before getCurrentProgress is called further down, because that method reads
        // this field.
        sharedPreferenceHelper = new SharedPreferenceHelper(context);

        // A null or empty TMDB list uses the plain episode numbers: a generic icon, a "no
        // information" description and "Episode " followed by the number.
        if (tmdbEpisodesList == null || tmdbEpisodesList.size() == 0) {
            holder.image_logo.setImageResource(R.drawable.episode_icon);

            holder.txt_description.setText(R.string.no_infomation);

            holder.txt_name.setText("Episode "+episodes.get(i));
            holder.txt_num.setText(episodes.get(i)+"");
        }
        else {
            // TMDB still paths are appended to the fixed w500 image base. A null or empty path
            // loads the bundled icon instead.
            if (tmdbEpisodesList.get(i).getStill_path() != null && !tmdbEpisodesList.get(i).getStill_path().isEmpty()){
                Picasso.get()
                        .load("https://image.tmdb.org/t/p/w500"+tmdbEpisodesList.get(i).getStill_path())
                        .error(R.drawable.episode_icon)
                        .placeholder(R.drawable.episode_icon)
                        .into(holder.image_logo);
            }
            else{
                Picasso.get()
                        .load(R.drawable.episode_icon)
                        .error(R.drawable.episode_icon)
                        .placeholder(R.drawable.episode_icon)
                        .into(holder.image_logo);
            }

            // The number shown comes from TMDB, but the progress key below still uses the
            // zero-based row position.
            holder.txt_num.setText(tmdbEpisodesList.get(i).getEpisode_number()+"");
            holder.txt_name.setText(tmdbEpisodesList.get(i).getName());

            holder.txt_description.setText(tmdbEpisodesList.get(i).getOverview());
        }

        // The key uses the zero-based position with no separators; for example, "Show" + "Season
        // 1" + 0 gives "ShowSeason 10".
        holder.seekbar.setProgress(getCurrentProgress(series_name + season_name + i));
        if (getCurrentProgress(series_name + season_name + i) > 0){
            holder.seekbar.setVisibility(View.VISIBLE);
        }else{
            holder.seekbar.setVisibility(View.GONE);
        }

        // Focus shows the seek bar and a white border whatever the progress. Losing focus clears
        // the border and hides the bar again if no progress is saved.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                clickFunctionListener.invoke(i, false);
                holder.image_logo.setBackgroundResource(R.drawable.round_white_border);
                holder.seekbar.setVisibility(View.VISIBLE);
            }else{
                holder.image_logo.setBackgroundResource(R.color.trans_parent);
                if (getCurrentProgress(series_name + season_name + i) > 0){
                    holder.seekbar.setVisibility(View.VISIBLE);
                }else{
                    holder.seekbar.setVisibility(View.GONE);
                }
            }
        });

        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(i, true));
    }

    /**
     * Returns the saved progress of the first entry whose name matches the key, ignoring case, or
     * 0 if there is none.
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
        // An empty TMDB list falls back to the plain episode numbers, as in onBindViewHolder
        if (tmdbEpisodesList != null && tmdbEpisodesList.size() == 0 && episodes != null) {
            return episodes.size();
        }
        // A null TMDB list also falls back to the episode numbers; otherwise the row count follows
        // the TMDB list.
        return tmdbEpisodesList == null ? episodes.size() : tmdbEpisodesList.size();
    }

    public class EpisodeViewHolder extends RecyclerView.ViewHolder{

        RoundedImageView image_logo;

        TextView txt_name;
        TextView txt_num;
        TextView txt_description;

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
