/*
 * Feeds a ListView with one row per notification, showing its title, body and creation date. The
 * list is held by reference, so rows always reflect its current contents. After setListData or any
 * change to the list, the owner must call notifyDataSetChanged for the ListView to redraw.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gps.toanthangtracking.Entity.NotificationCenter;
import gps.toanthangtracking.R;

import java.util.ArrayList;

/**
 * Rows of the Notification Center list: title, body and creation date of each notification.
 */
public class NotificationCenter_Adapter extends BaseAdapter {

    /**
     * This list is the caller's own list, not a copy, and a null list makes getCount throw.
     */
    private ArrayList<NotificationCenter> listData;
    private final LayoutInflater inflater;

    public NotificationCenter_Adapter(ArrayList<NotificationCenter> listData, Context context) {
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListData(ArrayList<NotificationCenter> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given. Every text is set again below, so a reused
        // row never keeps the previous item's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notification, parent, false);
        }
        NotificationCenter item = listData.get(position);
        ((TextView) convertView.findViewById(R.id.tvtitle_notification)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tvbody_notification)).setText(item.getBody());
        ((TextView) convertView.findViewById(R.id.tvcreatedate_notification)).setText(item.getCreateDate());
        return convertView;
    }
}
