package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.CatchupModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

// Days of the XC catch-up list (XCEpgFragment); twin of StalkerDateRecyclerAdapter
public class DateRecyclerAdapter extends RecyclerView.Adapter<DateRecyclerAdapter.DateHolder> {
    Context context;
    List<CatchupModel> catchupModelList;
    int selected_pos = -1;
    Function3<CatchupModel, Integer, Boolean, Unit> clickFunctionListener;
    int disabled_pos = -1;
    boolean is_disable = false;

    public DateRecyclerAdapter(Context context, List<CatchupModel> catchupModelList, Function3<CatchupModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.catchupModelList = catchupModelList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
        return new DateHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder holder, int position) {
        CatchupModel model = catchupModelList.get(position);

        holder.txt_week.setText(model.getDayofweek());
        holder.txt_date.setText(model.getName());
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> setBackgroundColor(holder, position, hasFocus));
        holder.itemView.setOnClickListener(view -> {
            int prev_pos = selected_pos;
            selected_pos = position;
            if (prev_pos != -1)
                notifyItemChanged(prev_pos);
            notifyItemChanged(selected_pos);
            clickFunctionListener.invoke(model, position, true);
        });

        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    private void setBackgroundColor(@NonNull DateHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            is_disable = false;
            disabled_pos = -1;
            clickFunctionListener.invoke(catchupModelList.get(position), position, false);
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.txt_week.setTextColor(Color.parseColor("#000000"));
            holder.txt_date.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_week.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.txt_date.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        if (position == selected_pos) {
            holder.txt_date.setTextColor(context.getResources().getColor(R.color.yellow));
        }

        if (position == disabled_pos && is_disable) {
            holder.itemView.setBackgroundColor(Color.parseColor("#002e2f2f"));
        }
    }

    @Override
    public int getItemCount() {
        return catchupModelList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCatchUpModels(List<CatchupModel> catchupModelList, int pos) {
        this.catchupModelList = catchupModelList;
        this.selected_pos = pos;
        notifyDataSetChanged();
    }

    public void setFocusDisable(int pos, boolean is_disable) {
        this.disabled_pos = pos;
        this.is_disable = is_disable;
        notifyItemChanged(pos);
    }

    public class DateHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_week;

        public DateHolder(@NonNull View itemView) {
            super(itemView);
            txt_week = itemView.findViewById(R.id.txt_week);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
