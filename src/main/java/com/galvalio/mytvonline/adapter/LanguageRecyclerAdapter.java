/*
 * Lists language names, marks one row with a check image, and moves that mark to whichever row is
 * clicked. new_pos holds the marked position, seeded from the constructor argument, and old_pos
 * holds the previous one, so a click rebinds only those two rows. The one-argument callback
 * receives the clicked position before the mark moves.
 */
package com.galvalio.mytvonline.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LanguageRecyclerAdapter extends RecyclerView.Adapter<LanguageRecyclerAdapter.LanguageViewHolder> {


    List<String> language_data;
    Function1<Integer, Unit> clickFunctionListener;
    /**
     * old_pos starts at -1 and only gets a real position after the first click.
     */
    int new_pos, old_pos = -1;

    public LanguageRecyclerAdapter(List<String> category_data, int selected_postion, Function1<Integer, Unit> listener) {
        this.language_data = category_data;
        clickFunctionListener = listener;
        // A value outside the list range leaves every row unchecked until a click.
        new_pos = selected_postion;

    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {

        holder.txt_language.setText(language_data.get(position));

        // The check shows only on the row matching new_pos; every other row hides it with GONE,
        // which also clears marks left on recycled holders.
        if (new_pos == position) {
            holder.image_check.setVisibility(View.VISIBLE);
        } else {
            holder.image_check.setVisibility(View.GONE);
        }

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.txt_language.setTextColor(Color.parseColor("#000000"));
                    holder.itemView.setBackgroundResource(R.drawable.round_blue_bg_25);
                } else {
                    holder.txt_language.setTextColor(Color.parseColor("#999999"));
                    holder.itemView.setBackgroundResource(R.drawable.round_gray_20);
                }

            }
        });

        holder.itemView.setOnClickListener(view -> {
            // Example: with new_pos 2, clicking row 5 calls the listener with 5, then sets old_pos
            // to 2 and new_pos to 5 and rebinds rows 2 and 5 so the check moves.
            clickFunctionListener.invoke(position);
            old_pos = new_pos;
            new_pos = position;
            notifyItemChanged(old_pos);
            notifyItemChanged(new_pos);
        });
    }

    @Override
    public int getItemCount() {

        return language_data.size();
    }


    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView txt_language;
        ImageView image_check;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_language = itemView.findViewById(R.id.txt_language);
            image_check = itemView.findViewById(R.id.image_check);

        }
    }
}
