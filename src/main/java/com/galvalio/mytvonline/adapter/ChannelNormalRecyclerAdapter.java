/*
 * Binds channel rows (logo, number, name, current programme, and archive, favourite and lock
 * badges) from a list of channel-with-EPG models, and reports to a three-argument callback with
 * the model, its position and a flag: false on focus, true on click. The adapter keeps a selected
 * position, drawn with a yellow name, and a disabled position with its own background; -1 means
 * none. The constructor attaches an endless scroll listener to the grid that forwards each page
 * number to the OnLoadMoreListener, so setOnLoadMoreListener must be called before scrolling can
 * trigger a load. setChannelData either appends a page or replaces the whole list, then notifies
 * the grid.
 */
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
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.EndlessRecyclerOnScrollListener;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ChannelNormalRecyclerAdapter extends RecyclerView.Adapter<ChannelNormalRecyclerAdapter.ChannelHolder> {

    Context context;
    private List<LiveChannelWithEpgModel> channelWithEpgModelList;
    Function3<LiveChannelWithEpgModel,Integer,Boolean,Unit> clickListenerFunction;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * is_disable and disabled_pos together mark one row for the alternate background; both are
     * cleared whenever any row gains focus.
     */
    boolean is_disable = false;
    int disabled_pos = -1;
    /**
     * Index of the row whose name is drawn yellow; -1 when no row is selected.
     */
    int selected_pos=-1;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    public ChannelNormalRecyclerAdapter(Context context, List<LiveChannelWithEpgModel> channelWithEpgModelList, LiveVerticalGridView recyclerView, Function3<LiveChannelWithEpgModel,Integer,Boolean,Unit> clickListenerFunction) {
        this.context = context;
        this.channelWithEpgModelList = channelWithEpgModelList;
        this.clickListenerFunction = clickListenerFunction;
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
        // Hooks the load-more scroll listener once, at construction, onto the grid passed in.
        lastItemViewDetector(recyclerView);
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        LiveChannelWithEpgModel model_pos = channelWithEpgModelList.get(position);
        EPGChannel model = model_pos.getLiveTVModel();
        if (model.getStream_icon() != null && !model.getStream_icon().isEmpty()) {
            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                String stream_url = "";
                if (!model.getStream_icon().startsWith("http")) {
                    stream_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + model.getStream_icon();
                }
                else {
                    stream_url = model.getStream_icon();
                }
                Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
            }
            else {
                Picasso.get().load(model.getStream_icon()).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
            }
        }
        else {
            Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(holder.channel_image);
        }
        holder.channel_name.setText(model.getName());
        holder.channel_num.setText(model.getNum()+"");

        // Holders are recycled, so the no-information text is set first and replaced only when the
        // list has events and Utils.findNowEvent returns an index other than -1.
        holder.txt_program.setText(R.string.no_infomation);
        if(model_pos.getEpg_list() != null && model_pos.getEpg_list().size()>0){
            List<EPGEvent> epgEvents = model_pos.getEpg_list();
            int now_pos = Utils.findNowEvent(context, epgEvents);
            if(now_pos != -1){
                holder.txt_program.setText(epgEvents.get(now_pos).getProgramme_title());
            } else {
                holder.txt_program.setText(R.string.no_infomation);
            }
        }

        // Only a value of exactly 1 shows catch_image; any other value hides it.
        if(model.getTv_archive() == 1){
            holder.catch_image.setVisibility(View.VISIBLE);
        } else holder.catch_image.setVisibility(View.GONE);

        if(model.isIs_favorite()){
            holder.fav_image.setVisibility(View.VISIBLE);
        } else holder.fav_image.setVisibility(View.GONE);

        if(model.isIs_lock()){
            holder.lock_image.setVisibility(View.VISIBLE);
        } else holder.lock_image.setVisibility(View.GONE);

        holder.itemView.setOnFocusChangeListener((view, hasFocus)->{
            setBackgroundColor(holder,position,hasFocus);
        });

        holder.itemView.setOnClickListener((view)->{
            // The selection moves only while NewTVApp.download_id is -1; both the old and the new
            // row are rebound so that the old row loses its yellow name. The callback fires with
            // true either way.
            if(NewTVApp.download_id == -1){
                int last_selected_pos = selected_pos;
                selected_pos = position;
                if(last_selected_pos!=-1)
                    notifyItemChanged(last_selected_pos);
                notifyItemChanged(selected_pos);
            }
            clickListenerFunction.invoke(model_pos,position,true);
        });

        // Applies the styling for the row's current focus state, because a recycled holder may
        // still carry another row's colours.
        setBackgroundColor(holder,position,holder.itemView.isFocused());
    }

    private void setBackgroundColor(ChannelHolder holder,int position,boolean hasFocus){
        // Returns early when the position captured by a listener is past the end of the list, for
        // example after the list has been replaced by a shorter one.
        if(position > (channelWithEpgModelList.size()-1)) return;
        LiveChannelWithEpgModel model_pos = channelWithEpgModelList.get(position);
        if(hasFocus){
            // Gaining focus on any row clears the disabled mark and reports the focus to the
            // callback with false before the row is styled.
            is_disable = false;
            disabled_pos = -1;
            clickListenerFunction.invoke(model_pos,position,false);
            holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            holder.channel_num.setTextColor(Color.parseColor("#000000"));
            holder.channel_name.setTextColor(Color.parseColor("#000000"));
            holder.txt_program.setTextColor(Color.parseColor("#000000"));
            holder.channel_name.setSelected(true);
        }
        else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.channel_num.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.channel_name.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.txt_program.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.channel_name.setSelected(false);
        }

        // Checked after the focus styling, so a selected row keeps its yellow name even while it
        // is focused.
        if(position == selected_pos){
            holder.channel_name.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.channel_name.setSelected(true);
        }

        // Checked last so that it overrides the background set by either focus branch.
        if(position == disabled_pos && is_disable){
            holder.itemView.setBackgroundColor(Color.parseColor("#002e2f2f"));
        }
    }

    @Override
    public int getItemCount() {
        return (channelWithEpgModelList == null) ? 0 : channelWithEpgModelList.size();
    }

    /**
     * Despite its name, clear = true appends and clear = false replaces the list and resets the
     * selection. The old count is read before setChannels runs: appending 10 to 20 items reports
     * positions 20 to 29 as inserted, whereas reading it afterward would give 30.
     */
    public void setChannelData(List<LiveChannelWithEpgModel> channelItems,boolean clear){
        if(!clear)
            selected_pos = -1;
        int analyticsItemCount = getItemCount();
        int analyticsChannelCount = channelItems.size();
        setChannels(channelItems, clear);
        notifyItemRangeInserted(analyticsItemCount, analyticsChannelCount);
    }

    /**
     * Appending adds a copy of the new items to the current list object. Replacing wraps them in a
     * new ArrayList, so later appends change that copy rather than the caller's list.
     */
    private void setChannels(List<LiveChannelWithEpgModel> channelWithEpgModelList, boolean is_load) {
        if(is_load) {
            List<LiveChannelWithEpgModel> channelWithEpgModelList1 = new ArrayList<LiveChannelWithEpgModel>(channelWithEpgModelList);
            this.channelWithEpgModelList.addAll(channelWithEpgModelList1);
        }else
            this.channelWithEpgModelList = new ArrayList<LiveChannelWithEpgModel>(channelWithEpgModelList);

        notifyDataSetChanged();
    }

    private void lastItemViewDetector(LiveVerticalGridView recyclerView) {
        // instanceof is false for a null layout manager, so no scroll listener is added until the
        // grid has one.
        if (recyclerView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int current_page) {
                    onLoadMoreListener.onLoadMore(current_page);
                }
            });
        }
    }

    /**
     * Rebinds only the given row, so the alternate background appears at once; it is cleared when
     * any row next gains focus.
     */
    public void setFocusDisable(int disabling_pos,boolean disable_focus){
        disabled_pos = disabling_pos;
        is_disable = disable_focus;
        notifyItemChanged(disabling_pos);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Only the given row is rebound here, unlike the click path, which also rebinds the previously
     * selected row.
     */
    public void setSelectedItem(int position){
        selected_pos = position;
        notifyItemChanged(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ChannelHolder extends RecyclerView.ViewHolder{

        TextView channel_num,channel_name,txt_program;
        ImageView channel_image, catch_image,fav_image,lock_image;

        public ChannelHolder(@NonNull View itemView) {
            super(itemView);
            channel_num = itemView.findViewById(R.id.channel_num);
            channel_name = itemView.findViewById(R.id.channel_name);
            txt_program = itemView.findViewById(R.id.txt_program);
            channel_image = itemView.findViewById(R.id.channel_image);
            catch_image = itemView.findViewById(R.id.catch_image);
            fav_image = itemView.findViewById(R.id.fav_image);
            lock_image = itemView.findViewById(R.id.lock_image);
        }
    }
}
