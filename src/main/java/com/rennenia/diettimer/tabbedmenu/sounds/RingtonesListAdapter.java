/*
 * Adapts a list of RingtoneData for a ListView. Each row, inflated from list_item_sounds, shows
 * the ringtone's name; the entry flagged as set is drawn in blue with a check icon, and the rest
 * are black with a transparent icon. Rows are recycled through a RowHolder kept in the view's tag.
 * The list is stored by reference, so the caller's changes appear once it calls
 * notifyDataSetChanged.
 */
package com.rennenia.diettimer.tabbedmenu.sounds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.diettimer.R;

import java.util.ArrayList;

public class RingtonesListAdapter extends BaseAdapter {

    private ArrayList<RingtoneData> ringtoneList = null;

    private Context context;
    private int layoutResourceId;

    //constructor
    public RingtonesListAdapter(Context context, int layoutResourceId, ArrayList<RingtoneData> ringtoneList) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.ringtoneList = ringtoneList;
    }

    @Override
    public int getCount() {
        return ringtoneList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RowHolder holder;

        View row = convertView;
        //Creates new holder for row
        if (row == null) {
            // The context must be an Activity, since the inflater is taken from it; any other
            // Context fails this cast.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(R.layout.list_item_sounds, parent, false);
            holder = new RowHolder();

            //row with default layout
            holder.name = (TextView) row.findViewById(R.id.list_item_sounds_name);
            holder.icon = (ImageView) row.findViewById(R.id.list_item_sounds_icon);

            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }

        holder.name.setText(ringtoneList.get(position).getName());

        // Both branches set the color and the icon, because a recycled row still carries the look
        // of the entry it showed before.
        if (ringtoneList.get(position).isSet()) {
            holder.name.setTextColor(Color.parseColor("#33b5e5"));
            holder.icon.setBackgroundResource(R.drawable.check_icon);
        } else {
            holder.icon.setBackgroundResource(android.R.color.transparent);
            holder.name.setTextColor(Color.parseColor("#000000"));
        }

        return row;
    }

    //row holder
    static class RowHolder {
        TextView name;
        ImageView icon;
    }
}
