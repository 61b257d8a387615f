/*
 * Shows one row per channel of an EPGData list, with the channel logo and name beside a horizontal
 * strip of programme cards. Each card's width is set by its duration, clipped to the window
 * between view_start_time and view_end_time. getChannelWidth pixels stand for one hour, and times
 * are treated as milliseconds. Gaps in the window are filled with "no information" placeholder
 * events. The selection passed to the constructor decides which card is reported as selected when
 * its row is bound. Focus, click, long-click and fling gestures on any card are sent to the
 * adapterInterface listener.
 */
package com.galvalio.mytvonline.activities.xc.tvguide;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EpgTVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks raised by the programme cards; channelIdx is always the adapter position of the
     * row the card belongs to.
     */
    public interface adapterInterface {
        void onSelect(EPGChannel channel, EPGEvent event, int channelIdx);

        void onClick(EPGChannel channel, EPGEvent event, int channelIdx);

        /**
         * Receives -1 for a fling to the right and +1 for any other fling, never a pixel distance.
         */
        void onScroll(int scrollBy);

        void onLongClick(int selectedChannelPosition);
    }


    Context mContext;

    /**
     * Together with selectedChannelPosition, this is matched by start and end time against each
     * bound card so the selection can be reported again after rows are recycled or rebound.
     */
    EPGEvent currentSelectedEPGEvent;
    int selectedChannelPosition;

    LayoutInflater inflater;
    EPGData mList;

    /**
     * Bounds of the visible time window, in the same units as the event times; every row is laid
     * out against these same two values.
     */
    private final long view_start_time, view_end_time;

    adapterInterface listener;

    public EpgTVAdapter(Context context, EPGData list, long view_start_time, long view_end_time, EPGEvent currentSelectedEPGEvent, int selectedChannelPosition, adapterInterface listener) {
        this.mContext = context;
        this.mList = list;
        this.view_start_time = view_start_time;
        this.view_end_time = view_end_time;
        this.listener = listener;
        this.currentSelectedEPGEvent = currentSelectedEPGEvent;
        this.selectedChannelPosition = selectedChannelPosition;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false so the row gets the RecyclerView's layout
        // params without being added to it twice.
        View view = inflater.inflate(R.layout.layout_epg_cardview_tvos, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TestViewHolder channelViewHolder = (TestViewHolder) holder;

        EPGChannel mChannel_model = mList.getChannel(position);

        if (mChannel_model.getStream_icon() != null && !mChannel_model.getStream_icon().isEmpty()) {
            Picasso.get().load(mChannel_model.getStream_icon()).error(R.drawable.no_tv_logo).into(channelViewHolder.epg_channel_icon);

        } else {
            Picasso.get().load(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo)
                    .into(channelViewHolder.epg_channel_icon);
        }

        channelViewHolder.text_channel_name.setText(mChannel_model.getName());

        // Runs asynchronously, so the record icon's visibility is settled only after this bind
        // returns.
        isChannelRecordingRunning(mChannel_model, channelViewHolder);

        if(mChannel_model.isIs_favorite()){
            channelViewHolder.epg_img_fav.setVisibility(View.GONE);
        }else {
            channelViewHolder.epg_img_fav.setVisibility(View.GONE);
        }

        channelViewHolder.epg_img_lock.setVisibility(View.GONE);


        // The row's strip is rebuilt on every bind, because recycled holders still hold the cards
        // of whatever channel they showed before.
        addProgramsToEPG(channelViewHolder.horizontal_relative_view, mContext, mChannel_model, this.view_start_time, this.view_end_time, position);

    }

    @Override
    public int getItemCount() {
        return mList.getChannelCount();
    }

    public static class TestViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout ll_epg_channel_view;
        private final TextView text_channel_name;
        private final ImageView epg_channel_icon;
        private final ImageView epg_img_rec;
        private final ImageView epg_img_fav;
        private final ImageView epg_img_lock;
        private final LinearLayout horizontal_relative_view;


        public TestViewHolder(View itemView) {
            super(itemView);

            ll_epg_channel_view = (LinearLayout) itemView.findViewById(R.id.ll_epg_channel_view);
            text_channel_name = (TextView) itemView.findViewById(R.id.text_channel_name);
            epg_channel_icon = (ImageView) itemView.findViewById(R.id.epg_channel_icon);
            epg_img_rec = (ImageView) itemView.findViewById(R.id.epg_img_rec);
            epg_img_fav = (ImageView) itemView.findViewById(R.id.epg_img_fav);
            epg_img_lock = (ImageView) itemView.findViewById(R.id.epg_img_lock);
            horizontal_relative_view = (LinearLayout) itemView.findViewById(R.id.horizontal_relative_view);

        }

    }

    /**
     * Adds the programs within a certain time interval for a certain channel to the relative layout
     *
     * @param relativeLayout represents the relative layout for a certain channel row
     * @param ctx            represents the context
     */

    public void addProgramsToEPG(LinearLayout relativeLayout, Context ctx, final EPGChannel channel_model,
            long start_time, long end_time, int currentChannelPosition) {
        // A null channel leaves the strip exactly as it was, without even clearing old cards.
        if (channel_model != null) {

            List<EPGEvent> epg_event_list = mList.getEvents(currentChannelPosition);

            List<EPGEvent> filtered_epg_events = new ArrayList<>();
            List<Long> stime = new ArrayList<>();

            // Old cards must be removed first; otherwise a recycled row would append the new
            // channel's cards after the previous channel's cards.
            relativeLayout.removeAllViews();

            // add only the events in the given interval
            for (int i = 0; i < epg_event_list.size(); i++) {
                EPGEvent event = epg_event_list.get(i);

                // Keeps events that overlap the window at all, so an event from 9:30 to 10:30
                // counts for a 10:00 to 12:00 window. An event ending exactly at the window start
                // is dropped.
                if (event.getEnd_time() > start_time && event.getStart_time() < end_time) {
                    // When several events share a start time, only the first one listed is kept;
                    // the later ones are skipped entirely.
                    if (!stime.contains(event.getStart_time())) {
                        filtered_epg_events.add(event);
                        stime.add(event.getStart_time());
                    }
                }
            }

            // The gap logic below compares each event with the one before it, so it relies on the
            // filtered events being in ascending start order.
            if (filtered_epg_events.size() > 0) {

                for (int i = 0; i < filtered_epg_events.size(); i++) {
                    EPGEvent event = filtered_epg_events.get(i);


                    // The clamped times only set the card width; the card still carries the
                    // event's own times for selection matching and callbacks.
                    long adjusted_start_time = event.getStart_time();
                    if (adjusted_start_time < start_time) {
                        adjusted_start_time = start_time;
                    }

                    long adjusted_end_time = event.getEnd_time();
                    if (adjusted_end_time > end_time) {
                        adjusted_end_time = end_time;
                    }

                    // Example with a 10:00 to 12:00 window and events 9:30 to 10:30 and 11:00 to
                    // 11:30. The first event starts before the window, so there is no leading
                    // placeholder, and its card spans 10:00 to 10:30. The last event then adds a
                    // gap card for 10:30 to 11:00, its own card, and a trailing card for 11:30 to
                    // 12:00.
                    if (i == 0) {
                        // first event
                        if (event.getStart_time() > start_time) {
                            // add a placeholder between the interval's start time and the event's
                            // start time
                            createEpgLayout(relativeLayout, ctx, channel_model, null, start_time, event.getStart_time(), currentChannelPosition);
                        }

                        createEpgLayout(relativeLayout, ctx, channel_model, event, adjusted_start_time, adjusted_end_time, currentChannelPosition);

                        // A lone event is also the last one, so its trailing gap has to be handled
                        // here; the last-event branch is never reached when the list has one
                        // entry.
                        if (filtered_epg_events.size() == 1) {
                            if (event.getEnd_time() < end_time) {
                                createEpgLayout(relativeLayout, ctx, channel_model, null, event.getEnd_time(), end_time, currentChannelPosition);
                            }
                        }
                    } else if (i == filtered_epg_events.size() - 1) {
                        // last event
                        EPGEvent previous_event = filtered_epg_events.get(i - 1);

                        // Any mismatch between the previous end and this start creates a filler
                        // card. This includes an overlap, which gives a negative duration and
                        // therefore a negative width.
                        if (previous_event.getEnd_time() != event.getStart_time()) {
                            createEpgLayout(relativeLayout, ctx, channel_model, null, previous_event.getEnd_time(),
                                    event.getStart_time(), currentChannelPosition);
                        }

                        createEpgLayout(relativeLayout, ctx, channel_model, event, adjusted_start_time, adjusted_end_time, currentChannelPosition);

                        if (event.getEnd_time() < end_time) {
                            createEpgLayout(relativeLayout, ctx, channel_model, null, event.getEnd_time(), end_time, currentChannelPosition);
                        }
                    } else {
                        EPGEvent previous_event = filtered_epg_events.get(i - 1);
                        EPGEvent event_in_between = filtered_epg_events.get(i);

                        // event_in_between is the same object as event, so the gap runs from the
                        // previous event's end to this event's start.
                        if (previous_event.getEnd_time() != event_in_between.getStart_time()) {
                            createEpgLayout(relativeLayout, ctx, channel_model, null, previous_event.getEnd_time(),
                                    event_in_between.getStart_time(), currentChannelPosition);
                        }

                        createEpgLayout(relativeLayout, ctx, channel_model, event, adjusted_start_time, adjusted_end_time, currentChannelPosition);
                    }
                }
            } else {
                // With nothing in the window, five 30-minute placeholders are drawn (30000 * 60 =
                // 1,800,000 ms). They cover 2.5 hours from start_time regardless of end_time.
                long tempStartTime = start_time;
                long tempEntTime = tempStartTime + (30000 * 60);
                for (int i = 0; i < 5; i++) {
                    //when there is no event information
                    createEpgLayout(relativeLayout, ctx, channel_model, null, tempStartTime, tempEntTime, currentChannelPosition);
                    tempStartTime += 30000 * 60;
                    tempEntTime = tempStartTime + (30000 * 60);
                }
            }
        }
    }

    /**
     * Inflates a card view and adds it to the relative layout
     *
     * @param relativeLayout          represents the relative layout for a certain channel row
     * @param ctx                     represents the context
     * @param event                   represents the event
     * @param start_time              represents the interval's start time
     * @param end_time                represents the interval's end time
     * @param currentChannelPosition: represents current position in list channel list
     */
    private void createEpgLayout(LinearLayout relativeLayout, final Context ctx, final EPGChannel channel_model,
            final EPGEvent event, long start_time, long end_time, int currentChannelPosition) {

        EPGEvent event_epg;
        // A null event means the span is a gap, so a titled placeholder is built; it can be
        // selected, clicked and restored like a real programme.
        if (event == null) {
            // means its a place holder
            event_epg = NoItemEvent(channel_model, start_time, end_time);
        } else {
            event_epg = event;
        }

        // Example: if getChannelWidth returns 800 px per hour, a 30-minute span (1,800,000 ms)
        // gives 800 * 0.5 = 400 px. The int cast truncates any fraction.
        long duration = end_time - start_time;

        // total width of the card for the given event
        int space = (int) (getChannelWidth(ctx) * (duration / (float) (1000 * 60 * 60)));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(space,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // set margins: left, top, right, bottom
        layoutParams.setMargins(0, 0, 1, 0);
        layoutParams.gravity = Gravity.CENTER;

        // ctx must be an Activity, otherwise this cast throws; the same holds in getDisplayWidth.
        View epg_layout = ((Activity) ctx).getLayoutInflater().inflate(R.layout.layout_epg_cardview_epg_event_tvos, null);
        epg_layout.setLayoutParams(layoutParams);

        final TextView text = (TextView) epg_layout.findViewById(R.id.text);
        final ImageView img_rec = (ImageView) epg_layout.findViewById(R.id.img_rec);

        text.setText(event_epg.getProgramme_title());

        isShowRecordingRunning(channel_model, event_epg, img_rec);

        // The selection is restored only in the selected row, and only on the card whose start and
        // end both equal the remembered event's.
        if (selectedChannelPosition == currentChannelPosition) {

            if (currentSelectedEPGEvent != null) {

                if (currentSelectedEPGEvent.getStart_time() == event_epg.getStart_time() && currentSelectedEPGEvent.getEnd_time() == event_epg.getEnd_time()) {
                    epg_layout.requestFocus();

                    if (listener != null) {
                        // The focus listener is attached only further down, so the restored
                        // selection is reported to the listener here directly.
                        listener.onSelect(channel_model, currentSelectedEPGEvent, currentChannelPosition);
                    }
                }
            }

        }

        final EPGEvent finalEvent_epg = event_epg;
        // Handles clicks that do not come through the touch listener below, such as key presses.
        // Touches are consumed by that listener, which reports taps through its own onClick.
        epg_layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(channel_model, finalEvent_epg, currentChannelPosition);
            }
        });

        // Returns true so the long press is consumed and no click follows it.
        epg_layout.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongClick(currentChannelPosition);
            }
            return true;
        });

        // Every focus gain reports the card as selected and highlights its title; losing focus
        // restores the normal text colour.
        epg_layout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (listener != null)
                    listener.onSelect(channel_model, finalEvent_epg, currentChannelPosition);
                text.setTextColor(ctx.getResources().getColor(R.color.color_yellow));
            } else {
                text.setTextColor(ctx.getResources().getColor(R.color.text_color));
            }
        });

        // The detector's onDown returns true, so onTouch consumes each gesture from its first
        // event. Taps and flings reach the listener only through the two overrides here.
        epg_layout.setOnTouchListener(new OnSwipeTouchListener(mContext) {

            @Override
            public void onClick() {
                super.onClick();
                if (listener != null) {
                    listener.onClick(channel_model, finalEvent_epg, currentChannelPosition);
                }
            }

            @Override
            public void onCustomScroll(int scrollBy) {
                super.onCustomScroll(scrollBy);

                if (listener != null) {
                    listener.onScroll(scrollBy);
                }
            }
        });

        // Cards are appended in call order, so addProgramsToEPG must create them from left to
        // right in time.
        relativeLayout.addView(epg_layout);
    }

    /**
     * Gets the display's width
     *
     * @param ctx represents the context
     * @return represents the display's width
     */
    public static int getDisplayWidth(Context ctx) {
        // Uses the default display's full width, not the width of the RecyclerView.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return dm.widthPixels;
    }

    /**
     * Gets the channel's width
     *
     * @param ctx represents the context
     * @return represents the channel's width
     */
    public static int getChannelWidth(Context ctx) {
        // Returns pixels per hour of programme time. Example: a 1920 px display with a 320 px
        // channel column gives (1920 - 320) / 2 = 800, so two hours fill the strip area.
        return (getDisplayWidth(ctx) - (int) ctx.getResources().getDimension(R.dimen.epg_grid_channel_layout_width)) / 2;
    }

    /**
     * Builds the filler event for a gap; its times are the gap bounds, so a remembered placeholder
     * selection matches again only if the same gap is rebuilt.
     */
    private EPGEvent NoItemEvent(EPGChannel channel_model, long start_time, long end_time) {
        EPGEvent event = new EPGEvent();
        event.setStart_time(start_time);
        event.setEnd_time(end_time);
        event.setProgramme_title(mContext.getString(R.string.no_infomation));
        event.setEpg_channel_id("" + channel_model.getCategory_id());
        return event;
    }

    private void isChannelRecordingRunning(final EPGChannel channel_model, final TestViewHolder channelViewHolder) {
        // Work in doInBackground runs off the main thread, and onPostExecute sets the row's record
        // icon on the main thread. Each bind starts a new task.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            boolean result;

            @Override
            protected Void doInBackground(Void... params) {
                result = false;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (result) {
                    channelViewHolder.epg_img_rec.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.epg_img_rec.setVisibility(View.GONE);
                }
            }
        };
        asyncTask.execute();
    }

    private void isShowRecordingRunning(final EPGChannel channel_model, final EPGEvent event_epg, final ImageView img_rec) {
        // Same pattern as the channel check, but it targets the record icon inside a single
        // programme card.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            boolean result;

            @Override
            protected Void doInBackground(Void... params) {
                result = false;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (result) {
                    img_rec.setVisibility(View.VISIBLE);
                } else {
                    img_rec.setVisibility(View.GONE);
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Converts raw touches on a card into tap and fling callbacks; the adapter overrides onClick
     * and onCustomScroll for each card.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Neither threshold is read by onFling, so a fling of any length or speed scrolls.
             */
            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for ACTION_DOWN is required, or GestureDetector would not follow
                // the rest of the gesture and no tap or fling would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // onSingleTapUp fires as soon as the finger lifts, without waiting to rule out a
                // double tap.
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // a fling to the right scrolls back, otherwise forward
                int scrollBy = (velocityX > 0) ? -1 : 1;
                // Only the sign of velocityX matters; vertical flings also scroll forward or back
                // depending on their small horizontal component.
                onCustomScroll(scrollBy);
                return true;
            }
        }

        /**
         * Empty hooks for the adapter's anonymous subclass to override; called from
         * GestureListener on the same view.
         */
        public void onClick() {
        }

        public void onCustomScroll(int scrollBy) {
        }
    }
}
