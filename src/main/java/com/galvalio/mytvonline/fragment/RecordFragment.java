/*
 * Lists recorded TV files from a "pvr" folder, grouped under keys (day, first letter or channel)
 * in a left menu, with the chosen group's recordings in a five-column grid. On creation, a
 * background task checks the recordings saved in shared preferences against the files actually on
 * disk. It then builds recordingModelHashMap from the ones found and shows the first key's group.
 * D-pad handling in myOnKeyDown slides the layout between menu view and full-grid view. A long
 * press enters a selection mode where checkedItems, parallel to currentModels, drives select-all
 * and delete, while the sort dialog regroups everything through sortByModel.
 */
package com.galvalio.mytvonline.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.adapter.RecordMenuRecyclerAdapter;
import com.galvalio.mytvonline.adapter.RecordRecyclerAdapter;
import com.galvalio.mytvonline.dialogfragment.ClearDlgFragment;
import com.galvalio.mytvonline.dialogfragment.GenreDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.GenreModel;
import com.galvalio.mytvonline.models.RecordedFileModels;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RecordFragment extends MyFragment implements View.OnClickListener{
    ConstraintLayout fullContainer;
    /**
     * True while the grid is expanded and the menu column is slid off-screen; setFull reads it to
     * pick guideline positions.
     */
    boolean is_full = false;
    LiveVerticalGridView record_menu_list, recycler_record;
    ImageButton btn_select, btn_delete;
    ImageView image_sort;
    LinearLayout btn_sort, ly_buttons;
    TextView txt_select, txt_sort;
    ProgressBar progressBar;
    /**
     * Every recording saved in preferences, including ones whose file is gone; availableModels
     * keeps only those matched to a file on disk.
     */
    List<RecordedFileModels> recordingModels;
    SharedPreferenceHelper sharedPreferenceHelper;
    File[] files;
    List<RecordedFileModels> availableModels;
    RecordMenuRecyclerAdapter menuRecyclerAdapter;
    RecordRecyclerAdapter recordRecyclerAdapter;
    String path;
    /**
     * Group key to its recordings, in the order they appear in availableModels; rebuilt whenever
     * the sort changes.
     */
    HashMap<String, List<RecordedFileModels>> recordingModelHashMap;
    /**
     * Menu keys in display order; index 0 is the group shown after loading or sorting.
     */
    List<String> keySetList;
    /**
     * The list object stored in recordingModelHashMap for the selected key, so removing from it
     * also empties that group in the map.
     */
    List<RecordedFileModels> currentModels;
    /**
     * Snapshot of currentModels taken before a batch delete, so the checked indices still point at
     * the right items while currentModels shrinks.
     */
    List<RecordedFileModels> originalModels;
    ClearDlgFragment deleteDlgFragment;
    GenreDlgFragment genreDlgFragment;
    /**
     * One flag per entry of currentModels; recreated all false whenever currentModels changes, so
     * its length always follows the shown group.
     */
    boolean[] checkedItems;
    /**
     * Selection mode, entered by a long press and left by BACK or by deleting the last item of the
     * group.
     */
    boolean isLongClick = false;
    /**
     * Last focused index in the grid and in the menu, reported by the adapters' focus callbacks
     * and used for edge checks in myOnKeyDown.
     */
    int focused_pos = 0, left_focused_pos = 0;
    /**
     * Index chosen in the sort dialog: 0 and 1 group by day, 2 and 3 by first letter, 4 by
     * channel; 0 and 3 list keys in descending order.
     */
    int sort_position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_record, container, false);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // initView must run before showRecordedFiles, because the task's callbacks use the
        // progress bar and both adapters created there.
        initView(v);
        // Above Android 10 the folder is read from device storage, otherwise from the USB path
        // given by Function.getUSB.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            path = Function.getDeviceStoragePath() + "/pvr";
        }else {
            path = Function.getUSB() + "/pvr";
        }

        showRecordedFiles();

        return v;
    }

    private void showRecordedFiles() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The disk scan and thumbnail and duration extraction run here, off the main
                // thread, because they read each video file.
                recordingModels = sharedPreferenceHelper.getSharedPreferenceRecordedFiles();
                availableModels = new ArrayList<>();
                File f = new File(path);
                files = f.listFiles();

                // A missing or empty folder leaves availableModels empty, so the save below clears
                // every stored recording.
                if (files != null && files.length > 0){
                    for (int i = 0; i < recordingModels.size(); i++) {
                        for (File file : files) {
                            // File names are matched ignoring case, and the inner loop breaks at
                            // the first match, so each saved entry is added at most once.
                            if (recordingModels.get(i).getFileName().equalsIgnoreCase(file.getName())){
                                recordingModels.get(i).setPath(file.getAbsolutePath());
                                // Thumbnail and duration are only computed when still empty, and
                                // the write-back below saves them so later loads skip the work.
                                if (recordingModels.get(i).getBackgroundBitmapString().isEmpty()){
                                    recordingModels.get(i).setBackgroundBitmapString(getBackgroundBitmapString(file.getAbsolutePath()));
                                }
                                if (recordingModels.get(i).getDuration().isEmpty()){
                                    recordingModels.get(i).setDuration(getDuration(file.getAbsolutePath()));
                                }
                                availableModels.add(recordingModels.get(i));
                                break;
                            }
                        }
                    }
                }
                // Writing back only the matched entries drops recordings whose files were removed
                // outside the app.
                sharedPreferenceHelper.setSharedPreferenceRecordedFiles(availableModels);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                progressBar.setVisibility(View.GONE);
                if (availableModels.size() > 0){
                    setRecordingModelsToHashMap(sort_position);
                    keySetList = new ArrayList<>();
                    // The TreeSet sorts keys as plain strings; day keys in yyyy-MM-dd form
                    // therefore sort by date, and "Today" sorts after any digit-led key, so the
                    // reverse for position 0 puts it first.
                    Set<String> keys = new TreeSet<>(recordingModelHashMap.keySet());
                    keySetList.addAll(keys);

                    if (sort_position == 0 || sort_position == 3){
                        Collections.reverse(keySetList);
                    }

                    menuRecyclerAdapter.setMenuList(keySetList, 0);
                    currentModels = recordingModelHashMap.get(keySetList.get(0));
                    checkedItems = new boolean[currentModels.size()];
                    recordRecyclerAdapter.setRecordingModelList(currentModels, checkedItems);
                    record_menu_list.requestFocus();
                    record_menu_list.setSelectedPosition(0);
                }else {
                    Toast.makeText(getContext(),"No Recording Files",Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Returns true for an empty array, since no entry is false.
     */
    private boolean isCheckAll(boolean[] items){
        for (boolean b : items){
            if (b == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false for an empty array; used to enable the delete button only when something is
     * checked.
     */
    private boolean isCheckOne(boolean[] items){
        for (boolean b : items){
            if (b == true){
                return true;
            }
        }

        return false;
    }

    private void checkAll(boolean[] items){
        // Toggles as a block: if every item is checked all are cleared, otherwise all are set; for
        // example [true, false] becomes [true, true] and the label reads "Deselect All".
        Arrays.fill(checkedItems, !isCheckAll(items));
        recordRecyclerAdapter.setCheckedItems(checkedItems);
        if (isCheckAll(checkedItems)){
            txt_select.setText("Deselect All");
        }else {
            txt_select.setText("Select All");
        }
    }

    private void deleteItems(boolean[] items){
         // Loops over the array passed in, which keeps its values even though deleteItem replaces
         // the checkedItems field each time. For example, with A, B and C shown and flags [true,
         // false, true], A is removed first and then index 2 of the snapshot removes C, leaving B.
         originalModels = new ArrayList<>(currentModels);
         for (int i = 0; i < items.length; i++){
             if (items[i]){
                 deleteItem(i);
             }
         }
    }

    private void deleteItem(int position){
        RecordedFileModels item = originalModels.get(position);
        File file = new File(item.getPath());
        // The file, the stored preference list and the shown group are updated together, so the
        // next scan does not bring the entry back.
        file.delete();
        availableModels.remove(item);
        sharedPreferenceHelper.setSharedPreferenceRecordedFiles(availableModels);
        currentModels.remove(item);
        if (currentModels == null){
            currentModels = new ArrayList<>();
        }

        // Checks are cleared after each removal, so the grid shows no checks once the batch
        // finishes.
        checkedItems = new boolean[currentModels.size()];
        // With the group now empty, selection mode ends and the layout returns to the menu so
        // focus has somewhere to land.
        if (currentModels.size() == 0){
           recordRecyclerAdapter.setRecordingModelList(currentModels, checkedItems);
           ly_buttons.setVisibility(View.GONE);
           isLongClick = false;
           is_full = false;
           setFull();
           record_menu_list.requestFocus();
        }else {
            recordRecyclerAdapter.setRemovedRecordingModels(currentModels, checkedItems);
        }
    }

    private void setRecordingModelsToHashMap(int sort_position){
        recordingModelHashMap = new HashMap<>();
        for (RecordedFileModels model : availableModels){
            addRecordingsToHashMap(model, sort_position);
        }
    }

    private void addRecordingsToHashMap(RecordedFileModels recordedFileModels, int sort_position){
        // Position 2 and 3 use the first character, position 4 the channel name, and every other
        // position the recording day.
        String key = "";

        switch (sort_position){
            case 2: // first letter of the file name
            case 3:
                key = recordedFileModels.getFileName().substring(0, 1);
                break;

            case 4: // channel
                key = recordedFileModels.getChannelName();
                break;

            default: // date
                // The start time is reformatted from "dd.MM.yyyy - HH:mm" to "yyyy-MM-dd", so all
                // recordings from the same day share one key.
                key = Function.formateDateFromstring("dd.MM.yyyy - HH:mm", "yyyy-MM-dd", recordedFileModels.getStartTime());
                // The current time is passed in seconds; a day key equal to today's date is
                // replaced by "Today".
                if (key.equalsIgnoreCase(Function.getDate(System.currentTimeMillis() / 1000, "yyyy-MM-dd"))) {
                    key = "Today";
                }
                break;
        }

        List<RecordedFileModels> bouquetSubPacketoutputModelList = recordingModelHashMap.get(key);
        // First model for a key creates its list; later ones append, keeping the availableModels
        // order within the group.
        if (bouquetSubPacketoutputModelList == null) {
            bouquetSubPacketoutputModelList = new ArrayList<>();
        }
        bouquetSubPacketoutputModelList.add(recordedFileModels);
        recordingModelHashMap.put(key, bouquetSubPacketoutputModelList);
    }

    private String getBackgroundBitmapString(String videoPath){
       Bitmap bitmap = Utils.getBitmapFromUri(getContext(), videoPath);
       // An empty string means "no thumbnail yet", so the next scan tries again.
       if (bitmap != null){
           return Utils.BitMapToString(bitmap);
       }
       return "";
    }

    private String getDuration(String uriOfFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Falls back to 1000 ms when the file cannot be read or has no duration tag, so the label
        // shows one second.
        long durationMs = 1000;
        try {
            retriever.setDataSource(getContext(), Uri.fromFile(new File(uriOfFile)));
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            durationMs = 1000;
        }

        // Converted to whole seconds by integer division; for example 125400 ms becomes 125
        // seconds before formatting.
        return Utils.convertSecToMovieHour((int) (durationMs/1000));
    }

    private void initView(View v){
        fullContainer = v.findViewById(R.id.fullContainer);
        progressBar = v.findViewById(R.id.progress_bar);
        image_sort = v.findViewById(R.id.image_sort);

        record_menu_list = v.findViewById(R.id.record_date);
        record_menu_list.setNumColumns(1);
        record_menu_list.setLoop(false);
        record_menu_list.setPreserveFocusAfterLayout(true);

        View[] previousSelectedView = new View[]{null};
        record_menu_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        recycler_record = v.findViewById(R.id.recycler_record);
        // Five columns: the "% 5" and "+ 5" focus checks in myOnKeyDown assume this width.
        recycler_record.setNumColumns(5);
        recycler_record.setLoop(false);
        recycler_record.setPreserveFocusAfterLayout(true);

        View[] previousSelectedView1 = new View[]{null};
        recycler_record.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        ly_buttons = v.findViewById(R.id.ly_buttons);
        btn_select = v.findViewById(R.id.btn_select);
        btn_delete = v.findViewById(R.id.btn_delete);
        txt_select = v.findViewById(R.id.txt_select);
        txt_sort = v.findViewById(R.id.txt_sort);
        btn_sort = v.findViewById(R.id.btn_sort);
        btn_select.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_sort.setOnClickListener(this);

        // The sort button shows its text label only while focused, and both label and icon turn
        // black then.
        btn_sort.setOnFocusChangeListener((v1, hasFocus)->{
            if (hasFocus){
                txt_sort.setVisibility(View.VISIBLE);
                txt_sort.setTextColor(getContext().getResources().getColor(R.color.black));
                image_sort.setColorFilter(getContext().getResources().getColor(R.color.black));
            }else {
                txt_sort.setVisibility(View.GONE);
                image_sort.setColorFilter(getContext().getResources().getColor(R.color.text_color));
            }
        });

        btn_select.setOnFocusChangeListener((v1, hasFocus)->{
            if (hasFocus){
                btn_select.setColorFilter(getContext().getResources().getColor(R.color.black));
            }else {
                btn_select.setColorFilter(getContext().getResources().getColor(R.color.text_color));
            }
        });

        btn_delete.setOnFocusChangeListener((v1, hasFocus)->{
            if (hasFocus){
                btn_delete.setColorFilter(getContext().getResources().getColor(R.color.black));
            }else {
                btn_delete.setColorFilter(getContext().getResources().getColor(R.color.text_color));
            }
        });

        menuRecyclerAdapter = new RecordMenuRecyclerAdapter(getContext(), new ArrayList<>(), (key, pos, isSelected)->{
            // Selecting a key swaps the grid to that group with fresh unchecked flags; a
            // focus-only report just remembers the row for DPAD_UP.
            if (isSelected){
                currentModels = recordingModelHashMap.get(key);
                checkedItems = new boolean[currentModels.size()];
                recordRecyclerAdapter.setRecordingModelList(currentModels, checkedItems);
                record_menu_list.requestFocus();
            }else {
                left_focused_pos = pos;
            }
            return null;
        });
        record_menu_list.setAdapter(menuRecyclerAdapter);

        recordRecyclerAdapter = new RecordRecyclerAdapter(getContext(), new ArrayList<>(), new boolean[0], ( model,  pos,  isClick,  isLongClick1)->{
           // A long press enters selection mode and shows the select and delete buttons; the flags
           // start all false.
           if (isLongClick1){
               isLongClick = true;
               recordRecyclerAdapter.setCheckedItems(checkedItems);
               ly_buttons.setVisibility(View.VISIBLE);
           }else if (isClick){
               if (isLongClick){
                   checkedItems[pos] = !checkedItems[pos];
                   if (isCheckAll(checkedItems)){
                       txt_select.setText("Deselect All");
                   }else {
                       txt_select.setText("Select All");
                   }
                   // Delete stays enabled only while at least one item is checked.
                   btn_delete.setEnabled(isCheckOne(checkedItems));
                   recordRecyclerAdapter.setCheckedItems(checkedItems);
               }else {
                   // Saves the whole shown group for the player, and item_pos tells it which entry
                   // to start with.
                   sharedPreferenceHelper.setSharedPreferenceCurrentRecordedFiles(currentModels);
                   Intent intent = new Intent(getContext(), LivePlayerActivity.class);
                   intent.putExtra("item_pos", pos);
                   startActivity(intent);
               }
           }else {
               // A callback that is neither click nor long click is a focus change; the position
               // feeds the column and row checks for the D-pad.
               focused_pos = pos;
           }
           return null;
        });
        recycler_record.setAdapter(recordRecyclerAdapter);
    }

    private void setFull(){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        // Both states shift all three guidelines by 0.3 of the width: full mode pushes the menu
        // column off the left edge and lets the grid span the screen.
        if (is_full){
            constraintSet.setGuidelinePercent(R.id.guide_line0, -0.3f);
            constraintSet.setGuidelinePercent(R.id.guideline, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 1.0f);
        }else {
            constraintSet.setGuidelinePercent(R.id.guide_line0, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline, 0.3f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 1.3f);
        }
        // The transition must begin before applyTo so it captures the old positions and animates
        // the move.
        TransitionManager.beginDelayedTransition(fullContainer);
        constraintSet.applyTo(fullContainer);
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                // Shows HomeActivity's menu overlay but breaks rather than returning true, so the
                // key is still reported as not handled.
                case KeyEvent.KEYCODE_MENU:
                    ((HomeActivity) getActivity()).menu_lay.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).transparent_view.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).menu_list.requestFocus();
                    ((HomeActivity) getActivity()).menu_list.setSelectedPosition(0);
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (record_menu_list.hasFocus()){
                        // Only from the top menu row: item 0 is made unfocusable so focus goes up
                        // to the sort button.
                        if (left_focused_pos == 0){
                            menuRecyclerAdapter.setFocusDisable(0, true);
                            btn_sort.requestFocus();
                            return true;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Coming back down from the sort button restores item 0's focusability, which
                    // DPAD_UP turned off.
                    if (btn_sort.hasFocus() && is_full == false) {
                        record_menu_list.requestFocus();
                        menuRecyclerAdapter.setFocusDisable(0, false);
                        return true;
                    }

                    if (isLongClick){
                        // No item exists one row below. For example, with 12 items, index 8 gives
                        // 13 > 11 and jumps to the select button, while index 5 gives 10 and moves
                        // down normally.
                        if (focused_pos + 5  > currentModels.size() - 1){
                            btn_select.requestFocus();
                            return true;
                        }
                    }
                   break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (btn_select.hasFocus()){
                        return true;
                    }

                    if (btn_delete.hasFocus() == false && isLongClick){
                        // In selection mode the first grid column blocks leaving the grid, so the
                        // menu cannot take focus while items are checked.
                        if (focused_pos %5 == 0){
                            return true;
                        }
                    }

                    if (isLongClick == false && recycler_record.hasFocus()){
                        // Outside selection mode, LEFT on the first column collapses full mode and
                        // hands focus back to the menu.
                        if (focused_pos%5 == 0){
                            is_full = false;
                            setFull();
                            record_menu_list.requestFocus();
                            return true;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (record_menu_list.hasFocus()){
                        // Moving right from the menu expands the grid to full width before
                        // focusing it.
                        is_full = true;
                        setFull();
                        recycler_record.requestFocus();
                        Toast.makeText(getContext(),"Long-Press OK for more options.",Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    if (btn_sort.hasFocus()) {
                        return true;
                    }

                   break;

                case KeyEvent.KEYCODE_BACK:
                    // BACK first leaves selection mode, clearing every check; only a second BACK
                    // leaves the screen. BACK is always consumed.
                    if (isLongClick){
                        isLongClick = false;
                        ly_buttons.setVisibility(View.GONE);
                        checkedItems = new boolean[currentModels.size()];
                        recordRecyclerAdapter.setRecordingModelList(currentModels, checkedItems);
                        recycler_record.requestFocus();
                    }else {
                        goToLiveFragment();
                    }
                    return true;
            }

        }
        return false;
    }

    private void goToLiveFragment(){
        // Replaces the shared frame with the first fragment in HomeActivity's list and adds the
        // change to the back stack.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, ((HomeActivity)requireActivity()).fragmentList.get(0)).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_select:
                checkAll(checkedItems);
                break;

            case R.id.btn_sort:
                // Sorting is only offered when recordings exist, since sortByModel reads
                // keySetList.get(0).
                if (availableModels.size() > 0){
                    showSortDlgFragment();
                }
                break;

            case R.id.btn_delete:
                if (isCheckOne(checkedItems)){
                    showDeleteDlgFragment();
                }
                break;
        }
    }

    private void showDeleteDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevFragmentMovieDetailDlgFragment = fm.findFragmentByTag("fragment_delete");

        // When a dialog with this tag is already attached, returns at once instead of opening a
        // second one.
        if (prevFragmentMovieDetailDlgFragment != null) {
            fragmentTransaction.remove(prevFragmentMovieDetailDlgFragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        deleteDlgFragment = ClearDlgFragment.newInstance(3);
        deleteDlgFragment.setSelectButtonListener(btn_id->{
            // Only the OK button deletes, using the flags as they stand when it is pressed.
            if (btn_id == R.id.btn_ok){
                deleteItems(checkedItems);
            }
        });
        deleteDlgFragment.show(fm, "fragment_delete");
    }

    private void showSortDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevFragmentMovieDetailDlgFragment = fm.findFragmentByTag("fragment_sort");
        // Same duplicate guard as the delete dialog, keyed on "fragment_sort".
        if (prevFragmentMovieDetailDlgFragment != null) {
            fragmentTransaction.remove(prevFragmentMovieDetailDlgFragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        List<GenreModel> genreModelList = Utils.getRecordSortModels();
        // The dialog opens with the current sort_position highlighted, and its callback passes the
        // chosen index back.
        genreDlgFragment = GenreDlgFragment.newInstance(sort_position, 5, genreModelList);
        genreDlgFragment.setSelectListener((item,  position)->{
            sortByModel(position);
        });
        genreDlgFragment.show(fm, "fragment_sort");
    }

    /**
     * Repeats the grouping done after loading, without the progress bar or focus requests, so the
     * menu resets to its first key.
     */
    private void sortByModel(int sort_position){
        this.sort_position = sort_position;
        setRecordingModelsToHashMap(sort_position);
        keySetList = new ArrayList<>();
        Set<String> keys = new TreeSet<>(recordingModelHashMap.keySet());
        keySetList.addAll(keys);

        if (this.sort_position == 0 || this.sort_position == 3){
            Collections.reverse(keySetList);
        }

        menuRecyclerAdapter.setMenuList(keySetList, 0);
        currentModels = recordingModelHashMap.get(keySetList.get(0));
        checkedItems = new boolean[currentModels.size()];
        recordRecyclerAdapter.setRecordingModelList(currentModels, checkedItems);
    }
}
