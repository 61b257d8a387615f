/*
 * Provides episode rows for an AdapterView through BaseAdapter. Each row shows a thumbnail, the
 * title "Episode N" and a "playing" label. The row chosen with selectItem requests focus and shows
 * the label, while every other row hides it.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.EpisodeModel;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EpisodeXCAdapter extends BaseAdapter {
    Context context;

    private LayoutInflater inflater;
    private List<EpisodeModel> datas;
    /**
     * Starts with the constructor's URL and is overwritten by each episode that has info, so an
     * episode without info shows whichever URL was set last.
     */
    private String image_url;

    private TextView movie_title;
    private RoundedImageView movie_image;

    private TextView txt_playing;

    private ConstraintLayout main_lay;

    /**
     * -1 means no row is selected.
     */
    private int selected_pos = -1;

    public EpisodeXCAdapter(Context context, List<EpisodeModel> datas, String image_url) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;
        this.image_url = image_url;
    }

    public void setData(List<EpisodeModel> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public List<EpisodeModel> getList(){
        return datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are reused, but their child views are looked up again on every call and
        // kept in fields that change each time.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_episodes, parent, false);
        }

        main_lay = convertView.findViewById(R.id.main_lay);
        movie_title = convertView.findViewById(R.id.txt_name);
        movie_image = convertView.findViewById(R.id.image_vod);

        txt_playing = convertView.findViewById(R.id.txt_playing);

        if (datas.get(position).getInfo() != null){
            image_url = datas.get(position).getInfo().getMovie_image();
        }

        if (image_url != null && !image_url.equals("")){
            Picasso.get()
                    .load(image_url)
                    .placeholder(R.drawable.episode_icon)
                    .error(R.drawable.episode_icon)
                    .into(movie_image);
        }else{
            Picasso.get().load(R.drawable.episode_icon).into(movie_image);
        }

        // The title comes from the position, not the model: position 0 shows "Episode 1".
        movie_title.setText("Episode "+(position+1));

        if (selected_pos == position){
            main_lay.requestFocus();
            txt_playing.setVisibility(View.VISIBLE);
        }else{
            txt_playing.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Redraws every row so that the new position gets focus and the "playing" label, and the old
     * one loses the label.
     */
    public void selectItem(int pos){
        this.selected_pos = pos;
        notifyDataSetChanged();
    }

}
