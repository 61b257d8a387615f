/*
 * Shows a TV guide as a scrolling grid of channels against a two-hour time window, with five
 * half-hour header labels, a date label and a line marking the current time. The window start is
 * an hour boundary kept in mEpgStartTime; setBaseTime moves it, relabels the header and
 * repositions the time line. Each change of window or data builds a fresh EpgTVAdapter from
 * epgData, mEpgStartTime and the remembered selection. The adapter's click, select and scroll
 * callbacks feed back into this view and are forwarded to a performActionOnEvent listener, and
 * D-pad left and right shift the window by an hour when the selected event reaches an edge.
 */
package com.galvalio.mytvonline.activities.xc.tvguide;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class EPGView extends FrameLayout {

    Context mContext;
    /**
     * The event most recently reported by the adapter's onSelect, and the one last recorded as
     * clicked, which the adapter callbacks use to tell a first selection or a repeat click.
     */
    private EPGEvent currentSelectedEPGEvent, lastClickedEPGEvent;
    private LinkedHashMap<EPGChannel, List<EPGEvent>> channel_list;
    /**
     * Evaluates in int arithmetic to 4,500,000.
     */
    private static final long EPG_HALF_TIME = 1800 * 1000 * 1000 / 400;
    /**
     * Window length: two hours in milliseconds, so the five labels at 30-minute steps cover its
     * start, each half hour and its end.
     */
    private static final long EPG_TOTAL_TIME = 7200000L;
    private TextView tv_mEpgTime[] = new TextView[5];
    private performActionOnEvent listener;
    private VerticalGridView tv_live_vertical_grid;
    private View previousSelectedChannelView;
        private View current_time_view;
    private TextView tv_day;
    private EPGData epgData;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler current_time_view_handler = new Handler();
    /**
     * Zero means the window start has not been set yet, and setBaseTime tests for that.
     */
    private long mEpgStartTime = 0;
    /**
     * Both are passed into each new adapter or compared on click, so they outlive adapter
     * rebuilds.
     */
    public int currentSelectedChannelPosition = 0, lastClickedChannelPosition = 0;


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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without attaching and added below, so the view references can be looked up
        // before the tree joins this layout.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_epg_tvos, this, false);

        current_time_view = v.findViewById(R.id.current_time_view);
        tv_day = v.findViewById(R.id.day);
        tv_mEpgTime[0] = v.findViewById(R.id.text1);
        tv_mEpgTime[1] = v.findViewById(R.id.text2);
        tv_mEpgTime[2] = v.findViewById(R.id.text3);
        tv_mEpgTime[3] = v.findViewById(R.id.text4);
        tv_mEpgTime[4] = v.findViewById(R.id.text5);

        tv_live_vertical_grid = v.findViewById(R.id.live_vertical_grid);

        addView(v);

        // The first call finds mEpgStartTime still zero, so it sets the window from the clock and
        // the 0 offset has no effect.
        setBaseTime(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Returns true only when the window moved; otherwise the key is not consumed and
                // normal focus movement takes place.
                boolean isCustomTimeSet = setCustomCenterTime(false, true);
                if (isCustomTimeSet) {
                    setEPGAdapter(epgData);
                }
                return isCustomTimeSet;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                isCustomTimeSet = setCustomCenterTime(true, false);
                if (isCustomTimeSet) {
                    setEPGAdapter(epgData);
                }
                return isCustomTimeSet;
        }
        return false;
    }

    public void setEpgList(LinkedHashMap<EPGChannel, List<EPGEvent>> channel_list) {
        this.channel_list = channel_list;
        // The adapter reads channels and events through this wrapper, while the raw map is kept
        // for the channel count used by selectCurrentSelected.
        epgData = new EPGDataImpl(channel_list);
        setEPGAdapter(epgData);
    }

    public void setOnActionListener(performActionOnEvent listener) {
        this.listener = listener;
    }

    private long epgCurCenterTime = 0;

    private void setBaseTime(long addTime) {
        if (mEpgStartTime == 0) {
            long curTime = System.currentTimeMillis();
            // Floors the clock to the hour: at 14:47:10 the window starts at 14:00:00 and runs to
            // 16:00:00.
            mEpgStartTime = curTime - curTime % (60 * 60 * 1000);
            epgCurCenterTime = curTime; //Set current center time
        } else {
            // Later calls shift the window by a signed offset, such as -3600000 for one hour back.
            mEpgStartTime += addTime;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf_dd_MM_yyyy = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat f_h_mm_AMPM = null;
        // With the 12-hour setting the time and the AM/PM marker come from separate formats and
        // are joined with the marker lowercased, giving labels like "02:30pm".
        if (!DateFormat.is24HourFormat(mContext)) {
            f = new SimpleDateFormat("hh:mm");
            f_h_mm_AMPM = new SimpleDateFormat("a");
        }
        // The current-time line depends on mEpgStartTime, so it is placed again after every shift.
        calculateCurrentTimeViewPosition();

        // date information
        tv_day.setText(sdf_dd_MM_yyyy.format(new Date(mEpgStartTime)));

        for (int i = 0; tv_mEpgTime.length > i; i++) {
            // Label i shows the window start plus i half hours: with a 14:00 start the labels read
            // 14:00, 14:30, 15:00, 15:30 and 16:00.
            Date rawDate = new Date(mEpgStartTime + 1800000L * i);
            if (f_h_mm_AMPM != null) {
                tv_mEpgTime[i].setText(f.format(rawDate) + f_h_mm_AMPM.format(rawDate).toLowerCase());
            } else {
                tv_mEpgTime[i].setText(f.format(rawDate));
            }
        }
    }

    private void setEPGAdapter(EPGData epgData) {
        if (epgData != null) {
            // The adapter gets the window bounds and the remembered event and row so a rebuilt
            // grid keeps the viewer's place.
            EpgTVAdapter epgTVAdapter = new EpgTVAdapter(mContext, epgData, mEpgStartTime, mEpgStartTime + EPG_TOTAL_TIME, currentSelectedEPGEvent, currentSelectedChannelPosition, new EpgTVAdapter.adapterInterface() {

                @Override
                public void onClick(EPGChannel epgChannel, EPGEvent epgEvent, int channelList) {
                    //Double click
                    if (lastClickedEPGEvent != null && channelList == lastClickedChannelPosition) {
                        if (listener != null) {
                            listener.onDoubleClick(channelList, epgEvent);
                        }
                    } else {
                        //Single click
                        if (listener != null) {
                            // The click is recorded only when a listener is set, so without one
                            // every later click stays a single click.
                            lastClickedEPGEvent = epgEvent;
                            lastClickedChannelPosition = channelList;
                            listener.onClick(channelList, epgEvent);
                        }
                    }
                }

                @Override
                public void onLongClick(int position) {
                    if (listener != null) {
                        listener.onLongClick(position);
                    }
                }

                @Override
                public void onSelect(EPGChannel epgChannel, EPGEvent epgEvent, int channelList) {
                    // The first selection, before any event has been selected, is reported as a
                    // click and recorded as the last click, so the event under focus is treated as
                    // picked.
                    if (currentSelectedEPGEvent == null) {
                        //Select the current on EPG when not focused on EPG
                        if (listener != null) {
                            listener.onClick(channelList, epgEvent);
                            lastClickedEPGEvent = epgEvent;
                            lastClickedChannelPosition = channelList;
                        }
                    } else {
                        if (listener != null) {
                            listener.onSelected(channelList, epgEvent);
                        }
                    }
                    currentSelectedEPGEvent = epgEvent;
                }

                @Override
                public void onScroll(int hours) {
                    // Shifts the window by whole hours, for example -2 moves it back two hours,
                    // then rebuilds the grid for the new range.
                    setBaseTime(1000 * 60 * 60 * hours);
                    setEPGAdapter(EPGView.this.epgData);
                }
            });

            tv_live_vertical_grid.setAdapter(epgTVAdapter);
            // Restores the row that was focused before the rebuild.
            tv_live_vertical_grid.setSelectedPosition(currentSelectedChannelPosition);

            tv_live_vertical_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    currentSelectedChannelPosition = position;
                    //Handle background color of channel
                    EpgTVAdapter.TestViewHolder epgTestViewHolder;
                    if (previousSelectedChannelView != null) {
                        previousSelectedChannelView.setSelected(false);
                    }
                    // The cast assumes every row holder the adapter creates is a TestViewHolder.
                    epgTestViewHolder = (EpgTVAdapter.TestViewHolder) child;
                    // Only one channel view is marked selected at a time: the old one is cleared
                    // before the new one is stored and set.
                    previousSelectedChannelView = epgTestViewHolder.ll_epg_channel_view;
                    previousSelectedChannelView.setSelected(true);
                }
            });
        }
    }

    /**
     * Maps another callback set onto the listener: an event click becomes onDoubleClick, an event
     * selection becomes onClick, and channel and reset callbacks do nothing.
     */
    EPGClickListener clickListener = new EPGClickListener() {
        @Override
        public void onEventClicked(int channelPosition, int eventPosition, EPGEvent epgEvent) {
            if (listener != null) {
                listener.onDoubleClick(channelPosition, epgEvent);
            }
        }

        @Override
        public void onEventSelected(int channelPosition, int eventPosition, EPGEvent epgEvent) {
            if (listener != null) {
                listener.onClick(channelPosition, epgEvent);
            }
        }

        @Override
        public void onLongClicked(int eventPosition) {
            if (listener != null) {
                listener.onLongClick(eventPosition);
            }
        }

        @Override
        public void onChannelClicked(int channelPosition, EPGChannel epgChannel) {
        }

        @Override
        public void onResetButtonClicked() {
        }
    };


    /**
     * Finds the row whose channel has the same stream id as epg by scanning in order and moves the
     * grid there, falling back to row 0 when no row matches; it does nothing until a channel list
     * has been set.
     */
    public void selectCurrentSelected(EPGChannel epg) {
        if (channel_list != null && epg != null) {


            int selectedindex = -1;

            for (int i = 0; i < channel_list.size(); i++) {

                EPGChannel ec = epgData.getChannel(i);
                if (epg.getStream_id() == ec.getStream_id()) {
                    selectedindex = i;
                    break;
                }
            }

            if (selectedindex == -1) {
                selectedindex = 0;
            }

            tv_live_vertical_grid.setSelectedPosition(selectedindex);

        }
    }

    /**
     * Posted once a second by calculateCurrentTimeViewPosition, so the line keeps moving while now
     * lies inside the window.
     */
    Runnable current_time_view_runnable = new Runnable() {
        @Override
        public void run() {
            calculateCurrentTimeViewPosition();
        }
    };

    private void calculateCurrentTimeViewPosition() {
        if (System.currentTimeMillis() > mEpgStartTime && System.currentTimeMillis() < mEpgStartTime + EPG_TOTAL_TIME) {
            current_time_view.setVisibility(VISIBLE);
            // Elapsed time since the window start in hours, as a fraction: at 14:30 with a 14:00
            // start this is 0.5.
            float hoursElapsed = ((float)(System.currentTimeMillis()-mEpgStartTime) / (1000 * 60 * 60));
            int lefMargin = (int) (hoursElapsed * EpgTVAdapter.getChannelWidth(mContext));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The offset is the channel-name column width plus hours elapsed times the adapter's
            // per-hour width; a 0.5 fraction puts the line halfway across the first hour.
            params.setMargins((int) mContext.getResources().getDimension(R.dimen.epg_grid_channel_layout_width)+ lefMargin, 0, 0, 0);
            current_time_view.setLayoutParams(params);
            // Removing before posting keeps at most one pending update even when this method is
            // also called from setBaseTime.
            current_time_view_handler.removeCallbacks(current_time_view_runnable);
            current_time_view_handler.postDelayed(current_time_view_runnable, 1000);
        } else {
            // Outside the window the line is hidden and the once-a-second updates stop until a
            // later call finds now inside the window.
            current_time_view_handler.removeCallbacks(current_time_view_runnable);
            current_time_view.setVisibility(GONE);
        }
    }

    /**
     * Callbacks to the screen hosting the guide; each takes the channel row position, and
     * onLongClick gets the position the adapter passes.
     */
    public interface performActionOnEvent {
        void onClick(int channel_position, EPGEvent epgEvent);

        void onDoubleClick(int channel_position, EPGEvent epgEvent);

        void onSelected(int channel_position, EPGEvent epgEvent);

        void onLongClick(int currentSelectedPosition);
    }

    /**
     * Maps keypad callbacks onto the listener: selection becomes onSelected, a first click becomes
     * onClick, and a repeated click becomes onDoubleClick.
     */
    EpgKeypadListener keypadListener = new EpgKeypadListener() {
        @Override
        public void onEpgSelected(EPGEvent epgEvent, int channelPosition, int epgEventPosition) {
            if (listener != null) {
                listener.onSelected(channelPosition, epgEvent);
            }
        }

        @Override
        public void onEpgFirstClicked(EPGEvent epgEvent, int channelPosition, int epgEventPosition) {
            if (listener != null) {
                listener.onClick(channelPosition, epgEvent);
            }
        }

        @Override
        public void onEpgClicked(EPGEvent epgEvent, int channelPosition, int epgEventPosition) {
            if (listener != null) {
                listener.onDoubleClick(channelPosition, epgEvent);
            }

        }

    };

    /***
     * Shifts the epg start time by one hour when the selected event reaches the edge
     *
     * @param isLeft for moving the time to the left by an hour
     * @param isRight for moving the time to the right by an hour
     * @return whether the time was shifted or not
     */
    public boolean setCustomCenterTime(boolean isLeft, boolean isRight) {
        // Stays false when no event is selected or neither direction is set; the left check takes
        // priority if both flags are true.
        boolean res = false;
        if (isLeft) {
            if (currentSelectedEPGEvent != null) {
                //Check whether the current Time of the EPG is after the starting time of the show
                long eventStartTime = currentSelectedEPGEvent.getStart_time();
                long eventEndTime = currentSelectedEPGEvent.getEnd_time();
                // Steps back when the selected event starts at or before the window start: with a
                // 14:00 window, an event from 13:30 to 14:30 moves the window to 13:00 to 15:00.
                if (eventStartTime <= mEpgStartTime) {
                    res = true;
                    setBaseTime(-3600000L);
                }
            }
        } else if (isRight) {
            if (currentSelectedEPGEvent != null) {
                long eventStartTime = currentSelectedEPGEvent.getStart_time();
                long eventEndTime = currentSelectedEPGEvent.getEnd_time();
                // Steps forward when the event ends at or after the window end: with a 14:00 to
                // 16:00 window, an event ending at 16:30 moves the window to 15:00 to 17:00.
                if (eventEndTime >= (mEpgStartTime + EPG_TOTAL_TIME)) {
                    res = true;
                    setBaseTime(3600000L);
                }
            }
        }

        return res;
    }
}
