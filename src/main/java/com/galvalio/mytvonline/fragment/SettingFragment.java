package com.galvalio.mytvonline.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;
import com.galvalio.mytvonline.adapter.HideCategoryRecyclerAdapter;
import com.galvalio.mytvonline.adapter.LanguageRecyclerAdapter;
import com.galvalio.mytvonline.adapter.SettingRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.apps.SettingMenu;
import com.galvalio.mytvonline.fragment.settings.HideVodCategoryDlgFragment;
import com.galvalio.mytvonline.fragment.settings.LanguageDlgFragment;
import com.galvalio.mytvonline.fragment.settings.OsdTimeDlgFragment;
import com.galvalio.mytvonline.fragment.settings.SelectExternalDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.utils.Utils;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Settings: language, OSD time, external player, hide live/VOD/series categories (connected portal only),
// parental PIN, auto-start and clear cache. Each item opens a dialog.
public class SettingFragment extends MyFragment {
    static final int LANGUAGE = 0, OSD = 1, EXTERNAL = 2, HIDE_LIVE = 3, HIDE_VOD = 4, HIDE_SERIES = 5, PARENT = 6, AUTO_START = 7, CACHE = 8;
    // the app's own entries of the category lists (not server categories)
    static final List<String> BUILT_IN_IDS = Arrays.asList(Constants.add_group_id, Constants.all_id, Constants.fav_id, Constants.recent_id, Constants.lock_id);

    LiveVerticalGridView setting_list;
    SettingRecyclerAdapter settingRecyclerAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    List<Integer> actions = new ArrayList<>();

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        setting_list = view.findViewById(R.id.setting_list);
        settingRecyclerAdapter = new SettingRecyclerAdapter(getContext(), new ArrayList<>(), (menu, position, is_click) -> {
            if (is_click)
                openSetting(actions.get(position));
            return null;
        });
        setting_list.setAdapter(settingRecyclerAdapter);
        setting_list.setNumColumns(1);
        setting_list.setLoop(false);
        setting_list.setPreserveFocusAfterLayout(true);
        setSettingList();
        setting_list.setSelectedPosition(0);
        setting_list.post(setting_list::requestFocus);
        return view;
    }

    private void setSettingList() {
        List<SettingMenu> menus = new ArrayList<>();
        actions = new ArrayList<>();
        addMenu(menus, LANGUAGE, R.string.language, R.drawable.icon_language, Utils.getLanguageLists(getContext()).get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()));
        addMenu(menus, OSD, R.string.osd_time, R.drawable.icon_osd, Utils.getOsdData(getContext()).get(sharedPreferenceHelper.getSharedPreferenceOsdPosition()));
        addMenu(menus, EXTERNAL, R.string.external_player, R.drawable.icon_media, Utils.getExternalPlayerList(getContext()).get(sharedPreferenceHelper.getSharedPreferenceExternalPosition()));
        if (getActivity() instanceof HomeActivity) {
            addMenu(menus, HIDE_LIVE, R.string.hide_live_categories, R.drawable.icon_hiding, "");
            // HideVodCategoryDlgFragment lists the VOD categories after the leading "All"
            if (sharedPreferenceHelper.getSharedPreferenceVodCategory().size() > 1)
                addMenu(menus, HIDE_VOD, R.string.hide_vod_categories, R.drawable.icon_hiding, "");
            addMenu(menus, HIDE_SERIES, R.string.hide_series_categories, R.drawable.icon_hiding, "");
        }
        addMenu(menus, PARENT, R.string.parental_control, R.drawable.icon_setting_lok, "");
        addMenu(menus, AUTO_START, R.string.auto_start, R.drawable.icon_auto, Utils.getAutoStartOnOff(getContext()).get(sharedPreferenceHelper.getSharedPreferenceAutoPosition()));
        addMenu(menus, CACHE, R.string.clear_cache_data, R.drawable.clear_icon, "");
        settingRecyclerAdapter.setSettingData(menus);
    }

    private void addMenu(List<SettingMenu> menus, int action, int name, int image, String sub_name) {
        menus.add(new SettingMenu(getString(name), image, sub_name));
        actions.add(action);
    }

    private void openSetting(int action) {
        switch (action) {
            case LANGUAGE:
                LanguageDlgFragment languageDlgFragment = new LanguageDlgFragment();
                languageDlgFragment.setSelectItemClickListener(this::setSettingList);
                showDlgFragment(languageDlgFragment, "fragment_language");
                break;
            case OSD:
                OsdTimeDlgFragment osdTimeDlgFragment = new OsdTimeDlgFragment();
                osdTimeDlgFragment.setSelectItemClickListener(this::setSettingList);
                showDlgFragment(osdTimeDlgFragment, "fragment_osd_time");
                break;
            case EXTERNAL:
                SelectExternalDlgFragment selectExternalDlgFragment = new SelectExternalDlgFragment();
                selectExternalDlgFragment.setSelectItemClickListener(this::setSettingList);
                showDlgFragment(selectExternalDlgFragment, "fragment_external_player");
                break;
            case HIDE_LIVE:
            case HIDE_SERIES:
                showHideCategoryDialog(action == HIDE_LIVE);
                break;
            case HIDE_VOD:
                showDlgFragment(new HideVodCategoryDlgFragment(), "fragment_hide_vod");
                break;
            case PARENT:
                showParentDialog();
                break;
            case AUTO_START:
                Dialog autoDialog = showDialog(R.layout.fragment_auto_start);
                LiveVerticalGridView auto_list = autoDialog.findViewById(R.id.auto_list);
                auto_list.setNumColumns(1);
                auto_list.setAdapter(new LanguageRecyclerAdapter(Utils.getAutoStartOnOff(getContext()), sharedPreferenceHelper.getSharedPreferenceAutoPosition(), position -> {
                    sharedPreferenceHelper.setSharedPreferenceAutoPosition(position);
                    autoDialog.dismiss();
                    setSettingList();
                    return null;
                }));
                auto_list.requestFocus();
                break;
            case CACHE:
                Dialog cacheDialog = showDialog(R.layout.fragment_cache);
                cacheDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> cacheDialog.dismiss());
                cacheDialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
                    clearCache();
                    cacheDialog.dismiss();
                    Toast.makeText(getContext(), "Cache cleared.", Toast.LENGTH_SHORT).show();
                });
                break;
        }
    }

    private void showDlgFragment(DialogFragment dialogFragment, String tag) {
        if (getChildFragmentManager().findFragmentByTag(tag) == null)
            dialogFragment.show(getChildFragmentManager(), tag);
    }

    private Dialog showDialog(int layout) {
        Dialog dialog = new Dialog(requireContext(), R.style.FullScreenDialogStyle);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    // hidden categories are stored by id in invisible_live_category / invisible_series_category (+ user id)
    private void showHideCategoryDialog(boolean is_live) {
        Dialog dialog = showDialog(is_live ? R.layout.fragment_hide_live : R.layout.fragment_hide_series);
        List<CategoryModel> categories = new ArrayList<>(), stored = is_live ? sharedPreferenceHelper.getSharedPreferenceLiveCategory() : sharedPreferenceHelper.getSharedPreferenceSeriesCategory();
        // the series list starts with its "All", left out as HideVodCategoryDlgFragment leaves out the VOD list's
        for (CategoryModel category : stored.subList(is_live || stored.isEmpty() ? 0 : 1, stored.size())) {
            if (!BUILT_IN_IDS.contains(category.getId()))
                categories.add(category);
        }
        List<String> hidden_ids = is_live ? sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory() : sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();
        String[] names = new String[categories.size()];
        boolean[] checks = new boolean[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            names[i] = categories.get(i).getName();
            checks[i] = hidden_ids.contains(categories.get(i).getId());
        }
        LiveVerticalGridView category_list = dialog.findViewById(R.id.category_list);
        category_list.setNumColumns(1);
        category_list.setAdapter(new HideCategoryRecyclerAdapter(names, checks, (position, checked) -> {
            String id = categories.get(position).getId();
            hidden_ids.removeAll(Collections.singletonList(id));
            if (checked)
                hidden_ids.add(id);
            if (is_live) {
                sharedPreferenceHelper.setSharedPreferenceInvisibleLiveCategory(hidden_ids);
                Constants.getLiveFilter(hidden_ids);
            } else {
                sharedPreferenceHelper.setSharedPreferenceInvisibleSeriesCategory(hidden_ids);
                Constants.getSeriesFilter(hidden_ids);
            }
            return null;
        }));
        category_list.requestFocus();
    }

    // current PIN (default "0000"), then the new 4-digit PIN twice
    private void showParentDialog() {
        Dialog dialog = showDialog(R.layout.fragment_parent);
        TextView txt_pin_description = dialog.findViewById(R.id.txt_pin_description);
        EditText et_pass = dialog.findViewById(R.id.et_pass);
        int[] step = {0};
        String[] new_pin = {""};
        txt_pin_description.setText(R.string.enter_parental_password);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            String pin = et_pass.getText().toString();
            et_pass.setText("");
            if ((step[0] == 0 && !pin.equals(sharedPreferenceHelper.getSharedPreferencePinCode()))
                    || (step[0] == 1 && pin.length() != 4) || (step[0] == 2 && !pin.equals(new_pin[0]))) {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
                return;
            }
            if (step[0] == 2) {
                sharedPreferenceHelper.setSharedPreferencePinCode(pin);
                Toast.makeText(getContext(), getString(R.string.pin_updated), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
            new_pin[0] = pin;
            step[0]++;
            txt_pin_description.setText(step[0] == 1 ? R.string.enter_new_password : R.string.confirm_password);
        });
        et_pass.requestFocus();
    }

    // the app cache dir; ExoPlayer's SimpleCache (cache/media) is emptied through its own API
    private void clearCache() {
        SimpleCache simpleCache = NewTVApp.getInstance().simpleCache;
        if (simpleCache != null) {
            for (String key : new ArrayList<>(simpleCache.getKeys()))
                simpleCache.removeResource(key);
        }
        File[] files = requireContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().equals("media"))
                    deleteFile(file);
            }
        }
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteFile(child);
        }
        file.delete();
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return onMenuKey(this, event);
    }

    // BACK / MENU for the screens of the side menu (settings, update) in HomeActivity and SelectPortalActivity
    static boolean onMenuKey(Fragment fragment, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        FragmentActivity activity = fragment.getActivity();
        int keyCode = event.getKeyCode();
        if (activity instanceof SelectPortalActivity) {
            SelectPortalActivity portalActivity = (SelectPortalActivity) activity;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (portalActivity.menu_lay.getVisibility() == View.VISIBLE) {
                    portalActivity.menu_lay.setVisibility(View.GONE);
                } else {
                    portalActivity.frameLayout.setVisibility(View.GONE);
                    portalActivity.portal_recycler.requestFocus();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                portalActivity.menu_lay.setVisibility(View.VISIBLE);
                portalActivity.transparent_view.setVisibility(View.VISIBLE);
                portalActivity.menu_list.requestFocus();
                portalActivity.menu_list.setSelectedPosition(0);
                return true;
            }
        } else if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU)
                return false;
            // the hidden categories may have changed
            homeActivity.setHomeList();
            if (keyCode == KeyEvent.KEYCODE_BACK && NewTVApp.live_categories_filter.size() > 0) {
                homeActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, homeActivity.fragmentList.get(0))
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                homeActivity.menu_lay.setVisibility(View.VISIBLE);
                homeActivity.transparent_view.setVisibility(View.VISIBLE);
                homeActivity.menu_list.requestFocus();
                homeActivity.menu_list.setSelectedPosition(0);
            }
            return true;
        }
        return false;
    }
}
