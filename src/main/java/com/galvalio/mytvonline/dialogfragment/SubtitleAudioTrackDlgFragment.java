/*
 * Shows a full-screen dialog titled for either audio or subtitle tracks. It lists the given
 * language names in a single-column grid over a blurred copy of the activity's content. Choosing a
 * row reports its position to the listener, if one is set, and always dismisses the dialog.
 * newInstance stores the values both in fields and in an arguments Bundle, and onCreate reads them
 * back from that Bundle.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.LanguageRecyclerAdapter;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

public class SubtitleAudioTrackDlgFragment extends DialogFragment {
    LiveVerticalGridView language_list;
    SelectItemClickListener listener;
    /**
     * Passed to the adapter unchanged; the grid's own initial selection is set separately to row
     * 0.
     */
    int language_pos = 0;
    LanguageRecyclerAdapter adapter;
    BlurView blur_view;
    List<String> language_data;
    TextView txt_name;
    boolean is_audio = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // When arguments exist, they replace the fields. A missing key yields false, 0 or null, so
        // an instance built without newInstance shows an empty list.
        Bundle args = getArguments();
        if (args != null) {
            is_audio = args.getBoolean("is_audio", false);
            language_pos = args.getInt("language_pos", 0);
            language_data = args.getStringArrayList("language_data");
        }
    }

    public static SubtitleAudioTrackDlgFragment newInstance(boolean is_audio, int language_pos, List<String> language_data) {
        SubtitleAudioTrackDlgFragment dialog = new SubtitleAudioTrackDlgFragment();
        dialog.language_pos = language_pos;
        dialog.language_data = language_data;
        dialog.is_audio = is_audio;
        Bundle args = new Bundle();
        args.putBoolean("is_audio", is_audio);
        args.putInt("language_pos", language_pos);
        // Copied into an ArrayList because putStringArrayList takes that type; a null list stays
        // null.
        args.putStringArrayList("language_data", language_data == null ? null : new ArrayList<>(language_data));
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subtitle, container);
        language_list = (LiveVerticalGridView) v.findViewById(R.id.language_list);
        txt_name = (TextView) v.findViewById(R.id.txt_name);
        // The title is picked by is_audio: "Audio Track" when true, "Subtitle Track" otherwise.
        if(is_audio)
            txt_name.setText("Audio Track");
        else
            txt_name.setText("Subtitle Track");

        blur_view = (BlurView) v.findViewById(R.id.blur_view);
        // getActivity is used unchecked, since a view is only created while the fragment is
        // attached.
        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you will be blurring. Should be all the content under android.R.id.content
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        //Optional:
        //Set drawable to draw in the beginning of each blurred frame.
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();
        // Blurs the activity's content root at radius 20 and keeps updating it. The window
        // background is drawn first in each frame, so transparent areas don't blur to nothing.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground) // Optional
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true); // Or false if it's in a moving container

        // The listener is told the position only if set, while the dialog is dismissed in every
        // case.
        adapter = new LanguageRecyclerAdapter(language_data, language_pos, pos -> {
            if (listener != null)
                listener.onItemClick(pos);
            SubtitleAudioTrackDlgFragment.this.dismiss();
            return null;
        });
        language_list.setAdapter(adapter);
        // The first row is selected regardless of language_pos, and the single column makes the
        // grid a vertical list.
        language_list.setSelectedPosition(0);
        language_list.setNumColumns(1);
        language_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the captured reference, which a
        // plain local can't allow. It keeps exactly one row in the selected state as selection
        // moves.
        View[] previousSelectedView = {null};
        language_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    View selectedView = child.itemView;
                    selectedView.setSelected(true);
                    previousSelectedView[0] = selectedView;
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives the position reported by the adapter for the chosen row.
     */
    public interface SelectItemClickListener{
        void onItemClick(int pos);
    }

    public void setSelectItemClickListener(SelectItemClickListener listener){
        this.listener = listener;
    }
}
