/*
 * Shows the program guide for the channel stored in shared preferences as the selected one. It
 * fetches that channel's full listing through the Retrofit service and splits it into one entry
 * per day. The days fill a date list, and the chosen day's events fill a program list. Picking an
 * event that has an archive saves that day's events and opens the player in catch-up mode.
 * Remote-key handling moves focus between the two lists or replaces this fragment with the first
 * fragment of the home activity.
 */
package com.galvalio.mytvonline.activities.xc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.adapter.DateRecyclerAdapter;
import com.galvalio.mytvonline.adapter.ProgramRecyclerAdapter;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.fragment.MyFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CatchUpEpg;
import com.galvalio.mytvonline.models.CatchUpEpgResponse;
import com.galvalio.mytvonline.models.CatchupModel;
import com.galvalio.mytvonline.models.SelectedChannel;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Function;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XCEpgFragment extends MyFragment {

    ImageView channel_image;
    TextView channel_name;
    LiveVerticalGridView date_list, epg_list;
    ProgramRecyclerAdapter programRecyclerAdapter;
    DateRecyclerAdapter dateRecyclerAdapter;
    ProgressBar progressBar;
    ConstraintLayout fullContainer;

    List<CatchupModel> catchupModels;
    List<CatchUpEpg> catchUpEpgList;
    List<CatchUpEpg> currentEventList = new ArrayList<>();

    /**
     * Both start at -1 and are overwritten by the adapter callbacks and by the load step; the key
     * handler passes them back to the adapters to toggle focus and to restore the program
     * selection.
     */
    int date_pos=-1, program_pos=-1;
    SharedPreferenceHelper sharedPreferenceHelper;
    SelectedChannel selectedChannel;
    /**
     * This pattern is the grouping key, the label of each day entry and the string matched against
     * today; the same pattern string is passed to Function.getDateFromString to parse a label back
     * before weekFormat turns it into a weekday name.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d yyyy");
    SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg, container, false);

        initView(view);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // The stored channel supplies the header text, the logo and the stream id sent with the
        // guide request.
        selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();

        channel_name.setText(selectedChannel.getChannel_num() + " " + selectedChannel.getChannel_name());
        if(selectedChannel.getLogo()!=null && !selectedChannel.getLogo().isEmpty()) {
            Picasso.get()
                    .load(selectedChannel.getLogo())
                    .placeholder(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo)
                    .into(channel_image);
        }
        else {
            Picasso.get().load(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).into(channel_image);

        }

        // The callback records every position, but only a selection reloads the program list. It
        // refers to programRecyclerAdapter, which is assigned below; this works because the date
        // list stays empty until the load finishes.
        dateRecyclerAdapter = new DateRecyclerAdapter(getContext(), new ArrayList<>(),
                (model, position, isSelected) -> {

                    date_pos = position;

                    if (isSelected) {
                        currentEventList = model.getEpgEvents();
                        int nowPlayingPos = -1;
                        // The loop never breaks, so the last event flagged now_playing == 1 wins.
                        // For flags [0,1,0], nowPlayingPos and program_pos are both 1; for
                        // [0,0,0], program_pos falls back to 0 while -1 is still passed as the
                        // current program position.
                        for (int i=0; i<currentEventList.size(); i++) {
                            if (currentEventList.get(i).getNow_playing() == 1) {
                                nowPlayingPos = i;
                            }
                        }
                        if (nowPlayingPos==-1) program_pos = 0;
                        else program_pos = nowPlayingPos;

                        programRecyclerAdapter.setProgramList(currentEventList);
                        epg_list.setSelectedPosition(program_pos);
                        programRecyclerAdapter.setFocusDisable(program_pos, false);
                        programRecyclerAdapter.setCurrentProgramPosition(nowPlayingPos);
                    }
                    return null;
                });
        date_list.setAdapter(dateRecyclerAdapter);
        date_list.setNumColumns(1);
        date_list.setLoop(false);
        date_list.setPreserveFocusAfterLayout(true);

        // A one-element array acts as a mutable holder that the anonymous listener can update.
        View[] previousSelectedView0 = {null};
        date_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView0[0] != null) {
                    previousSelectedView0[0].setSelected(false);

                    previousSelectedView0[0] = child.itemView;
                    previousSelectedView0[0].setSelected(true);
                }
            }
        });

        // The saved list is the whole current day, so the item_pos extra is this event's index
        // within that saved list, and the player gets is_catch = true.
        programRecyclerAdapter = new ProgramRecyclerAdapter(getContext(), new ArrayList<>(), (epg, position, isSelected) -> {

            program_pos = position;

            if (isSelected) {
                if (epg.getHas_archive() == 1) {
                    sharedPreferenceHelper.setSharedPreferenceCatchUpModels(currentEventList);

                    Intent intent = new Intent(getContext(), LivePlayerActivity.class);
                    intent.putExtra("item_pos", position);
                    intent.putExtra("is_catch", true);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getContext(), getString(R.string.program_cant_play), Toast.LENGTH_SHORT).show();
                }
            }
            return null;
        });

        epg_list.setAdapter(programRecyclerAdapter);
        epg_list.setNumColumns(1);
        epg_list.setPreserveFocusAfterLayout(true);
        epg_list.setLoop(false);

        View[] previousSelectedView = {null};
        epg_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);

                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        // The request is sent only after both adapters exist, because its response handler fills
        // them.
        getFullEpgModels();

        return view;
    }

    /**
     * Shows the spinner and queues an asynchronous request using the stored host, credentials and
     * the channel's stream id. A non-empty listing goes to getCatchupModels, which hides the
     * spinner. A null body, an empty listing or a failure leaves an empty list, hides the spinner
     * and shows a toast. The catch handles exceptions thrown while the call is being built.
     */
    private void getFullEpgModels() {
        progressBar.setVisibility(View.VISIBLE);

        try {
            RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_full_epg(sharedPreferenceHelper.getSharedPreferenceUsername(),
                    sharedPreferenceHelper.getSharedPreferencePassword(), selectedChannel.getStream_id()).enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    if (getContext() == null) return; // the home screen has gone before the answer came
                    if (response.body() != null && response.body().getEpg_listings().size() != 0) {
                        catchUpEpgList = response.body().getEpg_listings();

                        getCatchupModels(catchUpEpgList);
                    }
                    else {
                        catchUpEpgList = new ArrayList<>();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "No Epg Available", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    if (getContext() == null) return;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "No Epg Available", Toast.LENGTH_SHORT).show();
                    catchUpEpgList = new ArrayList<>();
                }
            });
        }
        catch (Exception e) {
            Toast.makeText(getContext(), "No Epg Available", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the listing in order and starts a new group whenever an event's day string differs
     * from the previous one. Only neighbouring events with the same day are merged, so a day that
     * comes back later forms a second entry. For days A, A, B, the two A events are closed into
     * one model when B appears, and B is closed at the end.
     */
    private void getCatchupModels(List<CatchUpEpg> catchUpEpgList) {
        catchupModels = new ArrayList<>();

        String date = null;
        int count = 0;
        List<CatchUpEpg> catchUpEpgList1 = new ArrayList<>();

        for (CatchUpEpg epg : catchUpEpgList) {
            count ++;

            Calendar calendar = Calendar.getInstance();
            // Start timestamps are multiplied by 1000 to become milliseconds; the 1000L literal
            // makes the product a long.
            calendar.setTimeInMillis(epg.getStart_timestamp() * 1000L);
            String currentTime = simpleDateFormat.format(calendar.getTime());

            if (date == null) {
                date = currentTime;
                catchUpEpgList1 = new ArrayList<>();
            }

            // Closes the group that has been building for the previous day before this event opens
            // the next one.
            if (!currentTime.equals(date)) {
                CatchupModel catchupModel = new CatchupModel();
                catchupModel.setName(date);
                catchupModel.setDayofweek(weekFormat.format(Function.getDateFromString("MMM d yyyy", date)));
                catchupModel.setEpgEvents(catchUpEpgList1);
                catchupModels.add(catchupModel);

                catchUpEpgList1 = new ArrayList<>();
                date = currentTime;
            }
            catchUpEpgList1.add(epg);

            // count matches the size only on the last element, so this flushes the final group
            // after the last event has been added to it. A single-event list gives exactly one
            // model.
            if (count == catchUpEpgList.size()) {
                CatchupModel catchupModel = new CatchupModel();
                catchupModel.setName(date);
                catchupModel.setDayofweek(weekFormat.format(Function.getDateFromString("MMM d yyyy", date)));
                catchupModel.setEpgEvents(catchUpEpgList1);
                catchupModels.add(catchupModel);
            }
        }
        progressBar.setVisibility(View.GONE);
        // Today's day is chosen if it exists, otherwise the first day. The program list is then
        // filled with the same now-playing rule as the date callback. Focus goes to the date list
        // last, with today's row selected.
        if (catchupModels.size() > 0) {
            date_pos = getCurrentDatePosition(catchupModels);

            dateRecyclerAdapter.setCatchUpModels(catchupModels, date_pos);
            currentEventList = catchupModels.get(date_pos).getEpgEvents();

            int nowPlayingPos = -1;
            for (int i=0; i<currentEventList.size(); i++) {
                if (currentEventList.get(i).getNow_playing() == 1) {
                    nowPlayingPos = i;
                }
            }
            if (nowPlayingPos==-1) program_pos = 0;
            else program_pos = nowPlayingPos;

            programRecyclerAdapter.setProgramList(currentEventList);
            epg_list.setSelectedPosition(program_pos);
            programRecyclerAdapter.setFocusDisable(program_pos, false);
            programRecyclerAdapter.setCurrentProgramPosition(nowPlayingPos);

            date_list.requestFocus();
            date_list.setSelectedPosition(date_pos);
        }
        else {
            Toast.makeText(getContext(), "No Epg Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the current date the same way as the labels and returns the first case-insensitive
     * match. It returns 0 when no label matches, for example when every listing falls on another
     * day.
     */
    private int getCurrentDatePosition(List<CatchupModel> catchupModels) {
        for (int i=0; i<catchupModels.size(); i++) {
            String date = simpleDateFormat.format(new Date());
            if (date.equalsIgnoreCase(catchupModels.get(i).getName())) return i;
        }

        return 0;
    }

    /**
     * The spinner starts hidden; getFullEpgModels shows it while loading, and the right-key
     * handler checks it.
     */
    private void initView(View view) {
        channel_image = view.findViewById(R.id.channel_image);
        channel_name = view.findViewById(R.id.channel_name);
        date_list = view.findViewById(R.id.date_list);
        epg_list = view.findViewById(R.id.epg_list);
        fullContainer = view.findViewById(R.id.fullContainer);
        progressBar = view.findViewById(R.id.progress_bar);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * The cast requires the host to be HomeActivity. The replacement is added to the back stack,
     * and commitAllowingStateLoss lets it run even after the activity has saved its state.
     */
    private void goToLiveFragment() {
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, ((HomeActivity)requireActivity()).fragmentList.get(0)).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Acts only on ACTION_DOWN. A return of true means the event was consumed; false lets it
     * continue to other handlers.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Back in the program list disables focus on the selected program item and returns
                // focus to the dates. Back pressed while the date list has focus is not consumed
                // here.
                case KeyEvent.KEYCODE_BACK:
                    if (epg_list.hasFocus()) {
                        programRecyclerAdapter.setFocusDisable(program_pos, true);
                        date_list.requestFocus();

                        return true;
                    }
                    break;

                // Left in the date list leaves this screen. Left in the program list moves focus
                // back to the dates but still returns false, so the event is not consumed.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (date_list.hasFocus()) {
                        goToLiveFragment();
                        return true;
                    }
                    if (epg_list.hasFocus()) {
                        programRecyclerAdapter.setFocusDisable(program_pos, true);
                        date_list.requestFocus();
                    }
                    break;

                // To disable focus of dateRecyclerAdapter Item on Right Key of Remote
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right is consumed with no effect when the program list already has focus,
                    // when the date list lacks focus, or while the spinner is showing. Otherwise
                    // the selected date item loses focusability, and the program list takes focus
                    // at the stored program_pos.
                    if (epg_list.hasFocus()) return true;

                    if (!date_list.hasFocus() || progressBar.getVisibility() != View.GONE) return true;

                    dateRecyclerAdapter.setFocusDisable(date_pos, true);
                    epg_list.requestFocus();
                    epg_list.setSelectedPosition(program_pos);
                    break;

                // Key code 290 redirects to the Live fragment
                case 290:
                    goToLiveFragment();
                    break;
            }
        }
        return false;
    }
}
