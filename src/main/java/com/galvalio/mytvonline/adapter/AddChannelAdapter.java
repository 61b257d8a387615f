package com.galvalio.mytvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvalio.mytvonline.R;

import java.util.List;

// Options of the multi-view "add screen" menu (AddScreenDlgFragment, a ListView)
public class AddChannelAdapter extends BaseAdapter {
    Context context;
    List<String> stringList;

    public AddChannelAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.stringList = stringList;
    }

    @Override
    public int getCount() {
        return stringList == null ? 0 : stringList.size();
    }

    @Override
    public Object getItem(int position) {
        return stringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_screen, parent, false);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(stringList.get(position));
        return convertView;
    }
}
