/*
 * Lists GenreModel titles as rows of item_title and passes a clicked row's model, position and
 * true to the supplied callback. A title of "*" is shown with the label All instead of the raw
 * symbol. Unlike the side menu list, it sets no focus colours and reports a null list as empty.
 */
package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.models.GenreModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class FragmentSelectTitleAdapter extends RecyclerView.Adapter<FragmentSelectTitleAdapter.CategoryListViewHolder> {
    Context context;
    List<GenreModel> datas;
    Function3<GenreModel, Integer, Boolean, Unit> clickeListenerFunction;

    public FragmentSelectTitleAdapter(Context context, List<GenreModel> data, Function3<GenreModel,Integer,Boolean,Unit> clickeListenerFunction){
        this.context = context;
        datas = data;
        this.clickeListenerFunction = clickeListenerFunction;
    }
    @NonNull
    @Override
    public CategoryListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryListViewHolder holder, int position) {
        // A literal asterisk title gets the readable label All, and any other title is shown
        // unchanged.
        if(datas.get(position).getTitle().equalsIgnoreCase("*")){
            holder.txt_name.setText("All");
        }else{
            holder.txt_name.setText(datas.get(position).getTitle());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is always true, because only clicks reach the callback in this adapter.
                clickeListenerFunction.invoke(datas.get(position),position,true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of being dereferenced.
        return datas == null?0:datas.size();
    }

    @Override
    public long getItemId(int id) {
        // The id equals the adapter position, e.g. row 5 gets id 5.
        return (long) id;
    }
    class CategoryListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout main_lay;
        private TextView txt_name;
        public CategoryListViewHolder(View itemView) {
            super(itemView);
            main_lay =itemView.findViewById(R.id.main_lay);
            txt_name =itemView.findViewById(R.id.txt_name);
        }
    }
}
