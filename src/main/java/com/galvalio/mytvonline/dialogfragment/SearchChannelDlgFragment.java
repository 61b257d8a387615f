package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.AddChannelRecyclerAdapter;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Searches channels by name (within the categories AddChannelDlgFragment offers) and adds/removes them to the group.
// As in AddChannelDlgFragment, checks[i] == true means "not in the group".
public class SearchChannelDlgFragment extends DialogFragment {

    EditText et_search;
    LiveVerticalGridView channel_list;
    AddChannelRecyclerAdapter addChannelRecyclerAdapter;
    List<CategoryModel> categoryModelList;
    List<String> myChannelNames;
    List<LiveChannelWithEpgModel> channelModels = new ArrayList<>();
    OnSearchChannelListener listener;

    public SearchChannelDlgFragment() {
    }

    public static SearchChannelDlgFragment newInstance(List<CategoryModel> categoryModelList, List<String> myChannelNames, int selected_category) {
        SearchChannelDlgFragment searchChannelDlgFragment = new SearchChannelDlgFragment();
        searchChannelDlgFragment.categoryModelList = categoryModelList;
        searchChannelDlgFragment.myChannelNames = new ArrayList<>(myChannelNames);
        return searchChannelDlgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_channel, container);
        et_search = view.findViewById(R.id.et_search);
        channel_list = view.findViewById(R.id.channel_list);

        addChannelRecyclerAdapter = new AddChannelRecyclerAdapter(getContext(), channelModels, new boolean[0], (channelModel, position, checked) -> {
            String name = channelModel.getLiveTVModel().getName();
            myChannelNames.removeAll(Collections.singletonList(name));
            if (!checked)
                myChannelNames.add(name);
            listener.onSearchChannel(new ArrayList<>(myChannelNames));
            return null;
        });
        channel_list.setAdapter(addChannelRecyclerAdapter);
        channel_list.setNumColumns(1);
        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchChannels(s.toString().trim());
            }
        });
        et_search.requestFocus();
        return view;
    }

    private void searchChannels(String key) {
        List<String> category_ids = new ArrayList<>();
        for (CategoryModel categoryModel : categoryModelList)
            category_ids.add(categoryModel.getId());
        channelModels = new ArrayList<>();
        if (!key.isEmpty()) {
            for (LiveChannelWithEpgModel model : GetRealmModels.getSearchChannels(getContext(), key)) {
                if (category_ids.contains(model.getLiveTVModel().getCategory_id()))
                    channelModels.add(model);
            }
        }
        boolean[] checks = new boolean[channelModels.size()];
        for (int i = 0; i < channelModels.size(); i++)
            checks[i] = !myChannelNames.contains(channelModels.get(i).getLiveTVModel().getName());
        addChannelRecyclerAdapter.setChannelData(channelModels, checks);
    }

    public interface OnSearchChannelListener {
        void onSearchChannel(List<String> names);
    }

    public void setOnSearchChannelListener(OnSearchChannelListener listener) {
        this.listener = listener;
    }
}
