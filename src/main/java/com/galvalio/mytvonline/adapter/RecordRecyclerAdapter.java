/*
 * Lists recorded files with their name, start time, duration and a preview image, and reports
 * focus, click and long click through one callback taking the model, its position, an isClick flag
 * and an isLongClick flag: focus sends (false, false), click (true, false) and long click (true,
 * true). A boolean array parallel to the list chooses each row's checkbox image, and isLongclicked
 * decides whether the checkboxes show at all. setCheckedItems and setRemovedRecordingModels turn
 * the checkbox mode on, and setRecordingModelList turns it off. Each of the three rebinds every
 * row.
 */
package com.galvalio.mytvonline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.RecordedFileModels;
import com.galvalio.mytvonline.utils.Utils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public class RecordRecyclerAdapter extends RecyclerView.Adapter<RecordRecyclerAdapter.RecordViewHolder>{
    Context context;
    List<RecordedFileModels> recordingModelList;
    Function4<RecordedFileModels, Integer, Boolean, Boolean, Unit> clickFunctionListener;

    /**
     * Indexed by adapter position. It must have at least as many entries as the list, since
     * onBindViewHolder reads checkedItems[position] with no bounds check and a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    boolean[] checkedItems;
    /**
     * When true, every row shows its checkbox.
     */
    boolean isLongclicked = false;

    public RecordRecyclerAdapter(Context context, List<RecordedFileModels> recordingModelList, boolean[] checkedItems, Function4<RecordedFileModels, Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.checkedItems = checkedItems;
        this.recordingModelList = recordingModelList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, @SuppressLint("RecyclerView") int position) {
        RecordedFileModels recordingModel = recordingModelList.get(position);
        holder.txt_name.setText(recordingModel.getFileName());
        holder.txt_start_time.setText(recordingModel.getStartTime());
        // Gaining focus reports the row with both flags false and raises it with the portal
        // background. Losing focus resets it to the trans_parent colour.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(recordingModel, position, false, false);
                holder.itemView.setBackgroundResource(R.drawable.portal_bg_up);
            }
            else {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
            }
        });

        // A new drawable is built on every bind from the model's stored string, using whatever
        // bitmap Utils.StringToBitMap returns.
        holder.pre_video_view.setImageDrawable(new BitmapDrawable(Utils.StringToBitMap(recordingModel.getBackgroundBitmapString())));
        holder.txt_duration.setText(recordingModel.getDuration());

        holder.itemView.setOnClickListener(v -> {
            clickFunctionListener.invoke(recordingModel, position, true, false);
        });

        // Visibility is set in both branches because holders are recycled. A view left VISIBLE
        // from an earlier bind would otherwise keep its checkbox.
        if (isLongclicked)
            holder.image_check.setVisibility(View.VISIBLE);
        else holder.image_check.setVisibility(View.GONE);
        // The image is likewise reset each bind so a recycled row never shows another row's
        // checked state.
        if (checkedItems[position])
            holder.image_check.setImageResource(R.drawable.image_check_box_selected);
        else holder.image_check.setImageResource(R.drawable.image_check_box);

        // Returning true consumes the long press, so the plain click listener is not also
        // triggered for the same press.
        holder.itemView.setOnLongClickListener(v -> {
            clickFunctionListener.invoke(recordingModel, position, true, true);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return recordingModelList == null ? 0 : recordingModelList.size();
    }

    /**
     * Replaces both the list and the checked array, which the caller must size to the new list,
     * and leaves checkbox mode.
     */
    public void setRecordingModelList(List<RecordedFileModels> recordingModelList, boolean[] checkedItems) {
        this.recordingModelList = recordingModelList;
        this.checkedItems = checkedItems;
        isLongclicked = false;
        notifyDataSetChanged();
    }

    /**
     * Keeps the current list and enters checkbox mode with the new checked states.
     */
    public void setCheckedItems(boolean[] checkedItems) {
        this.checkedItems = checkedItems;
        isLongclicked = true;
        notifyDataSetChanged();
    }

    /**
     * Like setRecordingModelList, but it stays in checkbox mode, so the remaining rows keep their
     * checkboxes after items are taken out.
     */
    public void setRemovedRecordingModels(List<RecordedFileModels> recordingModelList, boolean[] checkedItems) {
        isLongclicked = true;
        this.recordingModelList = recordingModelList;
        this.checkedItems = checkedItems;
        notifyDataSetChanged();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder{
        TextView txt_name;
        TextView txt_start_time;
        TextView txt_duration;
        ImageView pre_video_view, image_check;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_start_time = itemView.findViewById(R.id.txt_start_time);
            txt_duration = itemView.findViewById(R.id.txt_duration);
            pre_video_view = itemView.findViewById(R.id.pre_video_view);
            image_check = itemView.findViewById(R.id.image_check);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are removed.
        return position;
    }
}
