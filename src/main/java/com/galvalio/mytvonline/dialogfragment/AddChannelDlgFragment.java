/*
 * Lets the user build a list of channel names, for either the favorites or a named group, from the
 * live channels of one category at a time, in a full-screen blurred dialog driven by a D-pad.
 * onCreateView loads the categories and the current names through SharedPreferenceHelper, then
 * wires two grids: channel_list shows the chosen category with one flag per row, and
 * my_channel_list shows the picked names. myChannelNames is the shared state, and each path that
 * changes it rebuilds checkedItems from it so the two grids agree. The list is handed back through
 * onSendMyGroupNamesListener on Back or the complete button, so that listener must be set before
 * the dialog is shown.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.AddChannelRecyclerAdapter;
import com.galvalio.mytvonline.adapter.MyChannelRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks for the category, search and complete buttons itself, through onClick, instead of
 * through one lambda per button.
 */
public class AddChannelDlgFragment extends DialogFragment implements View.OnClickListener  {

    LinearLayout ly_category, ly_search, ly_complete;
    TextView txt_category, txt_my_category, txt_category_name, txt_count, str_search, str_complete, str_check;
    ImageView image_search, image_add;
    BlurView blurView;
    LiveVerticalGridView channel_list, my_channel_list;
    /**
     * Names picked so far. onCreateView replaces it with the stored list and the search callback
     * replaces it with its result, so each grid is handed the list again through setChannelData
     * after every change.
     */
    List<String> myChannelNames = new ArrayList<>();
    /**
     * One flag per row of liveChannelWithEpgModels, in the same order. True means the channel's
     * name is not in myChannelNames, so the flag is the inverse of membership.
     */
    boolean[] checkedItems;

    String key;
    /**
     * category_pos only picks favorites mode (value 1) or a named group (any other value).
     * selected_category is the index into categoryModelList of the category shown in channel_list
     * and starts at 0.
     */
    int category_pos,selected_category = 0;
    onSendMyGroupNamesListener listener;

    SharedPreferenceHelper sharedPreferenceHelper;
    GroupDlgFragment groupDlgFragment;
    SearchChannelDlgFragment searchChannelDlgFragment;

    List<CategoryModel> categoryModelList;
    List<LiveChannelWithEpgModel> liveChannelWithEpgModels;

    AddChannelRecyclerAdapter addChannelRecyclerAdapter;
    MyChannelRecyclerAdapter myChannelRecyclerAdapter;

    public AddChannelDlgFragment() {
    }

    /**
     * Sets the fields directly on the new instance. key names the group whose channels are read
     * and saved, and category_pos turns on favorites mode when it is 1.
     */
    public static AddChannelDlgFragment newInstance(String key, int category_pos) {
        AddChannelDlgFragment addChannelDlgFragment = new AddChannelDlgFragment();
        addChannelDlgFragment.key = key;
        addChannelDlgFragment.category_pos = category_pos;

        return addChannelDlgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_channel_dlg, container);
        initView(view);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        categoryModelList = new ArrayList<>();
        // Skips the first 5 entries of the stored live categories plus one more per user group,
        // and keeps the rest. With 3 groups and 20 stored categories, indexes 8 to 19 are scanned.
        for (int i = 5 + sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size(); i < sharedPreferenceHelper.getSharedPreferenceLiveCategory().size(); i++) {
            CategoryModel categoryModel = (CategoryModel) sharedPreferenceHelper.getSharedPreferenceLiveCategory().get(i);
            // Drops the category whose id equals Constants.xxx_category_id, ignoring case, so it
            // is never offered here.
            if (!categoryModel.getId().equalsIgnoreCase(Constants.xxx_category_id)) {
                categoryModelList.add(categoryModel);
            }
        }

        // Index 0 is read without a size check, so at least one category must be left after the
        // filter. The first category is shown at start, which matches selected_category 0.
        txt_category.setText(categoryModelList.get(0).getName());
        txt_category_name.setText(categoryModelList.get(0).getName());
        liveChannelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), categoryModelList.get(0).getId());

        if (category_pos == 1) {
            //favorite channels
            myChannelNames = sharedPreferenceHelper.getSharedPreferenceFavoriteChannels();
            txt_my_category.setText(R.string.favorite);
        } else {
            myChannelNames = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(key);
            txt_my_category.setText(key);
        }
        // Shows the picked count against a fixed 300, for example 12/300. The same text is rebuilt
        // on every change path below.
        txt_count.setText(myChannelNames.size() + "/300");
        // The picked grid is shown only when it holds names. When it is empty, a hint text and an
        // add icon take its place, and the row callback repeats the same toggle.
        if (myChannelNames.size() > 0) {
            my_channel_list.setVisibility(View.VISIBLE);
            str_check.setVisibility(View.GONE);
            image_add.setVisibility(View.GONE);
        } else {
            my_channel_list.setVisibility(View.GONE);
            str_check.setVisibility(View.VISIBLE);
            image_add.setVisibility(View.VISIBLE);
        }

        checkedItems = new boolean[liveChannelWithEpgModels.size()];
        for (int i = 0; i < liveChannelWithEpgModels.size(); i ++) {
            // Builds the inverted flags, so a channel already in myChannelNames gets false. For
            // channels A, B and C with myChannelNames [B], the flags are true, false, true.
            checkedItems[i] = !myChannelNames.contains(liveChannelWithEpgModels.get(i).getLiveTVModel().getName());
        }
        // Row callback. checked false means the row was picked, so its name is added once. checked
        // true means it was released, so every copy of its name is removed. Returning null only
        // satisfies the callback's return type.
        addChannelRecyclerAdapter = new AddChannelRecyclerAdapter(getContext(), liveChannelWithEpgModels, checkedItems, (channelModel, position, checked) -> {
            if (!checked) {
                if (!myChannelNames.contains(channelModel.getLiveTVModel().getName())) {
                    myChannelNames.add(channelModel.getLiveTVModel().getName());
                }
            } else {
                if (myChannelNames.contains(channelModel.getLiveTVModel().getName())) {
                    // removeAll with a one-element list drops every occurrence of the name, where
                    // remove would drop only the first.
                    myChannelNames.removeAll(Collections.singletonList(channelModel.getLiveTVModel().getName()));
                }
            }

            if (myChannelNames.size() > 0) {
                my_channel_list.setVisibility(View.VISIBLE);
                str_check.setVisibility(View.GONE);
                image_add.setVisibility(View.GONE);
            } else {
                my_channel_list.setVisibility(View.GONE);
                str_check.setVisibility(View.VISIBLE);
                image_add.setVisibility(View.VISIBLE);
            }

            // Refreshes the picked grid and the count. This path saves nothing; the list is stored
            // only when a name is removed from the picked grid or a search returns.
            myChannelRecyclerAdapter.setChannelData(myChannelNames, false);
            txt_count.setText(myChannelNames.size() + "/300");

            return null;
        });
        channel_list.setAdapter(addChannelRecyclerAdapter);
        channel_list.setSelectedPosition(0);
        channel_list.setNumColumns(1);
        channel_list.setPreserveFocusAfterLayout(true);
        // The one-slot array lets the anonymous listener replace the remembered view while the
        // local variable stays effectively final.
        final View[] previousSelectedView0 = {null};
        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView0[0] != null) {
                    previousSelectedView0[0].setSelected(false);        // Remove focus from the previous
                    previousSelectedView0[0] = child.itemView;
                    previousSelectedView0[0].setSelected(true);         // Focus the current one.
                }
            }
        });
        // Picked-grid callback. On removal it drops the first matching name, saves the list under
        // key, and rebuilds checkedItems for the current category, so the released channel shows
        // as unpicked in channel_list again.
        myChannelRecyclerAdapter = new MyChannelRecyclerAdapter(getContext(), myChannelNames, false, (channelName, position, removed) -> {
            if (removed) {
                myChannelNames.remove(channelName);
                myChannelRecyclerAdapter.setChannelData(myChannelNames, false);
                txt_count.setText(myChannelNames.size() + "/300");
                sharedPreferenceHelper.setSharedPreferenceMyGroupChannels(key, myChannelNames);
                checkedItems = new boolean[liveChannelWithEpgModels.size()];
                for (int i = 0; i < liveChannelWithEpgModels.size(); i ++) {
                    checkedItems[i] = !myChannelNames.contains(liveChannelWithEpgModels.get(i).getLiveTVModel().getName());
                }
                addChannelRecyclerAdapter.setChannelData(liveChannelWithEpgModels, checkedItems);
            }

            return null;
        });
        my_channel_list.setAdapter(myChannelRecyclerAdapter);
        my_channel_list.setNumColumns(1);
        my_channel_list.setLoop(false);
        my_channel_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView = {null};
        my_channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false); // Remove focus from the previous
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);  // Focus the current one.
                }
            }
        });

        // Routes the D-pad across three columns: the left buttons, channel_list and
        // my_channel_list. Left and right key-downs are always consumed, so the default focus
        // search never runs, even when focus does not move.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (ly_category.hasFocus() || ly_search.hasFocus() || ly_complete.hasFocus()) {
                        channel_list.requestFocus();
                    } else if (channel_list.hasFocus()) {
                        // Moves to the picked grid only when it has names, because the grid is
                        // hidden when it is empty.
                        if (myChannelNames.size() > 0)
                            my_channel_list.requestFocus();
                    } else {
                        // Inner list is focused. Do nothing;
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (my_channel_list.hasFocus()) {
                        channel_list.requestFocus();
                    } else if (channel_list.hasFocus()) {
                        ly_category.requestFocus();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back reports the current names and returns false, so the dialog's own Back
                    // handling still runs afterward.
                    listener.onSendMyGroup(myChannelNames);
                    return false;
                }
            }

            return false;
        });

        // Starts with focus on the category button, so the D-pad routing above begins from a known
        // column.
        ly_category.requestFocus();
        return view;
    }

    /**
     * Opens the category picker as a child dialog tagged fragment_my_group. If a fragment with
     * that tag already exists, it returns without showing a second one.
     */
    private void showGroupDlgFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragmentOld = fragmentManager.findFragmentByTag("fragment_my_group");
        if (fragmentOld != null) {
            fragmentTransaction.remove(fragmentOld);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        groupDlgFragment = GroupDlgFragment.newInstance(categoryModelList, selected_category);
        // When a category is chosen, the left grid is reloaded for it from GetRealmModels and its
        // flags are rebuilt from myChannelNames, so channels picked while viewing other categories
        // stay marked.
        groupDlgFragment.setOnSelectCategoryListener(category_pos -> {
            selected_category = category_pos;
            txt_category.setText(categoryModelList.get(category_pos).getName());
            txt_category_name.setText(categoryModelList.get(category_pos).getName());
            liveChannelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), categoryModelList.get(category_pos).getId());
            checkedItems = new boolean[liveChannelWithEpgModels.size()];
            for (int i = 0; i < liveChannelWithEpgModels.size(); i ++) {
                checkedItems[i] = !myChannelNames.contains(liveChannelWithEpgModels.get(i).getLiveTVModel().getName());
            }

            addChannelRecyclerAdapter.setChannelData(liveChannelWithEpgModels, checkedItems);
            // Moves the selection back to the top only when the new category has channels.
            if (liveChannelWithEpgModels.size() > 0)
                channel_list.setSelectedPosition(0);

        });
        groupDlgFragment.show(fragmentManager, "fragment_my_group");
    }

    /**
     * Opens the search dialog with the categories, the current picks and the selected category. It
     * does not show a second one while a fragment tagged fragment_search_channel exists.
     */
    private void showSearchDlgFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragmentOld = fragmentManager.findFragmentByTag("fragment_search_channel");
        if (fragmentOld != null) {
            fragmentTransaction.remove(fragmentOld);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        searchChannelDlgFragment = SearchChannelDlgFragment.newInstance(categoryModelList, myChannelNames, selected_category);
        searchChannelDlgFragment.setOnSearchChannelListener(names -> {
            // Takes the search result as the new shared list, then updates the count, the picked
            // grid, the stored list and the left grid's flags for the current category.
            myChannelNames = names;
            txt_count.setText(myChannelNames.size() + "/300");
            myChannelRecyclerAdapter.setChannelData(myChannelNames, false);
            sharedPreferenceHelper.setSharedPreferenceMyGroupChannels(key, myChannelNames);
            checkedItems = new boolean[liveChannelWithEpgModels.size()];
            for (int i = 0; i < liveChannelWithEpgModels.size(); i ++) {
                checkedItems[i] = !myChannelNames.contains(liveChannelWithEpgModels.get(i).getLiveTVModel().getName());
            }
            addChannelRecyclerAdapter.setChannelData(liveChannelWithEpgModels, checkedItems);
        });
        searchChannelDlgFragment.show(fragmentManager, "fragment_search_channel");
    }

    /**
     * Looks up the views and sets focus styling. A focused button turns its text black, and for
     * search its icon too, then returns to text_color when focus leaves. The focus lambdas use
     * text views that are assigned later in this method, which works because they only run after
     * initView returns.
     */
    private void initView(View view) {
        ly_category = view.findViewById(R.id.ly_category);
        ly_search = view.findViewById(R.id.ly_search);
        ly_complete = view.findViewById(R.id.ly_complete);
        ly_category.setOnClickListener(this);
        ly_category.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                txt_category.setSelected(true);
                txt_category.setTextColor(getResources().getColor(R.color.black));
            } else {
                txt_category.setSelected(false);
                txt_category.setTextColor(getResources().getColor(R.color.text_color));
            }
        });
        ly_search.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                str_search.setTextColor(getResources().getColor(R.color.black));
                image_search.setColorFilter(getResources().getColor(R.color.black));
            } else {
                str_search.setTextColor(getResources().getColor(R.color.text_color));
                image_search.setColorFilter(getResources().getColor(R.color.text_color));
            }
        });
        ly_complete.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                str_complete.setTextColor(getResources().getColor(R.color.black));
            } else {
                str_complete.setTextColor(getResources().getColor(R.color.text_color));
            }
        });
        ly_search.setOnClickListener(this);
        ly_complete.setOnClickListener(this);
        txt_category = view.findViewById(R.id.txt_category);
        txt_category_name = view.findViewById(R.id.txt_category_name);
        txt_count = view.findViewById(R.id.txt_count);
        txt_my_category = view.findViewById(R.id.txt_my_category);
        str_search = view.findViewById(R.id.str_search);
        str_complete = view.findViewById(R.id.str_complete);
        image_search = view.findViewById(R.id.image_search);
        channel_list = view.findViewById(R.id.channel_list);
        my_channel_list = view.findViewById(R.id.my_channel_list);
        str_check = view.findViewById(R.id.str_check);
        image_add = view.findViewById(R.id.image_add);

        // Blurs the activity's content view behind the dialog at radius 20 and redraws as that
        // view changes. The window background clears each frame.
        blurView = view.findViewById(R.id.blur_view);
        View decorView = getActivity().getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Category and search open their child dialogs. Complete passes the names to the listener
     * before dismissing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_category:
                showGroupDlgFragment();
                break;
            case R.id.ly_search:
                showSearchDlgFragment();
                break;
            case R.id.ly_complete:
                listener.onSendMyGroup(myChannelNames);
                dismiss();
                break;
        }
    }

    /**
     * Receives the final list of picked names, on Back or on complete.
     */
    public interface onSendMyGroupNamesListener {
        void onSendMyGroup(List<String> myGroupNames);
    }

    public void setOnSendMyGroupNamesListener(onSendMyGroupNamesListener listener) {
        this.listener = listener;
    }
}
