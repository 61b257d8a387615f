/*
 * Shows the catch-up guide for the channel stored in shared preferences, with a column of dates
 * and a column of programs for the chosen date. onCreateView builds a 15-day date list centred on
 * today and starts loading today's programs. Choosing a date starts a new paged program request,
 * which chains page requests until the last page arrives and then shows the merged list, focused
 * on the program marked current. Clicking a program that has an archive saves the list and opens
 * the player in catch-up mode. Key events passed in by the host move focus between the two lists
 * or return to the live screen.
 */
package com.galvalio.mytvonline.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.adapter.StalkerDateRecyclerAdapter;
import com.galvalio.mytvonline.adapter.StalkerProgramRecyclerAdapter;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EPGDateModel;
import com.galvalio.mytvonline.models.EPGDateResponse;
import com.galvalio.mytvonline.models.SelectedChannel;
import com.galvalio.mytvonline.models.StalkerEpgModel;
import com.galvalio.mytvonline.models.StalkerEpgResponse;
import com.galvalio.mytvonline.remote.RetroClass;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StalkerEpgFragment extends MyFragment {
    ImageView channel_image;
    TextView channel_name;
    LiveVerticalGridView date_list, epg_list;
    ConstraintLayout fullContainer;
    ProgressBar progressBar;

    SharedPreferenceHelper sharedPreferenceHelper;
    SelectedChannel selectedChannel;

    StalkerDateRecyclerAdapter dateRecyclerAdapter;
    StalkerProgramRecyclerAdapter programRecyclerAdapter;

    List<EPGDateModel> epgDateModelList;
    /**
     * Collects the programs of every page for the current date; the first page replaces it and
     * later pages append to it.
     */
    List<StalkerEpgModel> stalkerEpgModels = new ArrayList<>();

    /**
     * Index into epgDateModelList of the chosen date, -1 until the date list is built.
     */
    int date_pos = -1;
    /**
     * Index of the focused program, restored when focus moves from the date list to the program
     * list.
     */
    int program_pos = -1;
    /**
     * Starting page used only by getWeekModels.
     */
    int program_page = 0;
    int total_items = 0;
    /**
     * Generation counter for program requests: it grows on every first-page request, so callbacks
     * that belong to an older page chain see a different id and return without touching the lists.
     */
    int epg_request_id = 0;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_epg, container, false);
        // Must run before the code below, which reads the view fields it fills.
        initView(view);
        // Initialize
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Expects a channel to have been stored in preferences before this fragment opens.
        selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();
        channel_name.setText(selectedChannel.getChannel_num()+" "+selectedChannel.getChannel_name());
        if (selectedChannel.getLogo() != null && !selectedChannel.getLogo().isEmpty()) {
            // In HTML portal mode the default logo is always shown; otherwise the channel logo URL
            // is loaded, with the default logo as placeholder and error image.
            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                if (!selectedChannel.getLogo().startsWith("http")) {
                    sharedPreferenceHelper.getSharedPreferenceHostUrl();
                }
                Picasso.get().load(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo)
                        .error(R.drawable.no_tv_logo)
                        .into(channel_image);
            } else {

                Picasso.get().load(selectedChannel.getLogo()).placeholder(R.drawable.no_tv_logo)
                        .error(R.drawable.no_tv_logo)
                        .into(channel_image);
            }
        } else {
            Picasso.get().load(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo)
                    .into(channel_image);
        }
        // ........... EPG Date RecyclerViews..............................
        dateRecyclerAdapter = new StalkerDateRecyclerAdapter(getContext(), new ArrayList<>(),
                (model, position, isClick) -> {
                    // Keeps the date index for later focus moves; only a click reloads programs,
                    // starting at page 1 as a new request generation.
                    date_pos = position;
                    if (isClick)
                        getCurrentEpgModels(epgDateModelList.get(position).getF_mysql(), 1, true);
                    return null;
                });
        date_list.setAdapter(dateRecyclerAdapter);
        // One column without wraparound, and the selected item keeps focus after the adapter is
        // refreshed.
        date_list.setNumColumns(1);
        date_list.setLoop(false);
        date_list.setPreserveFocusAfterLayout(true);
        final View[] previousDateSelectedView = {null};
        date_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousDateSelectedView[0] != null) {
                    previousDateSelectedView[0].setSelected(false);
                    previousDateSelectedView[0] = child.itemView;
                    previousDateSelectedView[0].setSelected(true);
                }
            }
        });
        // ........... Program RecyclerView ...............................
        programRecyclerAdapter = new StalkerProgramRecyclerAdapter(getContext(), new ArrayList<>(),
                (model, position, isClick) -> {
                    // Tracks the focused program so that returning from the date list restores the
                    // same row.
                    program_pos = position;
                    if (isClick) {
                        // Only programs whose archive mark is 1 can play; the whole list goes into
                        // preferences so the player can find the program by item_pos.
                        if (model.getMark_archive() == 1) {
                            sharedPreferenceHelper.setSharedPreferenceStalkerCatchModels(programRecyclerAdapter.getModels());
                            Intent intent = new Intent(getContext(), LivePlayerActivity.class);
                            intent.putExtra("item_pos", position);
                            intent.putExtra("is_catch", true);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.program_cant_play), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return null;
                });
        epg_list.setAdapter(programRecyclerAdapter);
        epg_list.setNumColumns(1);
        epg_list.setPreserveFocusAfterLayout(true);
        epg_list.setLoop(false);
        final View[] previousEpgSelectedView = {null};
        epg_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousEpgSelectedView[0] != null) {
                    previousEpgSelectedView[0].setSelected(false);
                    previousEpgSelectedView[0] = child.itemView;
                    previousEpgSelectedView[0].setSelected(true);
                }
            }
        });
        // Catch EPG Day
        getManualWeekModels();
        return view;
    }

    /**
     * Fetches the date list from the server instead of building it locally. The Referer and Cookie
     * headers carry the portal page, MAC address, language and time zone.
     */
    private void getWeekModels(){
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String REFERER = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
        String COOKIE = "mac="+ sharedPreferenceHelper.getSharedPreferenceMacAddress()+";stb_lang=en;timezone="+ NewTVApp.time_zone;
        Call<EPGDateResponse> call;
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_epg_date_html("Bearer " + token, REFERER, COOKIE);
        }
        else{
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_epg_date("Bearer " + token, REFERER, COOKIE);
        }
        call.enqueue(new Callback<EPGDateResponse>() {
            @Override
            public void onResponse(@NonNull Call<EPGDateResponse> call, @NonNull Response<EPGDateResponse> response) {
                // An empty or missing body leaves the date list unchanged, and failures are
                // ignored.
                if (response.body() != null
                        && response.body().getJs() != null && response.body().getJs().size() != 0) {
                    epgDateModelList = response.body().getJs();
                    for (int i = 0; i < epgDateModelList.size(); i++) {
                        // Picks the first entry flagged as today; if none is flagged, date_pos
                        // keeps its previous value.
                        if (epgDateModelList.get(i).getToday() == 1) {
                            date_pos = i;
                            break;
                        }
                    }
                    dateRecyclerAdapter.setCatchUpModels(epgDateModelList, date_pos);
                    date_list.requestFocus();
                    date_list.setSelectedPosition(date_pos);
                    // Requests page program_page with isFirst false, so the request generation is
                    // not advanced and new pages are appended to the existing list.
                    getCurrentEpgModels(epgDateModelList.get(date_pos).getF_mysql(), program_page, false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<EPGDateResponse> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Builds the date list on the device, one entry per day from seven days back to seven days
     * ahead, then loads today's programs.
     */
    private void getManualWeekModels(){
        epgDateModelList = new ArrayList<>();
        // Dates are formatted as year-month-day, and that string is sent as the date in the
        // program request.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // From 7 days back to 7 days ahead, today in the middle
        for(int i = -7; i< 8; i++){
            // Shifts the current time by i whole days, computed in long; for example, i = -7 gives
            // the moment exactly seven days earlier, stored at index 0.
            Date catchDate = new Date(System.currentTimeMillis() + ((long) i * 1000*60*60*24));

            EPGDateModel epgDateModel = new EPGDateModel();
            epgDateModel.setF_mysql(simpleDateFormat.format(catchDate));
            if(i==0)
                epgDateModel.setToday(1);
            else
                epgDateModel.setToday(0);
            epgDateModelList.add(epgDateModel);
        }

        // The loop runs for i = -7..7, giving 15 entries, so index 7 holds i = 0, the entry
        // flagged as today.
        date_pos = 7;
        dateRecyclerAdapter.setCatchUpModels(epgDateModelList, date_pos);
        date_list.requestFocus();
        date_list.setSelectedPosition(date_pos);
        Log.e("Stalker", "RecyclerView OnCreate Position "+date_pos);
        // Page 1 with isFirst true starts a new request generation, so any responses still pending
        // from an earlier chain are ignored.
        getCurrentEpgModels(epgDateModelList.get(date_pos).getF_mysql(), 1, true);
    }

    /**
     * Requests one page of programs for dateStr. Each response either shows the merged list, if it
     * is the last page, or requests the next page with isFirst false. The progress bar stays
     * visible until the chain ends or fails.
     */
    private void getCurrentEpgModels(String dateStr, int page, boolean isFirst) {
        if (isFirst)
            epg_request_id++;
        // Captured so this callback can tell whether a newer request has started since it was
        // sent.
        final int request_id = epg_request_id;
        // Set Loader
        progressBar.setVisibility(View.VISIBLE);
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        Call<StalkerEpgResponse> call;
        String COOKIE = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        // HTML portals use the portal index page as Referer, and the others use the host's /c/
        // path.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String REFERER = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_catch_epg_html(selectedChannel.getStream_id(), dateStr, page, "Bearer " + token, REFERER, COOKIE);
        } else {
            String REFERER = sharedPreferenceHelper.getSharedPreferenceHostUrl()+"/c/";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_catch_epg(selectedChannel.getStream_id(), dateStr, page, "Bearer " + token, REFERER, COOKIE);
        }
        call.enqueue(new Callback<StalkerEpgResponse>() {
            @Override
            public void onResponse(@NonNull Call<StalkerEpgResponse> call, @NonNull Response<StalkerEpgResponse> response) {
                // A newer date selection has started its own chain, so this response is dropped.
                if (request_id != epg_request_id)
                    return;
                if (response.body() != null
                        && response.body().getStalkerEpgData() != null
                        && response.body().getStalkerEpgData().getTotal_items() != 0) {
                    total_items = response.body().getStalkerEpgData().getTotal_items();
                    // Page count is items divided by ten, rounded up; for example, 23 items gives
                    // 3 pages and 20 items gives 2.
                    int total_page;
                    if (total_items % 10 == 0)
                        total_page = total_items / 10;
                    else
                        total_page = (total_items / 10) + 1;
                    List<StalkerEpgModel> stalkerEpgModels1 = response.body().getStalkerEpgData().getData();
                    // A fresh copy of each page is kept, so the list held by this fragment is
                    // separate from the list in the response.
                    if (isFirst) {
                        stalkerEpgModels = new ArrayList<>(stalkerEpgModels1);
                    } else {
                        List<StalkerEpgModel> catchUpModelList_temp = new ArrayList<>(stalkerEpgModels1);
                        stalkerEpgModels.addAll(catchUpModelList_temp);
                    }
                    // The list is shown only once the page number reaches the computed last page;
                    // until then each response requests the next page.
                    if (total_page == page) {
                        int catch_pos = -1;

                        // The first program marked current gets focus; if none is current, focus
                        // goes to the top row.
                        for (int i = 0; i < stalkerEpgModels.size(); i++) {
                            if (stalkerEpgModels.get(i).isCurrent()) {
                                catch_pos = i;
                                break;
                            }
                        }
                        if (catch_pos == -1)
                            program_pos = 0;
                        else
                            program_pos = catch_pos;
                        programRecyclerAdapter.setProgramList(stalkerEpgModels);
                        epg_list.setSelectedPosition(program_pos);
                        programRecyclerAdapter.setFocusDisable(program_pos, false);
                        // catch_pos is passed even when it is -1, meaning no program on this date
                        // is marked current.
                        programRecyclerAdapter.setCurrentProgramPosition(catch_pos);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        getCurrentEpgModels(dateStr, page + 1, false);
                    }
                } else {
                    // An empty response ends the chain: on a first page the program list is
                    // cleared, and on a later page the pages collected so far are shown.
                    progressBar.setVisibility(View.GONE);
                    if (stalkerEpgModels == null || isFirst) {
                        programRecyclerAdapter.setProgramList(new ArrayList<>());
                        return;
                    }
                    programRecyclerAdapter.setProgramList(stalkerEpgModels);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StalkerEpgResponse> call, @NonNull Throwable t) {
                // Failures are handled like an empty response, after the same stale-request check.
                if (request_id != epg_request_id)
                    return;
                progressBar.setVisibility(View.GONE);
                if (stalkerEpgModels == null || isFirst) {
                    programRecyclerAdapter.setProgramList(new ArrayList<>());
                    return;
                }
                programRecyclerAdapter.setProgramList(stalkerEpgModels);
            }
        });
    }

    private void initView(@NonNull View view){
        this.channel_image = view.findViewById(R.id.channel_image);
        this.channel_name = view.findViewById(R.id.channel_name);
        this.date_list = view.findViewById(R.id.date_list);
        this.epg_list = view.findViewById(R.id.epg_list);
        this.fullContainer = view.findViewById(R.id.fullContainer);
        this.progressBar = view.findViewById(R.id.progress_bar);
        // Hidden at start; the right key checks this visibility to block moving focus while a load
        // is running.
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Replaces the content frame with the first fragment in the host activity's list, adds the
     * change to the back stack, and commits even if state has already been saved.
     */
    private void goToLiveFragment(){
        HomeActivity homeActivity = (HomeActivity) requireActivity();
        requireActivity().getSupportFragmentManager()
                .beginTransaction().replace(R.id.frame_layout, homeActivity.fragmentList.get(0))
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Returning true consumes the key; false leaves it to the caller.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_RIGHT: // Move to Program
                    // Right from the program list is consumed so focus does not leave it.
                    if (epg_list.hasFocus()) {return true;}
                    // Focus moves to programs only from the date list, and only when no page chain
                    // is loading, so the program list is never entered while partly filled.
                    if (!date_list.hasFocus() || this.progressBar.getVisibility() != View.GONE) {return true;}
                    dateRecyclerAdapter.setFocusDisable(date_pos, true);
                    epg_list.requestFocus();
                    // Restores the last focused program, or the current one after a fresh load.
                    epg_list.setSelectedPosition(program_pos);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Leave to the live screen
                    if(date_list.hasFocus()){
                        goToLiveFragment();
                        return true;
                    }
                    // Move to Date
                    if(epg_list.hasFocus()){
                        programRecyclerAdapter.setFocusDisable(program_pos, true);
                        date_list.requestFocus();
                    }
                    break;
                // Key code 290 also returns to the live screen.
                case 290:
                    goToLiveFragment();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back from the program list returns focus to the dates and is consumed;
                    // otherwise the caller handles it.
                    if(epg_list.hasFocus()){
                        programRecyclerAdapter.setFocusDisable(program_pos, true);
                        date_list.requestFocus();
                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
