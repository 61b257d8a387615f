/*
 * Binds a list of StalkerEpgModel programme entries to item_program rows. Each row shows the name
 * and time, an archive icon when mark_archive is 1, and a live marker on the row at
 * current_program_pos. Both focus and click call the supplied callback with the model and its
 * position; the third argument is false for focus and true for click. Focusing a row also recolors
 * it and shows its description by animating maxLines, and losing focus collapses the description
 * again. The owner changes what is shown through setProgramList, setCurrentProgramPosition and
 * setFocusDisable, and each of these triggers a rebind.
 */
package com.galvalio.mytvonline.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.StalkerEpgModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class StalkerProgramRecyclerAdapter extends RecyclerView.Adapter<StalkerProgramRecyclerAdapter.ProgramHolder> {

    Context context;
    List<StalkerEpgModel> programList;
    Function3<StalkerEpgModel, Integer, Boolean, Unit> clickFunctionListener;

    /**
     * Written only by setFocusDisable; onBindViewHolder uses these two to choose the row
     * background, and -1 matches no adapter position.
     */
    int disabled_pos = -1;
    boolean is_disable = false;

    /**
     * Row that shows the live marker; -1 means none, since positions start at 0.
     */
    int current_program_pos = -1;
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Countdown for mInfoShowTimer, which sets it to 500; each tick lowers it by one.
     */
    private int show_time;

    public StalkerProgramRecyclerAdapter(Context context, List<StalkerEpgModel> programList, Function3<StalkerEpgModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.programList = programList;
        this.clickFunctionListener = clickFunctionListener;
    }

    public List<StalkerEpgModel> getModels() {
        return this.programList;
    }

    @NonNull
    @Override
    public ProgramHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false);
        return new ProgramHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramHolder holder, int position) {

        // The listeners below capture this model and the bind-time position, so every rebind
        // replaces them.
        StalkerEpgModel model = programList.get(position);
        holder.txt_program.setText(model.getName());
        holder.txt_time.setText(model.getT_time());

        if(model.getMark_archive()==1)
        {
            holder.catch_image.setVisibility(View.VISIBLE);
        }
        else {
            holder.catch_image.setVisibility(View.GONE);
        }

        if (current_program_pos == position) {
            holder.txt_live.setVisibility(View.VISIBLE);
        } else holder.txt_live.setVisibility(View.GONE);

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(model, position, false);
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
                holder.txt_program.setTextColor(Color.parseColor("#000000"));
                holder.txt_time.setTextColor(Color.parseColor("#000000"));
                holder.txt_program_description.setTextColor(Color.parseColor("#000000"));
                holder.txt_program_description.setText(model.getDescr());

                // An empty description keeps the view hidden; getDescr must not return null here,
                // or isEmpty throws.
                if (!model.getDescr().isEmpty()) {
                    expandTextView(holder.txt_program_description);
                } else {
                    holder.txt_program_description.setVisibility(View.GONE);
                    collapseTextView(holder.txt_program_description, 0);
                }
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.txt_time.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.txt_program.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.txt_program_description.setVisibility(View.GONE);
                collapseTextView(holder.txt_program_description, 0);
            }
        });


        // Every bind starts collapsed, so a recycled holder does not carry over the expanded
        // description of its previous row.
        collapseTextView(holder.txt_program_description, 0);

        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(model, position, true);
        });

        // While disabling is on, only the row at disabled_pos gets the disabled background;
        // otherwise each bound row is reset.
        if (is_disable) {
            if (position == disabled_pos) {
                holder.itemView.setBackgroundColor(Color.parseColor("#002e2f2f"));
            }
        } else {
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

    public void setProgramList(List<StalkerEpgModel> programList) {
        this.programList = programList;
        notifyDataSetChanged();
    }

    /**
     * Only pos is rebound, so a row disabled earlier keeps its background until something else
     * rebinds it.
     */
    public void setFocusDisable(int pos, boolean is_disable) {
        this.disabled_pos = pos;
        this.is_disable = is_disable;
        notifyItemChanged(pos);
    }

    /**
     * The previous live row is not notified, so it keeps its marker until it is rebound.
     */
    public void setCurrentProgramPosition(int pos) {
        this.current_program_pos = pos;
        notifyItemChanged(pos);
    }

    /**
     * Runs the first tick at once; each later tick is posted about 1 ms after the one before, and
     * the description expands once show_time reaches 0, after 500 decrements.
     */
    private void mInfoShowTimer(TextView txt_program_description) {
        show_time = 500;
        runnable = () -> {
            if (show_time == 0) {
                expandTextView(txt_program_description);
                return;
            }
            runNextShowTicker();
        };
        runnable.run();
    }

    private void runNextShowTicker() {
        show_time--;
        long next = SystemClock.uptimeMillis() + 1;
        handler.postAtTime(runnable, next);
    }

    private void expandTextView(TextView textView) {
        textView.setVisibility(View.VISIBLE);
        // The first expand targets 10 lines. If maxLines is already 10 from an earlier expand, the
        // target becomes the real line count instead; for example, a 14-line text opens to 10
        // lines and then to 14.
        int noOfLines = 10;
        if (textView.getMaxLines() == noOfLines)
            // Get the number of lines of the text view
            noOfLines = textView.getLineCount();

        ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", noOfLines);
        animation.setDuration(1000).start();
    }

    /**
     * The view is hidden at once while maxLines animates down over 100 ms; every caller in this
     * class passes 0.
     */
    private void collapseTextView(TextView textView, int noOfLines) {
        textView.setVisibility(View.GONE);
        ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", noOfLines);
        animation.setDuration(100).start();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    public class ProgramHolder extends RecyclerView.ViewHolder {
        TextView txt_time, txt_program, txt_program_description;
        ImageView txt_live,catch_image;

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
