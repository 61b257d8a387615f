package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.CatchUpEpg;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

// Programmes of one day of the XC catch-up list (XCEpgFragment); twin of StalkerProgramRecyclerAdapter.
// Title and description come base64-encoded from the server.
public class ProgramRecyclerAdapter extends RecyclerView.Adapter<ProgramRecyclerAdapter.ProgramHolder> {

    Context context;
    List<CatchUpEpg> programList;
    Function3<CatchUpEpg, Integer, Boolean, Unit> clickFunctionListener;

    int disabled_pos = -1;
    boolean is_disable = false;
    int current_program_pos = -1;

    public ProgramRecyclerAdapter(Context context, List<CatchUpEpg> programList, Function3<CatchUpEpg, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.programList = programList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public ProgramHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false);
        return new ProgramHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramHolder holder, int position) {
        CatchUpEpg model = programList.get(position);
        String description = Utils.decode64String(model.getDescription());
        holder.txt_program.setText(Utils.decode64String(model.getTitle()));
        holder.txt_time.setText(Function.getDate(model.getStart_timestamp(), "HH:mm") + " - " + Function.getDate(model.getStop_timestamp(), "HH:mm"));
        holder.catch_image.setVisibility(model.getHas_archive() == 1 ? View.VISIBLE : View.GONE);
        holder.txt_live.setVisibility(current_program_pos == position ? View.VISIBLE : View.GONE);
        holder.txt_program_description.setVisibility(View.GONE);

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(model, position, false);
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
                holder.txt_program.setTextColor(Color.parseColor("#000000"));
                holder.txt_time.setTextColor(Color.parseColor("#000000"));
                holder.txt_program_description.setTextColor(Color.parseColor("#000000"));
                holder.txt_program_description.setText(description);
                holder.txt_program_description.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.txt_time.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.txt_program.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.txt_program_description.setVisibility(View.GONE);
            }
        });

        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(model, position, true));

        if (is_disable && position == disabled_pos) {
            holder.itemView.setBackgroundColor(Color.parseColor("#002e2f2f"));
        } else if (!holder.itemView.isFocused()) {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
    }

    @Override
    public int getItemCount() {
        return programList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setProgramList(List<CatchUpEpg> programList) {
        this.programList = programList;
        notifyDataSetChanged();
    }

    public void setFocusDisable(int pos, boolean is_disable) {
        this.disabled_pos = pos;
        this.is_disable = is_disable;
        notifyItemChanged(pos);
    }

    public void setCurrentProgramPosition(int pos) {
        this.current_program_pos = pos;
        if (pos >= 0)
            notifyItemChanged(pos);
    }

    public class ProgramHolder extends RecyclerView.ViewHolder {
        TextView txt_time, txt_program, txt_program_description;
        ImageView txt_live, catch_image;

        public ProgramHolder(@NonNull View itemView) {
            super(itemView);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_live = itemView.findViewById(R.id.txt_live);
            txt_program = itemView.findViewById(R.id.txt_program);
            txt_program_description = itemView.findViewById(R.id.txt_program_description);
            catch_image = itemView.findViewById(R.id.catch_image);
        }
    }
}
