package com.galvalio.mytvonline.activities.xc;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.XCEpisodeRecyclerAdapter;
import com.galvalio.mytvonline.adapter.XCSeasonRecyclerAdapter;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EpisodeModel;
import com.galvalio.mytvonline.models.InfoSerie;
import com.galvalio.mytvonline.models.Season;
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Function;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XCSeasonActivity extends AppCompatActivity {

    SeriesModel current_series;
    BlurView blurView;
    TextView txt_name, txt_season_count, txt_year, txt_genre;
    ImageView image_bg, image_back, image_series;
    LiveVerticalGridView season_list, episode_list;
    XCSeasonRecyclerAdapter seasonAdapter;
    XCEpisodeRecyclerAdapter episodeAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    ProgressBar progressBar;

    List<Season> seasonList = new ArrayList<>();
    Map<String, List<EpisodeModel>> episodeMap = new HashMap<>();
    List<EpisodeModel> episodeModels = new ArrayList<>();
    String series_name, image_url, season_name = "";
    int season_pos = 0, pre_season_pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcseason);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        initView();

        series_name = getIntent().getStringExtra("series_name");
        image_url = getIntent().getStringExtra("image_url");
        current_series = GetRealmModels.getSeriesByName(this, series_name);

        txt_name.setText(series_name);
        txt_name.setSelected(true);

        if (image_url != null && !image_url.isEmpty()) {
            Picasso.get().load(image_url).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
        } else {
            Picasso.get().load(R.drawable.background).into(image_bg);
        }

        if (current_series.getStream_icon() != null && !current_series.getStream_icon().isEmpty()) {
            Picasso.get().load(current_series.getStream_icon())
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(image_series);
        } else {
            Picasso.get().load(R.drawable.default_bg).into(image_series);
        }

        try {
            txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", current_series.getReleaseDate()));
        } catch (Exception e) {
            txt_year.setText("");
        }
        txt_genre.setText(current_series.getGenre());

        getSeriesInfo();
    }

    private void initView() {
        image_back = findViewById(R.id.image_back);
        image_bg = findViewById(R.id.image_bg);
        blurView = findViewById(R.id.blur_view);

        final View decorView = getWindow().getDecorView();
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setOverlayColor(getResources().getColor(R.color.black_50))
                .setHasFixedTransformationMatrix(true);

        season_list = findViewById(R.id.season_list);
        episode_list = findViewById(R.id.episode_list);
        txt_name = findViewById(R.id.txt_name);
        progressBar = findViewById(R.id.progress_bar);
        image_series = findViewById(R.id.image_series);
        txt_year = findViewById(R.id.txt_year);
        txt_genre = findViewById(R.id.txt_genre);
        txt_season_count = findViewById(R.id.txt_season_count);

        image_back.setOnClickListener(v -> finish());

        season_list.setNumColumns(1);
        season_list.setPreserveFocusAfterLayout(true);
        setSelectedListener(season_list);

        episode_list.setNumColumns(1);
        episode_list.setPreserveFocusAfterLayout(true);
        setSelectedListener(episode_list);
    }

    private void setSelectedListener(LiveVerticalGridView gridView) {
        final View[] previousSelectedView = {null};
        gridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
    }

    private void getSeriesInfo() {
        progressBar.setVisibility(View.VISIBLE);
        RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                .get_series_info(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(),
                        current_series.getSeries_id()).enqueue(new Callback<InfoSerie>() {
            @Override
            public void onResponse(Call<InfoSerie> call, Response<InfoSerie> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().getEpisodes() != null) {
                    setSeasons(response.body());
                } else {
                    txt_season_count.setText(R.string.no_episodes);
                }
            }

            @Override
            public void onFailure(Call<InfoSerie> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                txt_season_count.setText(R.string.no_episodes);
            }
        });
    }

    // one season per episode key (the season number); its name from the season list, else "Season <n>"
    private void setSeasons(InfoSerie infoSerie) {
        episodeMap = infoSerie.getEpisodes();
        seasonList = new ArrayList<>();
        for (String key : episodeMap.keySet()) {
            Season found = null;
            if (infoSerie.getSeasons() != null) {
                for (Season season : infoSerie.getSeasons()) {
                    if (key.equals(String.valueOf(season.getSeason_number()))) {
                        found = season;
                        break;
                    }
                }
            }
            if (found == null) {
                found = new Gson().fromJson("{\"name\":\"Season " + key + "\",\"season_number\":\"" + key + "\"}", Season.class);
            }
            seasonList.add(found);
        }
        if (seasonList.isEmpty()) {
            txt_season_count.setText(R.string.no_episodes);
            return;
        }

        txt_season_count.setText(seasonList.size() + " " + "Seasons");
        seasonAdapter = new XCSeasonRecyclerAdapter(this, seasonList, (season, position, enable) -> {
            if (enable) {
                pre_season_pos = position;
                seasonAdapter.setFocusDisable(pre_season_pos, false);
                setEpisodeAdapter(season);
            }
            season_pos = position;
            return null;
        });
        season_list.setAdapter(seasonAdapter);
        season_list.requestFocus();

        setEpisodeAdapter(seasonList.get(0));
    }

    private void setEpisodeAdapter(Season season) {
        season_name = season.getName();
        List<EpisodeModel> models = episodeMap.get(String.valueOf(season.getSeason_number()));
        episodeModels = models == null ? new ArrayList<>() : models;
        if (episodeAdapter == null) {
            episodeAdapter = new XCEpisodeRecyclerAdapter(this, episodeModels, series_name, season_name, (episode, position, isClick) -> {
                if (isClick) {
                    playEpisode(position);
                }
                return null;
            });
            episode_list.setAdapter(episodeAdapter);
        } else {
            episodeAdapter.setEpisodeModels(episodeModels, season_name);
        }
    }

    private void playEpisode(int position) {
        sharedPreferenceHelper.setSharedPreferenceEpisodeModels(episodeModels);

        // Save history series to sharedpreference
        GetRealmModels.setHistoryXCSeries(this, series_name, true);
        sharedPreferenceHelper.setSharedPreferenceHistorySeries(GetRealmModels.getHistorySeriesNames(this));

        Intent intent = new Intent(this, XCSeriesPlayActivity.class);
        intent.putExtra("series_name", series_name);
        intent.putExtra("season_name", season_name);
        intent.putExtra("episode_pos", position);
        intent.putExtra("image_url", image_url);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh the resume bars after playing
        if (episodeAdapter != null) {
            episodeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (season_list.hasFocus() && season_pos == 0) {
                        image_back.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (image_back.hasFocus()) {
                        season_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (episode_list.hasFocus()) {
                        season_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (season_list.hasFocus() && seasonAdapter != null && episodeModels.size() > 0) {
                        seasonAdapter.setSelectedItem(pre_season_pos);
                        seasonAdapter.setFocusDisable(pre_season_pos, true);
                        episode_list.requestFocus();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
