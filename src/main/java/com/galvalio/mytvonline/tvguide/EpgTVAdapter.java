/*
 * Renders a TV-guide grid in a RecyclerView, where each row shows a channel's logo and name
 * followed by a horizontal strip of programme cells covering the time window passed to the
 * constructor. onBindViewHolder fills the channel header and then calls addProgramsToEPG. That
 * method keeps the events that overlap the window and calls createEpgLayout for each one, adding
 * "no information" filler cells for gaps before, between and after them. Cell width grows with
 * duration, at half the free screen width per hour. Cell clicks, focus changes and flings are
 * passed to the adapterInterface listener, and the code casts the Context to Activity.
 */
package com.galvalio.mytvonline.tvguide;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EpgTVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    EPGData mList;

    LayoutInflater inflater;
    /**
     * Bounds of the visible time window, in the same millisecond units as EPGModel start and end
     * times; every strip is clipped to them.
     */
    private final long view_start_time;
    private final long view_end_time;
    adapterInterface listener;
    /**
     * Together with selectedChannelPosition, this picks the one cell that createEpgLayout focuses
     * when rows are bound, so the selection survives rebinding.
     */
    EPGModel currentSelectedEPGEvent;
    int selectedChannelPosition;

    public EpgTVAdapter(Context context, EPGData list, long viewStartTime, long viewEndTime,
                        EPGModel currentSelectedEPGEvent, int selectedChannelPosition, adapterInterface listener) {
        this.mContext = context;
        this.mList = list;
        this.view_start_time = viewStartTime;
        this.view_end_time = viewEndTime;
        this.listener = listener;
        this.currentSelectedEPGEvent = currentSelectedEPGEvent;
        this.selectedChannelPosition = selectedChannelPosition;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The false argument leaves attaching to the RecyclerView, while the parent still supplies
        // layout params.
        View view = inflater.inflate(R.layout.layout_epg_cardview_tvos, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TestViewHolder instances.
        final TestViewHolder channelViewHolder = (TestViewHolder) holder;
        final EPGChannel current = mList.getChannel(position);
        // Picasso rejects an empty path, so a null or empty icon URL loads the bundled no_tv_logo
        // drawable directly; a URL that fails to load falls back to the same drawable through
        // error().
        if (current.getStream_icon() != null && !current.getStream_icon().isEmpty()) {
            Picasso.get()
                    .load(current.getStream_icon())
                    .error(R.drawable.no_tv_logo)
                    .into(channelViewHolder.epg_channel_icon);
        } else {
            Picasso.get()
                    .load(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo)
                    .error(R.drawable.no_tv_logo)
                    .into(channelViewHolder.epg_channel_icon);
        }
        channelViewHolder.text_channel_name.setText(current.getName());

        // The recording icon's visibility is set later in an AsyncTask callback, so it can change
        // after this method returns.
        isChannelRecordingRunning(current, channelViewHolder);
        if (current.isIs_favorite()) {
            channelViewHolder.epg_img_fav.setVisibility(View.GONE);
        } else
            channelViewHolder.epg_img_fav.setVisibility(View.GONE);
        channelViewHolder.epg_img_lock.setVisibility(View.GONE);
        
        // Events are looked up by adapter position in mList, so position must index the same
        // channel in both getChannel and getEvents.
        addProgramsToEPG(channelViewHolder.horizontal_relative_view, mContext, current, view_start_time, view_end_time, position);
    }

    @Override
    public int getItemCount() {
        return mList.getChannelCount();
    }

    /**
     * Rebuilds one channel's strip: the first loop collects the events overlapping the window, and
     * the second lays them out with filler cells so that together they span from viewStartUTCMS to
     * viewEndUTCMS. Nothing is drawn when channelInfo is null.
     */
    public void addProgramsToEPG(LinearLayout layoutTest, Context context, final EPGChannel channelInfo, long viewStartUTCMS, final long viewEndUTCMS, int Channelposition) {
        if (channelInfo != null) {
            List<EPGModel> livestreamEPGEvents;
            livestreamEPGEvents = mList.getEvents(Channelposition);

            final List<EPGModel> eligibleEPGModelList = new ArrayList<>();
            final List<Long> eligibleEPGStartTime = new ArrayList<>();
            // A recycled holder still carries the previous channel's cells, so they are cleared
            // before new ones are added.
            layoutTest.removeAllViews();
            for (int i = 0; i < livestreamEPGEvents.size(); i++) {
                EPGModel current = livestreamEPGEvents.get(i);
                // The overlap test is strict at both ends; for a 20:00–22:00 window, 19:30–20:30
                // qualifies but 22:00–23:00 does not, because its start is not before the window
                // end.
                if (current.getEnd_time() > viewStartUTCMS && current.getStart_time() < viewEndUTCMS) {
                    // Events sharing a start time are de-duplicated, and the first one in list
                    // order wins.
                    if (!eligibleEPGStartTime.contains(current.getStart_time())) {
                        eligibleEPGModelList.add(current);
                        eligibleEPGStartTime.add(current.getStart_time());
                    }
                }
            }

            // Gaps are measured between neighbours in list order, so this assumes getEvents
            // returns events sorted by start time.
            if (eligibleEPGModelList.size() > 0) {
                /*=====================show proper ui=============*/
                for (int i = 0; i < eligibleEPGModelList.size(); i++) {
                    EPGModel current = eligibleEPGModelList.get(i);
                    long start_time = current.getStart_time();
                    long end_time = current.getEnd_time();

                    // Clipping limits only the cell width; e.g. an event 19:30–20:30 in a window
                    // starting at 20:00 becomes a half-hour cell, while gap and focus logic still
                    // use the event's own times.
                    start_time = start_time < viewStartUTCMS ? viewStartUTCMS : start_time;
                    end_time = end_time > viewEndUTCMS ? viewEndUTCMS : end_time;

                    // The first event gets a leading filler when it starts after the window start;
                    // if it is the only event, it also gets a trailing filler up to the window
                    // end.
                    if (i == 0) {
                        if (current.getStart_time() > viewStartUTCMS) {
                            createEpgLayout(layoutTest, context, channelInfo, null, viewStartUTCMS, current.getStart_time(), Channelposition);
                        }
                        createEpgLayout(layoutTest, context, channelInfo, current, start_time, end_time, Channelposition);
                        if (eligibleEPGModelList.size() == 1) {
                            if (current.getEnd_time() < viewEndUTCMS) {
                                createEpgLayout(layoutTest, context, channelInfo, null, current.getEnd_time(), viewEndUTCMS, Channelposition);
                            }
                        }
                    } else if (i == (eligibleEPGModelList.size() - 1)) {
                        // The last of two or more events gets a filler only when the previous one
                        // ends strictly before it starts, plus a trailing filler when it ends
                        // inside the window.
                        EPGModel previous = eligibleEPGModelList.get(i - 1);
                        if (previous.getEnd_time() < current.getStart_time()) {
                            createEpgLayout(layoutTest, context, channelInfo, null, previous.getEnd_time(), current.getStart_time(), Channelposition);
                        }
                        createEpgLayout(layoutTest, context, channelInfo, current, start_time, end_time, Channelposition);
                        if (current.getEnd_time() < viewEndUTCMS) {
                            createEpgLayout(layoutTest, context, channelInfo, null, current.getEnd_time(), viewEndUTCMS, Channelposition);
                        }
                    } else {
                        // Middle events get a filler between the previous end and this start
                        // whenever the two differ; they never get leading or trailing fillers.
                        EPGModel previous = eligibleEPGModelList.get(i - 1);
                        EPGModel current1 = eligibleEPGModelList.get(i);
                        if (previous.getEnd_time() != current1.getStart_time()) {
                            createEpgLayout(layoutTest, context, channelInfo, null, previous.getEnd_time(), current1.getStart_time(), Channelposition);
                        }
                        createEpgLayout(layoutTest, context, channelInfo, current, start_time, end_time, Channelposition);
                    }
                }
            } else {
                /*=====================No epg data exist then show no information layout=====================*/
                long eventEndDateTime = viewStartUTCMS + 30 * 60 * 1000;
                // With no overlapping events, five half-hour filler cells are drawn from the
                // window start regardless of the window end; a 20:00 start gives cells up to
                // 22:30.
                for (int i = 0; i < 5; i++) {
                    createEpgLayout(layoutTest, context, channelInfo, null, viewStartUTCMS, eventEndDateTime, Channelposition);
                    viewStartUTCMS = eventEndDateTime;
                    eventEndDateTime = eventEndDateTime + 30 * 60 * 1000;
                }
            }
        }
    }

    /**
     * Builds one cell and appends it to parent; a null event is replaced by a placeholder titled
     * "no information" that covers the given times.
     */
    private void createEpgLayout(LinearLayout parent, Context context, final EPGChannel channelInfo, EPGModel current, final long eventStartDateTime, final long eventEndDateTime, int currentChannelPosition) {
        if (current == null)
            current = NoItemEvent(channelInfo, eventStartDateTime, eventEndDateTime);

        // Example: a 30-minute cell is 0.5 hours, and with a per-hour width of 800 px it is 400 px
        // wide; the int cast below truncates fractions.
        float hours = (eventEndDateTime - eventStartDateTime) / (60f * 60f * 1000f);
        float width = hours * getChannelWidth(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 1 px right margin draws a thin separator between neighbouring cells.
        layoutParams.setMargins(0, 0, 1, 0);
        layoutParams.gravity = Gravity.CENTER;
        // Inflating with a null parent discards the root's layout params, which is why they are
        // set explicitly right after; context must be an Activity for this cast.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_epg_cardview_epg_event_tvos, null);
        /*======================================Setting layout params to view ===============================*/
        view.setLayoutParams(layoutParams);

        final TextView textView = view.findViewById(R.id.text);
        ImageView img_rec = view.findViewById(R.id.img_rec);
        textView.setText(current.getProgramme_title());
        isShowRecordingRunning(channelInfo, current, img_rec);

        // A cell matches the stored selection when the channel position and the event's unclipped
        // start and end times are all equal; it then takes focus, and onSelect receives the stored
        // event rather than this cell's.
        if (selectedChannelPosition == currentChannelPosition
                && (currentSelectedEPGEvent != null && (currentSelectedEPGEvent.getStart_time() == current.getStart_time())
                && (currentSelectedEPGEvent.getEnd_time() == current.getEnd_time())
        )) {
            view.requestFocus();
            if (listener != null) {
                listener.onSelect(channelInfo, currentSelectedEPGEvent, currentChannelPosition);
            }
        }

        // These final copies exist because current may be reassigned above, and lambdas need
        // effectively final values.
        final EPGModel finalCurrent1 = current;
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(channelInfo, finalCurrent1, currentChannelPosition);
            }
        });

        // Returning true consumes the long press so that no click follows it.
        view.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongClick(currentChannelPosition);
            }
            return true;
        });

        final EPGModel finalCurrent2 = current;
        // Focus drives selection: gaining it reports onSelect and colours the title yellow, and
        // losing it restores text_color.
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (listener != null) {
                    listener.onSelect(channelInfo, finalCurrent2, currentChannelPosition);
                }
                textView.setTextColor(context.getResources().getColor(R.color.color_yellow));
            } else textView.setTextColor(context.getResources().getColor(R.color.text_color));
        });
        final EPGModel finalCurrent3 = current;
        // Touch input goes through a gesture detector: a single tap reports onClick for this cell,
        // and a fling reports onScroll with -1 or 1.
        view.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onClick() {
                super.onClick();

                if (listener != null) {
                    listener.onClick(channelInfo, finalCurrent3, currentChannelPosition);
                }
            }

            @Override
            public void onCustomScroll(int position) {
                super.onCustomScroll(position);

                if (listener != null) {
                    listener.onScroll(position);
                }
            }
        });

        parent.addView(view);
    }

    /**
     * Returns the default display's width in pixels; context must be an Activity.
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        return width;
    }

    public static int getChannelWidth(Context context) {
        // One hour spans half of the width left after the channel column, so the grid shows two
        // hours; e.g. (1920 − 320) / 2 = 800 px per hour.
        return (getDisplayWidth(context) - (int) context.getResources().getDimension(R.dimen.epg_grid_channel_layout_width)) / 2;
    }

    /**
     * Builds the filler event: it has the given times, the no_infomation title, and the channel's
     * category id converted to a string as its epg channel id.
     */
    private EPGModel NoItemEvent(final EPGChannel channel, long eventStartDateTime, long eventEndDateTime) {
        EPGModel noInfoEvent = new EPGModel();

        noInfoEvent.setStart_time(eventStartDateTime);
        noInfoEvent.setEnd_time(eventEndDateTime);
        noInfoEvent.setProgramme_title(mContext.getString(R.string.no_infomation));
        noInfoEvent.setEpg_channel_id("" + channel.getCategory_id());
        return noInfoEvent;
    }

    /**
     * Callbacks for the host: onClick on tap or click, onLongClick with only the channel position,
     * onSelect when a cell gains focus, and onScroll with a fling direction.
     */
    public interface adapterInterface {
        void onClick(EPGChannel epgChannel, EPGModel currentEpg, int channelPosition);

        void onLongClick(int position);

        void onSelect(EPGChannel epgChannel, EPGModel currentEpgEvent, int channelPosition);

        void onScroll(int resultX);
    }

    /**
     * Turns touch events into two hooks, onClick and onCustomScroll, which createEpgLayout
     * overrides per cell.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouch report the down event as handled.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int result = 0;

                // Only the sign of horizontal velocity matters: a rightward fling (positive
                // velocityX) gives -1, while leftward or zero gives 1; e.g. -1200 px/s yields 1.
                if (velocityX > 0) {
                    result = -1;
                } else {
                    result = 1;
                }

                onCustomScroll(result);

                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap invokes the onClick hook.
                onClick();
                return true;
            }

        }

        /**
         * Both hooks are empty by default, so the gesture has no effect unless a subclass
         * overrides them.
         */
        public void onClick() {
        }

        public void onCustomScroll(int resultX) {
        }
    }


    /**
     * Caches a channel row's views; horizontal_relative_view is the strip that addProgramsToEPG
     * fills.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout ll_epg_channel_view;
        private final TextView text_channel_name;
        private final ImageView epg_channel_icon;
        private final ImageView epg_img_rec;
        private final ImageView epg_img_fav;
        private final ImageView epg_img_lock;

        private final LinearLayout horizontal_relative_view;

        public TestViewHolder(View view) {
            super(view);

            ll_epg_channel_view = view.findViewById(R.id.ll_epg_channel_view);
            text_channel_name = view.findViewById(R.id.text_channel_name);
            epg_channel_icon = view.findViewById(R.id.epg_channel_icon);
            epg_img_rec = view.findViewById(R.id.epg_img_rec);
            epg_img_fav = view.findViewById(R.id.epg_img_fav);
            epg_img_lock = view.findViewById(R.id.epg_img_lock);

            horizontal_relative_view = view.findViewById(R.id.horizontal_relative_view);
        }
    }

    /**
     * Sets the row's epg_img_rec in onPostExecute on the main thread: it is visible when the
     * task's result flag is true and gone otherwise.
     */
    private void isChannelRecordingRunning(final EPGChannel current, final TestViewHolder channelViewHolder) {
        new AsyncTask<Void, Void, Void>() {
            boolean result = false;

            @Override
            protected Void doInBackground(Void... voids) {
                result = false;

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (result) {
                    channelViewHolder.epg_img_rec.setVisibility(View.VISIBLE);
                } else channelViewHolder.epg_img_rec.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Does the same for a single programme cell, showing or hiding its img_rec from the flag set
     * in doInBackground.
     */
    private void isShowRecordingRunning(final EPGChannel current, final EPGModel currentModel, final ImageView img_rec) {
        new AsyncTask<Void, Void, Void>() {
            boolean result = false;

            @Override
            protected Void doInBackground(Void... voids) {
                result = false;

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (result) {
                    img_rec.setVisibility(View.VISIBLE);
                } else img_rec.setVisibility(View.GONE);
            }
        }.execute();
    }
}
