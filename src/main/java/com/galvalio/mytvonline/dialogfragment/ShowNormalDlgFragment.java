/*
 * Shows a full-screen live TV dialog with a category column and a paged channel column, driven by
 * remote-control keys. onCreateView loads the filtered category list, builds both adapters, and
 * fills the channel column from a search key, a user group or a regular category. It then installs
 * a key listener for back, left/right navigation, favourite, lock and menu keys. The adapter
 * callbacks, the key handler and the PIN dialogs all read and update shared position fields, so
 * the browsed pair (category_pos, channel_pos) and the last played pair (previous_category,
 * previous_channel_pos) must be kept in step. Chosen channels go to the host through
 * SelectedChannel, or through SelectedLiveChannelWithEpg in multi mode.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.adapter.CategoryRecyclerAdapter;
import com.galvalio.mytvonline.adapter.ChannelNormalRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShowNormalDlgFragment extends DialogFragment {
    LiveVerticalGridView channel_list, category_list;
    ChannelNormalRecyclerAdapter channelNormalRecyclerAdapter;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    /**
     * category_pos and channel_pos follow what the user is browsing. The previous_ pair holds the
     * last channel played, or the pair given to newInstance, and is used to restore the highlight
     * when the user comes back to that category.
     */
    int category_pos, channel_pos, previous_channel_pos = 0, previous_category = 0;
    ConstraintLayout fullContainer;
    RelativeLayout info_lay;
    TextView txt_group, group, epg;
    TextView txt_program, txt_program_time, txt_program_duration, txt_program_description;
    ImageView left_image, right_image;
    String category_name;
    SelectedChannel selectedChannel;
    SelectedLiveChannelWithEpg selectedLiveChannelWithEpg;
    LockDlgFragment lockDlgFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Full channel list of the shown category, group or search. The adapter only receives pages of
     * it, while controlFav, controlLock and showChannelInfo index it directly by channel_pos.
     */
    List<LiveChannelWithEpgModel> channelWithEpgModels;
    List<CategoryModel> live_categories;
    View channelView;
    boolean is_multi = false;
    /**
     * True while the channel column shows search results instead of a category; it changes what
     * enter, back and left do.
     */
    boolean is_search = false;
    /**
     * Search text. It must not be null, because onCreateView calls isEmpty on it; an empty key
     * means the dialog opens on a category.
     */
    String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so the full-screen theme is applied
        // here in onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Both the browsed and previous pairs start at the given positions, so the first channel fill
     * restores the highlight on the starting channel.
     */
    public static ShowNormalDlgFragment newInstance(int category_pos, int channel_pos, String key, boolean is_multi) {
        ShowNormalDlgFragment fragment = new ShowNormalDlgFragment();
        fragment.category_pos = category_pos;
        fragment.previous_category = category_pos;
        fragment.channel_pos = channel_pos;
        fragment.previous_channel_pos = channel_pos;
        fragment.is_multi = is_multi;
        fragment.key = key;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_normal, container);

        initView(view);
        if (is_multi) info_lay.setVisibility(View.GONE);

        // apply the invisible live categories filter
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Constants.getLiveFilter runs with the hidden category names, and live_categories is then
        // read from the static NewTVApp.live_categories_filter. Every category position below is
        // an index into that filtered list.
        List<String> invisible_categories_json = sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory();
        Constants.getLiveFilter(invisible_categories_json);
        live_categories = NewTVApp.live_categories_filter;

        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getContext(), live_categories, true, (category, position, enter) -> {
            if (enter) {
                // Enter on position 0 loads nothing here; the host is asked to play at category 0
                // with the last played channel position.
                if (position == 0) {
                    selectedChannel.onSelectedChannel(position, previous_channel_pos, true);
                } else if (position > 4 && position < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) {
                    // Positions from 5 up to 5 plus the number of user groups map to user groups;
                    // for example, position 7 reads group index 2. Channel names are looked up one
                    // at a time, so the group's saved order is kept.
                    if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) {
                        category_name = category.getName();
                        txt_group.setText(category_name);
                        category_pos = position;
                        List<String> my_channel_names = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(position - 5));
                        channelWithEpgModels = new ArrayList<>();
                        for (String name : my_channel_names) {
                            LiveChannelWithEpgModel channelWithEpgModel = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), name);
                            channelWithEpgModels.add(channelWithEpgModel);
                        }
                        showCategoryModel(false);
                        setChannelsToAdapter(channelWithEpgModels, false);
                        // Coming back to the category of the last played channel highlights and
                        // scrolls to that channel instead of the top row.
                        if (previous_category == category_pos) {
                            channelNormalRecyclerAdapter.setSelectedItem(previous_channel_pos);
                            channel_list.setSelectedPosition(previous_channel_pos);
                        }
                    }
                } else if (live_categories.get(position).getId().equalsIgnoreCase(Constants.xxx_category_id)) {
                    // Categories whose id matches Constants.xxx_category_id (compared ignoring
                    // case) open only after the PIN dialog accepts the code.
                    showPinDlgFragment(position);
                } else if (live_categories.get(position).getId().equals(Constants.lock_id)) {
                    // The lock category asks for the PIN only if it holds channels; an empty one
                    // just shows a toast and stays closed.
                    List<LiveChannelWithEpgModel> chds = GetRealmModels.getLiveChannelByCategory(getContext(), Constants.lock_id);
                    if (chds.size() > 0) showPinDlgFragment(position);
                    else
                        Toast.makeText(getContext(), getString(R.string.no_locked_channnels), Toast.LENGTH_SHORT).show();
                } else {
                    category_name = category.getName();
                    txt_group.setText(category_name);
                    category_pos = position;
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), category.getId());

                    // An empty category leaves the panels as they are, so the user stays on the
                    // category list.
                    if (channelWithEpgModels.size() > 0) {
                        showCategoryModel(false);
                        setChannelsToAdapter(channelWithEpgModels, false);
                        if (previous_category == category_pos) {
                            channelNormalRecyclerAdapter.setSelectedItem(previous_channel_pos);
                            channel_list.setSelectedPosition(previous_channel_pos);
                        }
                    }
                }


            }
            return null;
        });
        // The starting category is highlighted and scrolled to before any focus change.
        // Preserve-focus keeps focus on the same row when new data relays out the grid.
        categoryRecyclerAdapter.setSelectedItem(category_pos);
        category_list.setAdapter(categoryRecyclerAdapter);
        category_list.setSelectedPosition(category_pos);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener keep a view between calls, because
        // captured locals must be effectively final.
        View[] previousSelectedView0 = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        // enter is true for a confirm press; otherwise the callback reports focus moving onto row
        // pos.
        channelNormalRecyclerAdapter = new ChannelNormalRecyclerAdapter(getContext(), new ArrayList<>(), channel_list, (model, pos, enter) -> {
            if (enter) {
                if (is_search) {
                    is_search = false;
                    // A search hit can come from any category. Its category id is mapped back to a
                    // position in the filtered category list, and its name to a position inside
                    // that category. Both become the played pair before the host is told, and
                    // search mode ends.
                    category_pos = GetRealmModels.getSearchCategoryPosition(getContext(), (model).getLiveTVModel().getCategory_id());
                    channel_pos = GetRealmModels.getSearchChannelPosition(getContext(), model.getLiveTVModel().getName(), NewTVApp.live_categories_filter.get(category_pos).getId());
                    previous_channel_pos = channel_pos;
                    previous_category = category_pos;
                    selectedChannel.onSelectedChannel(category_pos, channel_pos, true);
                } else {
                    channel_pos = pos;
                    previous_channel_pos = channel_pos;
                    // In multi mode the model itself is handed to the second listener; otherwise
                    // only the two positions are passed.
                    if (is_multi) selectedLiveChannelWithEpg.onSelectedLiveChannelWithEpg(model, category_pos, channel_pos);
                    else selectedChannel.onSelectedChannel(category_pos, channel_pos, true);
                }

            } else {
                // Focus moving onto a row without enter only refreshes the programme panel for
                // that row.
                channel_pos = pos;
                showChannelInfo(channel_pos);
            }
            return null;
        });
        // Load more fetches page number page from the full channelWithEpgModels list and appends
        // it (true). Past the end, getLiveChannelSubList returns an empty list.
        channelNormalRecyclerAdapter.setOnLoadMoreListener((page) -> {
            List<LiveChannelWithEpgModel> next_list1 = getLiveChannelSubList(channelWithEpgModels, page);
            channelNormalRecyclerAdapter.setChannelData(next_list1, true);
        });

        channel_list.setAdapter(channelNormalRecyclerAdapter);
        channel_list.setSelectedPosition(channel_pos);
        channel_list.setNumColumns(1);
        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);
        View[] previousSelectedView = {null};
        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        // A non-empty key opens in search mode, with the results replacing the channel column and
        // the first result focused. With no results, is_search is cleared so keys behave as for a
        // category, although the column stays empty.
        if (!key.isEmpty()) {
            is_search = true;
            channelWithEpgModels = GetRealmModels.getSearchChannels(getContext(), key);
            setChannelsToAdapter(channelWithEpgModels, false);
            if (channelWithEpgModels.size() > 0) {
                channel_pos = 0;
                channel_list.setSelectedPosition(channel_pos);
                showChannelInfo(channel_pos);
            } else is_search = false;
        } else {
            // Uses the same user-group mapping as the category callback, because the starting
            // category_pos may point at a user group.
            if (category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) {
                if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) {
                    List<String> my_channel_names = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5));
                    channelWithEpgModels = new ArrayList<>();
                    for (String name : my_channel_names) {
                        LiveChannelWithEpgModel channelWithEpgModel = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), name);
                        channelWithEpgModels.add(channelWithEpgModel);
                    }
                }
            } else {
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());

            }
            // start is true here, so the highlight stays on previous_channel_pos, the channel the
            // dialog was opened for, instead of being cleared.
            setChannelsToAdapter(channelWithEpgModels, true);
            channel_list.setSelectedPosition(channel_pos);
            showChannelInfo(channel_pos);
        }
        // Returning true consumes the key. Returning false lets the dialog handle it as usual, so
        // back outside search closes the dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:

                        // Back during search reloads the category stored in category_pos and keeps
                        // the dialog open.
                        if (is_search) {
                            is_search = false;
                            channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                            setChannelsToAdapter(channelWithEpgModels, true);
                            channel_list.setSelectedPosition(channel_pos);
                            showChannelInfo(channel_pos);
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (channel_list.hasFocus()) {
                            // Right on the channel column reports the last played pair with
                            // play_channel false and consumes the key.
                            if (selectedChannel != null) {
                                selectedChannel.onSelectedChannel(previous_category, previous_channel_pos, false);
                            }
                            return true;
                        } else if (category_list.hasFocus()) {
                            showCategoryModel(false);
                            category_list.requestFocus();
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left is consumed while searching, so the category panel cannot open over
                        // search results.
                        if (!is_search) {
                            if (category_list.hasFocus()) {
                                return true;
                            } else if (channel_list.hasFocus()) {
                                // Opening the panel disables focus on the current channel row,
                                // highlights the played category and scrolls to the browsed one.
                                channelNormalRecyclerAdapter.setFocusDisable(channel_pos, true);
                                categoryRecyclerAdapter.setSelectedItem(previous_category);
                                showCategoryModel(true);
                                category_list.setSelectedPosition(category_pos);
                                category_list.requestFocus();
                            }
                        } else return true;
                        break;

                    // Each of these key codes toggles the favourite state of the channel at
                    // channel_pos.
                    case KeyEvent.KEYCODE_F1:
                    case 10006:
                    case KeyEvent.KEYCODE_F6:
                    case KeyEvent.KEYCODE_F8:
                    case KeyEvent.KEYCODE_F9:
                    case KeyEvent.KEYCODE_PROG_BLUE:
                        controlFav();
                        break;
                    case KeyEvent.KEYCODE_F5:
                    case KeyEvent.KEYCODE_PROG_YELLOW:
                        controlLock();
                        break;

                    case KeyEvent.KEYCODE_MENU:
                        dismiss();
                        break;
                }
            }
            return false;
        });
        return view;
    }

    /**
     * The guard skips positions past the end, such as any position on an empty list. After the
     * database change, the full set of favourite names is written to preferences and only the
     * affected row is redrawn. The toast shows the new state.
     */
    private void controlFav() {
        if (channel_pos >= channelWithEpgModels.size()) return;
        EPGChannel channel = channelWithEpgModels.get(channel_pos).getLiveTVModel();
        if (channel.isIs_favorite()) {
            Toast.makeText(getContext(), getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
            GetRealmModels.setFavoriteChannel(getContext(), channel.getName(), false);
        } else {
            Toast.makeText(getContext(), getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
            GetRealmModels.setFavoriteChannel(getContext(), channel.getName(), true);
        }
        sharedPreferenceHelper.setSharedPreferenceFavoriteChannels(GetRealmModels.getFavChannelNames(getContext()));
        channelNormalRecyclerAdapter.notifyItemChanged(channel_pos);
    }

    /**
     * Locking takes effect at once, but unlocking goes through the PIN dialog in
     * showLockChannelDlgFragment. Uses the same bounds guard and persistence as controlFav.
     */
    private void controlLock() {
        if (channel_pos >= channelWithEpgModels.size()) return;
        EPGChannel channel = channelWithEpgModels.get(channel_pos).getLiveTVModel();
        if (channel.isIs_lock()) showLockChannelDlgFragment(channel);
        else {
            Toast.makeText(getContext(), getString(R.string.locked_by_user), Toast.LENGTH_SHORT).show();
            GetRealmModels.setLockChannel(getContext(), channel, true);
            sharedPreferenceHelper.setSharedPreferenceLockChannels(GetRealmModels.getLockChannelNames(getContext()));
            channelNormalRecyclerAdapter.notifyItemChanged(channel_pos);
        }
    }

    /**
     * Moves four guidelines to switch layouts. Showing puts guideline1 at 0, guideline2 at 0.25
     * and guideline3 at 0.6. Hiding moves the first two a quarter of the width left (-0.25 and 0)
     * and guideline3 to 0.45. guideline4 stays at 0.07 in both cases.
     */
    private void showCategoryModel(boolean show) {
        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the container's current constraints, so applying the set changes only the
        // guideline percentages.
        constraintSet.clone(fullContainer);
        if (show) {
            constraintSet.setGuidelinePercent(R.id.guideline1, (float) 0.0);
            constraintSet.setGuidelinePercent(R.id.guideline2, (float) 0.25);
            constraintSet.setGuidelinePercent(R.id.guideline3, (float) 0.6);
            constraintSet.setGuidelinePercent(R.id.guideline4, (float) 0.07);
        } else {
            constraintSet.setGuidelinePercent(R.id.guideline1, (float) -0.25);
            constraintSet.setGuidelinePercent(R.id.guideline2, (float) 0.0);
            constraintSet.setGuidelinePercent(R.id.guideline3, (float) 0.45);
            constraintSet.setGuidelinePercent(R.id.guideline4, (float) 0.07);
        }
        constraintSet.applyTo(fullContainer);
        // Showing hides the channel column, divider, info panel, EPG label and right arrow. Hiding
        // restores them and moves focus onto the channel list.
        if (show) {
            epg.setVisibility(View.GONE);
            right_image.setVisibility(View.GONE);
            txt_group.setVisibility(View.VISIBLE);
            group.setText(getString(R.string.group) + ": ");
            txt_group.setText(category_name);
            txt_group.setSelected(true);
            left_image.setImageResource(R.drawable.right_row);
            channelView.setVisibility(View.GONE);
            channel_list.setVisibility(View.GONE);
            info_lay.setVisibility(View.GONE);
        } else {
            group.setText(getString(R.string.group));
            txt_group.setVisibility(View.GONE);
            txt_group.setSelected(false);
            epg.setVisibility(View.VISIBLE);
            right_image.setVisibility(View.VISIBLE);
            left_image.setImageResource(R.drawable.left_row);
            channelView.setVisibility(View.VISIBLE);
            channel_list.setVisibility(View.VISIBLE);
            channel_list.requestFocus();
            info_lay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every caller passes channelWithEpgModels itself, so the size checks below on that field
     * match channels.
     */
    private void setChannelsToAdapter(List<LiveChannelWithEpgModel> channels, boolean start) {
        // category_name is always read from live_categories at category_pos, so in search mode it
        // is the last browsed category.
        category_name = live_categories.get(category_pos).getName();
        // The browsed category position is saved to preferences on every fill.
        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(category_pos);

        // Only page 0 is handed over, replacing the adapter's data; later pages arrive through the
        // load-more listener.
        channelNormalRecyclerAdapter.setChannelData(getLiveChannelSubList(channels, 0), false);
        channelNormalRecyclerAdapter.setFocusDisable(channel_pos,false);
        if (!start) {
            // When switching to a different category, the list jumps to the top with no highlight
            // (-1). For the played category, callers set the highlight themselves afterwards.
            if (previous_category != category_pos) {
                if (channelWithEpgModels.size() > 0) {
                    channel_list.setSelectedPosition(0);
                    channelNormalRecyclerAdapter.setSelectedItem(-1);
                }
            }
        } else if (channelWithEpgModels.size() > 0) {
            channelNormalRecyclerAdapter.setSelectedItem(previous_channel_pos);
        }
    }

    /**
     * Page p covers indexes LOAD_MORE*p up to min(size, LOAD_MORE*(p+1)). If LOAD_MORE were 20 and
     * the list held 45 items, page 2 would return items 40 to 44, and page 3 would return an empty
     * list.
     */
    private List<LiveChannelWithEpgModel> getLiveChannelSubList(List<LiveChannelWithEpgModel> sub_list, int page) {
        List<LiveChannelWithEpgModel> epgList;
        if (sub_list.size() <= Constants.LOAD_MORE * page) {
            epgList = new ArrayList<>();
        } else {
            if (sub_list.size() <= Constants.LOAD_MORE * (page + 1)) {
                // subList returns a view backed by the source list, so the EPG events set below
                // land on the same model objects that channelWithEpgModels holds.
                epgList = sub_list.subList(Constants.LOAD_MORE * page, sub_list.size());
                epgList = setEpgEvents(epgList);
            } else {
                epgList = sub_list.subList(Constants.LOAD_MORE * page, Constants.LOAD_MORE * (page + 1));
                epgList = setEpgEvents(epgList);
            }
        }
        return epgList;
    }

    /**
     * Queries and attaches EPG events for each channel of one page, so this method loads events
     * only for pages that are requested.
     */
    private List<LiveChannelWithEpgModel> setEpgEvents(List<LiveChannelWithEpgModel> temp_list) {
        for (int i = 0; i < temp_list.size(); i++) {
            List<EPGEvent> temp = GetRealmModels.getEpgEvents(getContext(), temp_list.get(i).getLiveTVModel());
            temp_list.get(i).setEpg_list(temp);
        }
        return temp_list;
    }

    /**
     * Looks up the views used by the other methods; it must run before any of them touch the
     * layout.
     */
    private void initView(View view) {
        channel_list = view.findViewById(R.id.channel_list);
        category_list = view.findViewById(R.id.category_list);
        fullContainer = view.findViewById(R.id.fullContainer);
        info_lay = view.findViewById(R.id.info_lay);
        left_image = view.findViewById(R.id.left_image);
        right_image = view.findViewById(R.id.right_image);
        group = view.findViewById(R.id.group);
        txt_group = view.findViewById(R.id.txt_group);
        epg = view.findViewById(R.id.epg);
        channelView = view.findViewById(R.id.view2);

        txt_program = view.findViewById(R.id.txt_program);
        txt_program_time = view.findViewById(R.id.txt_program_time);
        txt_program_duration = view.findViewById(R.id.txt_program_duration);
        txt_program_description = view.findViewById(R.id.txt_program_description);
    }

    private void showChannelInfo(int pos) {
        // A position past the end, for example on an empty list, leaves the panel unchanged.
        if (pos < channelWithEpgModels.size()) {
            List<EPGEvent> epg_events = channelWithEpgModels.get(pos).getEpg_list();
            // findNowEvent returns -1 when no current event is found; the panel then shows
            // placeholder text and clears the time and duration.
            int index = Utils.findNowEvent(getContext(), epg_events);
            if (index != -1) {
                txt_program.setText(epg_events.get(index).getProgramme_title());
                txt_program_description.setText(epg_events.get(index).getProgramme_desc());
                txt_program_duration.setText(epg_events.get(index).getDuration() + "min");
                txt_program_time.setText(epg_events.get(index).getProgramTime());
            } else {
                txt_program.setText(getContext().getString(R.string.no_infomation));
                txt_program_description.setText(getContext().getString(R.string.no_infomation));
                txt_program_duration.setText("");
                txt_program_time.setText("");
            }
        }
    }

    /**
     * The category and channel enter paths call this listener with no null check, so it must be
     * set before the user can press enter.
     */
    public void setSelectedChannelListener(SelectedChannel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }
    /**
     * Used only when is_multi is true, and called from the channel enter path.
     */
    public void setSelectedLiveChannelWithEpg(SelectedLiveChannelWithEpg selectedLiveChannelWithEpg){
        this.selectedLiveChannelWithEpg = selectedLiveChannelWithEpg;
    }

    /**
     * If a dialog tagged fragment_lock already exists, the method returns without showing a second
     * one.
     */
    private void showPinDlgFragment(int position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment existingFragment = fragmentManager.findFragmentByTag("fragment_lock");
        if (existingFragment != null) {
            ft.remove(existingFragment);
            ft.addToBackStack(null);
            return;
        }

        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            // The PIN is compared ignoring case. On a match, the category is loaded the same way
            // as in the last branch of the category callback.
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                category_pos = position;
                category_name = live_categories.get(position).getName();
                txt_group.setText(category_name);
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                showCategoryModel(false);
                setChannelsToAdapter(channelWithEpgModels, false);
                if (previous_category == category_pos) {
                    channelNormalRecyclerAdapter.setSelectedItem(previous_channel_pos);
                    channel_list.setSelectedPosition(previous_channel_pos);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fragmentManager, "fragment_lock");
    }

    /**
     * Same flow as showPinDlgFragment but tagged fragment_channel_lock. A correct PIN unlocks the
     * channel, saves the lock list to preferences and redraws the row at channel_pos.
     */
    private void showLockChannelDlgFragment(EPGChannel channel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment existingFragment = fragmentManager.findFragmentByTag("fragment_channel_lock");
        if (existingFragment != null) {
            ft.remove(existingFragment);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                Toast.makeText(getContext(), getString(R.string.unlocked_by_user), Toast.LENGTH_SHORT).show();
                GetRealmModels.setLockChannel(getContext(), channel, false);
                sharedPreferenceHelper.setSharedPreferenceLockChannels(GetRealmModels.getLockChannelNames(getContext()));
                lockDlgFragment.dismiss();
                channelNormalRecyclerAdapter.notifyItemChanged(channel_pos);
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fragmentManager, "fragment_channel_lock");
    }

    private void showAddGroupFragment() {
        // Replaces frame_layout in the host with entry 8 of HomeActivity.fragmentList and adds the
        // step to the back stack; the cast requires the host to be a HomeActivity.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(8)).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * play_channel is true for an enter press, and false for the right key, which reports the last
     * played pair.
     */
    public interface SelectedChannel {
        void onSelectedChannel(int category_position, int channel_position, boolean play_channel);
    }
    /**
     * Gets the chosen model together with its category and channel positions.
     */
    public interface SelectedLiveChannelWithEpg {
        void onSelectedLiveChannelWithEpg(LiveChannelWithEpgModel live_channel_with_epg, int category_position, int channel_position);
    }
}
