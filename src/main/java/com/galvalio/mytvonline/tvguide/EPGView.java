/*
 * Hosts a TV program guide as a FrameLayout around an inflated layout holding a day label, five
 * time-header labels, a current-time marker and a vertical channel grid. onFinishInflate builds
 * the views and anchors a two-hour window at the current hour. setEpgList must come after
 * inflation, because it wraps the channel map in EPGDataImpl and builds an EpgTVAdapter for that
 * window. D-pad left/right and adapter scroll callbacks shift the window by an hour and rebuild
 * the adapter. Adapter clicks and selections reach the registered performActionOnEvent, with the
 * lastClicked fields deciding between single and double clicks.
 */
package com.galvalio.mytvonline.tvguide;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class EPGView extends FrameLayout {


    /**
     * Receives guide events: onClick for a first tap on a channel, onDoubleClick for a repeat tap
     * on the same channel, onSelected for focus moves after the first selection.
     */
    public interface performActionOnEvent{
        void onClick(int position, EPGModel mmEpgEvent);
        void onDoubleClick(int position, EPGModel mmEpgEvent);
        void onSelected(int position, EPGModel mmEpgEvent);
        void onLongClick(int position);
    }

    private View  current_time_view;
    private TextView tv_day;
    private VerticalGridView tv_live_vertical_grid;
    private performActionOnEvent listener;
    Context mContext;
    private LinkedHashMap<EPGChannel, List<EPGModel>> channel_list;

    /**
     * Visible window width: 2 × 3,600,000 = 7,200,000 ms.
     */
    private static final long EPG_TOTAL_TIME = 2 * 3600 * 1000L;
    /**
     * 3,600,000 × 5 / 4 = 4,500,000 ms, one hour fifteen minutes.
     */
    private static final long EPG_HALF_TIME = 3600 * 1000L * 5 / 4;

    private EPGModel currentSelectedEPGEvent;
    private EPGModel lastClickedEPGEvent;
    private EPGData epgData;
    private View previousSelectedChannelView;
    /**
     * Five labels spaced 30 minutes apart span the whole window: 0, 30, 60, 90 and 120 minutes
     * after mEpgStartTime.
     */
    private TextView[] tv_mEpgTime = new TextView[5];
    /**
     * Window start in epoch milliseconds; 0 tells setBaseTime the window is not yet anchored.
     */
    private long mEpgStartTime = 0L;
    private long epgCurCenterTime = 0;
    public int currentSelectedChannelPosition = 0;
    public int lastClickedChannelPosition = 0;
    /**
     * Refreshes the current time indicator
     */
    private Handler current_time_view_handler = new Handler();

    public EPGView(Context context) {
        super(context);
        mContext = context;
    }

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public EPGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without attaching so the views can be looked up first; addView then attaches
        // them.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_epg_tvos, this, false);

        current_time_view = rootView.findViewById(R.id.current_time_view);
        tv_day = rootView.findViewById(R.id.day);

        tv_mEpgTime[0] = rootView.findViewById(R.id.text1);
        tv_mEpgTime[1] = rootView.findViewById(R.id.text2);
        tv_mEpgTime[2] = rootView.findViewById(R.id.text3);
        tv_mEpgTime[3] = rootView.findViewById(R.id.text4);
        tv_mEpgTime[4] = rootView.findViewById(R.id.text5);

        tv_live_vertical_grid = rootView.findViewById(R.id.live_vertical_grid);

        addView(rootView);

        // mEpgStartTime is still 0 here, so the offset is ignored and the window is anchored to
        // the current hour.
        setBaseTime(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



    /**
     * Shifts the window one hour when the selected event touches its edge in the requested
     * direction. With window 10:00–12:00 and selected event 11:30–12:30, right moves it to
     * 11:00–13:00. Returns false when no event is selected or the event lies inside the window.
     */
    public boolean setCustomCenterTime(boolean left, boolean right) {

        if (left && currentSelectedEPGEvent != null) {
            long startTime = currentSelectedEPGEvent.getStart_time();
            long endTime = currentSelectedEPGEvent.getEnd_time();

            if (startTime <= mEpgStartTime) {
                setBaseTime(-3600000);
                return true;
            }
        } else if (right && currentSelectedEPGEvent != null) {
            long startTime = currentSelectedEPGEvent.getStart_time();
            long endTime = currentSelectedEPGEvent.getEnd_time();
            if (endTime >= mEpgStartTime + 3600000 * 2) {
                setBaseTime(3600000);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean actionResult = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (setCustomCenterTime(true, false)) {
                    actionResult = true;
                    // The adapter is rebuilt so its cells match the new window bounds.
                    setEPGAdapter(epgData);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (setCustomCenterTime(false, true)) {
                    actionResult = true;
                    setEPGAdapter(epgData);
                }
                break;
        }
        return actionResult;
    }


    public void setEpgList(LinkedHashMap<EPGChannel, List<EPGModel>> channel_list) {
        this.channel_list = channel_list;
        epgData = new EPGDataImpl(this.channel_list);
        setEPGAdapter(epgData);
    }

    /**
     * Maps event clicks to onDoubleClick and event selection to onClick, reporting catPos as the
     * position; chanPos is not passed on.
     */
    EPGClickListener clickListener = new EPGClickListener() {
        @Override
        public void onEventClicked(int catPos, int chanPos, EPGModel event) {
                if (listener != null){
                    listener.onDoubleClick(catPos, event);
                }

        }

        @Override
        public void onEventSelected(int catPos, int chanPos, EPGModel event) {
            if (listener != null){
                listener.onClick(catPos, event);
            }
        }

        @Override
        public void onChannelClicked(int channelPos, EPGChannel mChanel) {

        }

        @Override
        public void onLongClicked(int channelPos) {
            if (listener != null){
                listener.onLongClick(channelPos);
            }
        }

        @Override
        public void onResetButtonClicked() {

        }
    };

    /**
     * Maps a first click to onClick, later clicks to onDoubleClick and selection to onSelected,
     * reporting the channel position and dropping epgPosition.
     */
    EpgKeypadListener keypadListener = new EpgKeypadListener() {
        @Override
        public void onEpgFirstClicked(EPGModel event, int channelPosition, int epgPosition) {
            if (listener != null){
                listener.onClick(channelPosition, event);

            }
        }

        @Override
        public void onEpgClicked(EPGModel event, int channelPosition, int epgPosition) {
            if (listener != null){
                listener.onDoubleClick(channelPosition, event);

            }
        }

        @Override
        public void onEpgSelected(EPGModel event, int channelPosition, int epgPosition) {
            if (listener != null){
                listener.onSelected(channelPosition, event);
            }
        }
    };

    public void setOnActionListener(performActionOnEvent listener) {
        this.listener = listener;
    }

    /**
     * On the first call the start is rounded down to the hour, e.g. 10:47:12 becomes 10:00:00
     * because now % 3600000 removes the 47:12 part. Later calls add the offset in milliseconds,
     * and the labels and marker are redrawn each time.
     */
    private void setBaseTime(long offset) {
        if (mEpgStartTime == 0) {
            long now = System.currentTimeMillis();
            mEpgStartTime = now - (now % 3600000);
            epgCurCenterTime = now;
        } else {
            mEpgStartTime += offset;
        }

        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat hour24 = null;
        boolean is24h = false;

        // In 12-hour mode each label joins "hh:mm" with a lowercased AM/PM marker, e.g. 02:30 and
        // PM give "02:30pm".
        if (DateFormat.is24HourFormat(mContext)) {
            is24h = true;
        } else {
            hour = new SimpleDateFormat("hh:mm");
            hour24 = new SimpleDateFormat("a");
        }

        // Recomputed because the window may have moved past or onto the current time.
        calculateCurrentTimeViewPosition();

        tv_day.setText(day.format(new Date(mEpgStartTime)));
        for (int i = 0; i < tv_mEpgTime.length; i++) {
            // With start 10:00 this yields 10:00, 10:30, 11:00, 11:30 and 12:00; the largest
            // offset, 7,200,000, fits in an int.
            Date date = new Date(mEpgStartTime + 1800000 * i);
            if (is24h) {
                tv_mEpgTime[i].setText(hour.format(date));
            } else {
                tv_mEpgTime[i].setText(hour.format(date) + hour24.format(date).toLowerCase());
            }
        }
    }

    private void setEPGAdapter(EPGData epgData) {
        if (epgData != null) {

            // A new adapter is built on every call, taking the window bounds plus the selected
            // event and channel row that this view keeps across rebuilds.
            EpgTVAdapter epgTVAdapter = new EpgTVAdapter(mContext, epgData, mEpgStartTime, mEpgStartTime + EPG_TOTAL_TIME, currentSelectedEPGEvent, currentSelectedChannelPosition, new EpgTVAdapter.adapterInterface() {
                @Override
                public void onClick(EPGChannel channel, EPGModel event, int channelPosition) {
                    if (lastClickedEPGEvent != null){
                        if (channelPosition == lastClickedChannelPosition){
                            if (listener != null){
                                listener.onDoubleClick(channelPosition, event);
                            }
                        }
                        else {
                            if (listener != null){
                                lastClickedEPGEvent = event;
                                lastClickedChannelPosition = channelPosition;
                                listener.onClick(channelPosition, event);
                            }
                        }
                    }
                    else {
                        if (listener != null){
                            lastClickedEPGEvent = event;
                            lastClickedChannelPosition = channelPosition;
                            listener.onClick(channelPosition, event);
                        }
                    }


                }

                @Override
                public void onLongClick(int position) {
                    if (listener != null){
                        listener.onLongClick(position);
                    }
                }

                @Override
                public void onSelect(EPGChannel channel, EPGModel event, int channelPosition) {
                    if (currentSelectedEPGEvent == null){
                        if (listener != null){
                            listener.onClick(channelPosition, event);
                            lastClickedEPGEvent = event;
                            lastClickedChannelPosition = channelPosition;
                        }
                    }
                    else {
                        if (listener != null){
                            listener.onSelected(channelPosition, event);
                        }
                    }

                    currentSelectedEPGEvent = event;

                }

                @Override
                public void onScroll(int direction) {
                    // direction multiplies one hour, so -1 moves the window back an hour before
                    // the adapter is rebuilt.
                    setBaseTime(direction * 3600000);
                    setEPGAdapter(EPGView.this.epgData);
                }
            });


            tv_live_vertical_grid.setAdapter(epgTVAdapter);
            // Restores the cached row after the adapter replacement.
            tv_live_vertical_grid.setSelectedPosition(currentSelectedChannelPosition);

            // Tracks the focused row and moves the selected state from the previous row's channel
            // view to the new one. Assumes every child is an EpgTVAdapter.TestViewHolder.
            tv_live_vertical_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);

                    currentSelectedChannelPosition = position;// cache selected position

                    if (previousSelectedChannelView != null) {
                        previousSelectedChannelView.setSelected(false);
                    }
                    previousSelectedChannelView = ((EpgTVAdapter.TestViewHolder) child).ll_epg_channel_view;
                    previousSelectedChannelView.setSelected(true);
                }
            });
        }
    }

    /**
     * Searches epgData linearly for the matching stream id and selects that row, falling back to
     * row 0 when none matches. Needs setEpgList to have run, since the row count and epgData come
     * from it.
     */
    public void selectCurrentSelected(EPGChannel channel) {
        if (channel_list != null && channel != null) {
            int position = 0;
            int tempCount = -1;
            for (int i = 0; i < channel_list.size(); i++) {
                EPGChannel channel1 = epgData.getChannel(i);
                if (channel.getStream_id() == channel1.getStream_id()) {
                    position = i;
                    tempCount = position;
                    break;
                }
            }
            if (tempCount == -1){
                position = 0;
            }
            else {
                position = tempCount;
            }
            tv_live_vertical_grid.setSelectedPosition(position);
        }
    }

    private void calculateCurrentTimeViewPosition(){
        // The marker is shown only while now lies strictly inside the window.
        if (System.currentTimeMillis() > mEpgStartTime && System.currentTimeMillis() < (mEpgStartTime + EPG_TOTAL_TIME)){
            current_time_view.setVisibility(VISIBLE);
            float hour = (float) (System.currentTimeMillis() - mEpgStartTime) / (1000 * 60 * 60);
            // Offset equals elapsed hours times the per-hour width from getChannelWidth; with
            // start 10:00 and now 10:30, hour is 0.5 and the margin is half that width. The
            // channel column width is then added to the offset.
            int margin =  (int) (EpgTVAdapter.getChannelWidth(mContext) * hour);
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((2), ViewGroup.LayoutParams.MATCH_PARENT);
            mParams.setMargins((int) mContext.getResources().getDimension(R.dimen.epg_grid_channel_layout_width) + margin, 0, 0, 0);
            current_time_view.setLayoutParams(mParams);

            // Removing pending callbacks first keeps a single one-second refresh scheduled,
            // however often this runs.
            current_time_view_handler.removeCallbacks(current_time_view_runnable);
            current_time_view_handler.postDelayed(current_time_view_runnable, 1000);
        }
        else {
            // Outside the window the refresh loop stops until setBaseTime calls this again.
            current_time_view_handler.removeCallbacks(current_time_view_runnable);
            current_time_view.setVisibility(GONE);
        }
    }

    /**
     * Re-running the calculation reschedules itself, giving a one-second refresh loop.
     */
    Runnable current_time_view_runnable = new Runnable() {
        @Override
        public void run() {
            calculateCurrentTimeViewPosition();
        }
    };
}
