/*
 * Runs a two-pane editor for the user's channel groups that is driven by D-pad keys: the left list
 * holds an add-group entry, a favorites entry and then the saved group names, and the right pane
 * shows the channels of the chosen entry. Picks in the category adapter lead to dialogs for adding
 * a group, renaming or deleting one, and editing channels. Their callbacks write through
 * SharedPreferenceHelper and then refresh both adapters. The fields myCategories, category_pos and
 * key carry the current choice from one callback to the next, so a group must be shown before its
 * channels can be edited. Keys passed to myOnKeyDown move focus between the category list, the add
 * button and the channel list.
 */
package com.galvalio.mytvonline.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.AddCategoryRecyclerAdapter;
import com.galvalio.mytvonline.adapter.MyChannelRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.dialogfragment.AddChannelDlgFragment;
import com.galvalio.mytvonline.dialogfragment.AddGroupDlgFragment;
import com.galvalio.mytvonline.dialogfragment.GenreDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.utils.Utils;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

public class AddGroupFragment extends MyFragment {
    AddCategoryRecyclerAdapter addCategoryRecyclerAdapter;
    MyChannelRecyclerAdapter myChannelRecyclerAdapter;
    LiveVerticalGridView category_list, channel_list;
    BlurView blur_view;
    TextView txt_group_name, str_add, str_plus;
    LinearLayout ly_add;
    ImageView image_add, image_plus;
    SharedPreferenceHelper sharedPreferenceHelper;

    AddChannelDlgFragment addChannelDlgFragment;
    AddGroupDlgFragment dlgFragment;
    GenreDlgFragment genreDlgFragment;
    /**
     * category_pos indexes myCategories, where 0 is the add-group entry, 1 is favorites and 2
     * onward are user groups; channel_pos is the last selected channel row, which the D-pad up
     * handling reads.
     */
    int category_pos = 0, channel_pos = 0;
    /**
     * Name of the group shown last, used as the storage key when the add-channel dialog saves a
     * list; it stays empty until an entry at position 1 or higher is shown.
     */
    String key = "";
    /**
     * Stored group names with the two fixed entries put in front, so stored name i sits at index i
     * + 2 here.
     */
    List<String> myCategories = new ArrayList<>();
    List<CategoryModel> liveCategories = new ArrayList<>();

    public AddGroupFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_group, container, false);
        initView(view);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        liveCategories = sharedPreferenceHelper.getSharedPreferenceLiveCategory();
        myCategories = new ArrayList<>();
        // The two fixed entries are inserted after loading, which shifts every stored name down by
        // two rows.
        myCategories = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory();
        myCategories.add(0, getString(R.string.add_group));
        myCategories.add(1, getString(R.string.favorite));

        // When the type flag is set, row 0 opens the add-group dialog and any other row moves
        // focus to the add button. Otherwise the row is recorded in category_pos, and then a long
        // press on a user group (position above 1) opens the rename/delete menu while every other
        // case shows the row's channels. A long press on row 0 or 1 therefore just shows channels.
        addCategoryRecyclerAdapter = new AddCategoryRecyclerAdapter(getContext(), myCategories, false, (name, position, type, isLong) -> {
            if(type){
                if(position != 0){
                    ly_add.requestFocus();
                }else {
                    showAddGroupDlgFragment(false, "");
                }
            }else {
                category_pos = position;
                if(isLong && position > 1){
                    showRenameDlgFragment();
                }else {
                    showMyChannels(name, position);
                }
            }
            return null;
        });
        category_list.setAdapter(addCategoryRecyclerAdapter);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener below replace the captured view, since a
        // local captured by an inner class must be effectively final.
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        // The channel callback only records the row, so that myOnKeyDown can tell when the top row
        // has focus.
        myChannelRecyclerAdapter = new MyChannelRecyclerAdapter(getContext(), new ArrayList<>(), true, (name, position, type) -> {
            channel_pos = position;
            return null;
        });
        channel_list.setAdapter(myChannelRecyclerAdapter);
        channel_list.setNumColumns(1);
        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView1 = {null};
        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView1[0] != null) {
                    previousSelectedView1[0].setSelected(false);
                    previousSelectedView1[0] = child.itemView;
                    previousSelectedView1[0].setSelected(true);
                }
            }
        });
        // Focus starts on row 0, the add-group entry.
        category_list.setSelectedPosition(0);
        category_list.requestFocus();

        //set Listener

        ly_add.setOnClickListener(view1 -> showAddChannelDlgFragment());
        // Focus turns the plus label and icon black and loss of focus restores text_color, which
        // is how the button shows it is highlighted.
        ly_add.setOnFocusChangeListener((view1, b) -> {
            if (b) {
                str_plus.setTextColor(getContext().getResources().getColor(R.color.black));
                image_plus.setColorFilter(getContext().getResources().getColor(R.color.black));
            } else {
                str_plus.setTextColor(getContext().getResources().getColor(R.color.text_color));
                image_plus.setColorFilter(getContext().getResources().getColor(R.color.text_color));
            }
        });
        return view;
    }

    /**
     * If a dialog with this tag is already attached, the method returns without opening a second
     * one.
     */
    private void showAddChannelDlgFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment previousFragment = fragmentManager.findFragmentByTag("fragment_add_channel");
        if (previousFragment != null) {
            ft.remove(previousFragment);
            ft.addToBackStack(null);
            return;
        }

        // The dialog is built from key and category_pos, so showMyChannels must have run for the
        // target group first; otherwise the dialog gets the previous group or an empty key.
        addChannelDlgFragment = AddChannelDlgFragment.newInstance(key, category_pos);
        addChannelDlgFragment.setOnSendMyGroupNamesListener(list -> {
            // For favorites the flag is first cleared on every channel currently marked favorite
            // and then set on each channel of the new list. The stored flags then match the list
            // exactly, including removals, and user groups are stored under key instead.
            if (category_pos == 1) {
                for (String channel : GetRealmModels.getFavChannelNames(getContext())) {
                    GetRealmModels.setFavoriteChannel(getContext(), channel, false);
                }
                sharedPreferenceHelper.setSharedPreferenceFavoriteChannels(list);
                for (String channel : list) {
                    GetRealmModels.setFavoriteChannel(getContext(), channel, true);
                }
            } else {
                sharedPreferenceHelper.setSharedPreferenceMyGroupChannels(key, list);
            }

            // An empty list brings back the placeholder image and text and hides the channel list.
            // A non-empty list does the reverse and reloads the adapter.
            if (list.size() == 0) {
                image_add.setVisibility(View.VISIBLE);
                str_add.setVisibility(View.VISIBLE);
                channel_list.setVisibility(View.GONE);
            } else {
                image_add.setVisibility(View.GONE);
                str_add.setVisibility(View.GONE);
                channel_list.setVisibility(View.VISIBLE);
                myChannelRecyclerAdapter.setChannelData(list, false);
            }
        });
        addChannelDlgFragment.show(fragmentManager, "fragment_add_channel");
    }

    /**
     * isRename picks the callback path: renaming the group named by key, or appending a new group;
     * the dialog is dismissed before either path runs.
     */
    private void showAddGroupDlgFragment(boolean isRename, String key) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment previousFragment = fragmentManager.findFragmentByTag("fragment_add_dlg");
        if (previousFragment != null) {
            ft.remove(previousFragment);
            ft.addToBackStack(null);
            return;
        }

        dlgFragment = AddGroupDlgFragment.newInstance(isRename, key);

        dlgFragment.setOnAddedGroupListener(name -> {

            dlgFragment.dismiss();
            if (isRename) {
                changeRenameCategoryModel(name);
            } else {
                myCategories = new ArrayList<>();
                myCategories = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory();
                // The new id is derived from the stored group count, e.g. 3 stored names give 5000
                // + 3 * 1000 = "8000".
                String id = String.valueOf(5000 + myCategories.size() * 1000);
                liveCategories = sharedPreferenceHelper.getSharedPreferenceLiveCategory();
                // The new category goes into the live list at index count + 4, e.g. 3 stored names
                // give index 7. The live list must hold at least that many entries, or add throws
                // IndexOutOfBoundsException.
                liveCategories.add(myCategories.size() + 4, new CategoryModel(id, name));
                sharedPreferenceHelper.setSharedPreferenceLiveCategory(liveCategories);

                // The fixed entries are added back before the adapter gets the list, and the last
                // row is then selected.
                myCategories.add(0, getString(R.string.add_group));
                myCategories.add(1, getString(R.string.favorite));
                addCategoryRecyclerAdapter.setData(myCategories, myCategories.size() - 1);
                category_list.setSelectedPosition(myCategories.size() - 1);
            }
        });
        dlgFragment.show(fragmentManager, "fragment_add_dlg");
    }

    /**
     * Opens the rename/delete menu for the group at category_pos; menu position 0 renames it and
     * any other position deletes it.
     */
    private void showRenameDlgFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment previousFragment = fragmentManager.findFragmentByTag("fragment_rename");
        if (previousFragment != null) {
            ft.remove(previousFragment);
            ft.addToBackStack(null);
            return;
        }
        genreDlgFragment = GenreDlgFragment.newInstance(0, 4, Utils.getRenameModel());
        genreDlgFragment.setSelectListener((model, position) -> {
            if (position == 0) {
                showAddGroupDlgFragment(true, myCategories.get(category_pos));
            } else {
                // Order matters here: changeCategoryModel and removeKeys both look up the name at
                // category_pos, so they must run before the entry is removed from myCategories.
                // remove by value drops the first equal string in the list. Afterward the
                // selection returns to row 0 and the channel pane is emptied.
                changeCategoryModel();
                sharedPreferenceHelper.removeKeys(myCategories.get(category_pos));
                myCategories.remove(myCategories.get(category_pos));
                addCategoryRecyclerAdapter.setData(myCategories, 0);
                category_list.setSelectedPosition(0);
                myChannelRecyclerAdapter.setChannelData(new ArrayList<>(), false);
            }
        });
        genreDlgFragment.show(fragmentManager, "fragment_rename");
    }

    /**
     * The group's channel list is copied to the new name before the old key is removed, so the
     * channels move to the renamed group.
     */
    private void changeRenameCategoryModel(String name) {
        List<String> channels = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(myCategories.get(category_pos));
        sharedPreferenceHelper.setSharedPreferenceMyGroupChannels(name, channels);
        sharedPreferenceHelper.removeKeys(myCategories.get(category_pos));
        List<CategoryModel> origin = sharedPreferenceHelper.getSharedPreferenceLiveCategory();
        List<CategoryModel> categories = new ArrayList<>(origin);
        // Only the first live category whose name matches case-insensitively is replaced, and its
        // id comes from its index, e.g. index 6 gives "7000".
        for(int i=0; i<origin.size(); i++){
            if(origin.get(i).getName().equalsIgnoreCase(myCategories.get(category_pos))){
                String id = String.valueOf((i+1)*1000);
                categories.set(i, new CategoryModel(id, name));
                break;
            }
        }

        sharedPreferenceHelper.setSharedPreferenceLiveCategory(categories);
        // The new name replaces the old one in place, so the row keeps its position and stays
        // selected.
        myCategories.set(category_pos, name);
        addCategoryRecyclerAdapter.setData(myCategories, category_pos);
        category_list.setSelectedPosition(category_pos);
        // subList(2, …) drops the two fixed entries so that only user group names are stored; it
        // is a view backed by myCategories.
        List<String> genres = myCategories.subList(2, myCategories.size());
        sharedPreferenceHelper.setSharedPreferenceMyGroupCategory(genres);
    }

    /**
     * Deletes the group named at category_pos from both stored lists and removes only the first
     * case-insensitive match in each. Removal happens on copies, so the loops over the loaded
     * lists are not disturbed.
     */
    private void changeCategoryModel(){
        List<CategoryModel> categories = sharedPreferenceHelper.getSharedPreferenceLiveCategory();
        List<CategoryModel> list = new ArrayList<>(categories);
        for(int i=0; i<categories.size(); i++){
            if(myCategories.get(category_pos).equalsIgnoreCase(categories.get(i).getName())){
                list.remove(categories.get(i));
                break;
            }
        }
        List<String> myGropCategories = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory();
        List<String> myGroupList = new ArrayList<>(myGropCategories);
        for(int i=0; i<myGropCategories.size(); i++){
            if(myCategories.get(category_pos).equalsIgnoreCase(myGropCategories.get(i))){
                myGroupList.remove(myGropCategories.get(i));
                break;
            }

        }
        sharedPreferenceHelper.setSharedPreferenceMyGroupCategory(myGroupList);
        sharedPreferenceHelper.setSharedPreferenceLiveCategory(list);
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
    }

    /**
     * The add button, the group title and the channel list start hidden; the right pane shows only
     * once an entry past row 0 is chosen.
     */
    private void initView(View view) {
        category_list = view.findViewById(R.id.category_list);
        channel_list = view.findViewById(R.id.channel_list);
        blur_view = view.findViewById(R.id.blur_view);
        txt_group_name = view.findViewById(R.id.txt_group_name);
        str_add = view.findViewById(R.id.str_add);
        ly_add = view.findViewById(R.id.ly_add);
        str_plus = view.findViewById(R.id.str_plus);
        image_plus = view.findViewById(R.id.image_plus);
        image_add = view.findViewById(R.id.image_add);
        ly_add.setVisibility(View.GONE);
        txt_group_name.setVisibility(View.GONE);
        channel_list.setVisibility(View.GONE);
        category_list.requestFocus();
    }

    /**
     * Row 0 leaves key unchanged and shows only the placeholder. Row 1 loads the favorite channel
     * names, and any other row loads the channels stored under its name. In both of those cases
     * key and the title are updated first, and an empty list shows the placeholder in place of the
     * list.
     */
    private void showMyChannels(String key, int position) {
        if (position == 0) {
            ly_add.setVisibility(View.GONE);
            txt_group_name.setVisibility(View.GONE);
            image_add.setVisibility(View.VISIBLE);
            str_add.setVisibility(View.VISIBLE);
            channel_list.setVisibility(View.GONE);
        } else if(position == 1) {
            this.key = key;
            ly_add.setVisibility(View.VISIBLE);
            txt_group_name.setVisibility(View.VISIBLE);
            txt_group_name.setText(key);
            List<String> favorites = sharedPreferenceHelper.getSharedPreferenceFavoriteChannels();
            if (favorites.size() == 0) {
                image_add.setVisibility(View.VISIBLE);
                str_add.setVisibility(View.VISIBLE);
                channel_list.setVisibility(View.GONE);
            } else {
                image_add.setVisibility(View.GONE);
                str_add.setVisibility(View.GONE);
                channel_list.setVisibility(View.VISIBLE);
                myChannelRecyclerAdapter.setChannelData(favorites, false);
            }
        } else {
            this.key = key;
            ly_add.setVisibility(View.VISIBLE);
            txt_group_name.setVisibility(View.VISIBLE);
            txt_group_name.setText(key);
            List<String> channels = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(key);
            if (channels.size() == 0) {
                image_add.setVisibility(View.VISIBLE);
                str_add.setVisibility(View.VISIBLE);
                channel_list.setVisibility(View.GONE);
            } else {
                image_add.setVisibility(View.GONE);
                str_add.setVisibility(View.GONE);
                channel_list.setVisibility(View.VISIBLE);
                myChannelRecyclerAdapter.setChannelData(channels, false);
            }
        }
    }

    /**
     * Only key-down events are handled. The method returns true when it has moved focus itself and
     * false so that default navigation runs in every other case.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (category_list.hasFocus()) {
                        // Right from the category list keeps the current category marked as
                        // selected in its adapter before focus leaves for the add button.
                        addCategoryRecyclerAdapter.setSelectedItem(category_pos, true);
                        ly_add.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (channel_list.hasFocus()) {
                        // Up moves to the add button only from the top channel row; from other
                        // rows the list scrolls normally.
                        if (channel_pos == 0) {
                            ly_add.requestFocus();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the add button enters the channel list at row 0, but only when the
                    // list is visible, so an empty group keeps focus on the button.
                    if (ly_add.hasFocus() && channel_list.getVisibility() == View.VISIBLE) {
                        channel_list.requestFocus();
                        channel_list.setSelectedPosition(0);
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

}
