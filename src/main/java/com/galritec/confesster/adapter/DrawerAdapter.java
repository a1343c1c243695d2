/*
 * Supplies the navigation drawer's rows: six fixed entries, each a title with an icon to its left.
 * The list is built once from string and drawable resources when the adapter is created, and
 * getView binds each entry into a recycled row through a holder that caches the one title view.
 */
package com.galritec.confesster.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.data.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides adapter for drawer.
 */
public class DrawerAdapter extends BaseAdapter {
    private final List<DrawerItem> mDrawerList;
    private final LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * mActivity is assigned before the list is built because generateDrawerItemList reads its
     * strings through it.
     */
    public DrawerAdapter(Activity context) {
        mActivity = context;
        mInflater = LayoutInflater.from(context);
        mDrawerList = generateDrawerItemList();
    }

    @Override
    public int getCount() {
        return mDrawerList.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return mDrawerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id since the list never changes after construction.
        return position;
    }

    /**
     * The order here is the row order, so position 0 is home and position 5 is logout.
     */
    public List<DrawerItem> generateDrawerItemList(){
        List<DrawerItem> drawerItemList = new ArrayList<>();
        drawerItemList.add(new DrawerItem(mActivity.getString(R.string.home), R.drawable.ic_action_home));
        drawerItemList.add(new DrawerItem(mActivity.getString(R.string.my), R.drawable.ic_action_list));
        drawerItemList.add(new DrawerItem(mActivity.getString(R.string.favorites), R.drawable.ic_action_favorites));
        drawerItemList.add(new DrawerItem(mActivity.getString(R.string.settings), R.drawable.ic_action_settings));
        drawerItemList.add(new DrawerItem(mActivity.getString(R.string.about), R.drawable.ic_action_info));
        drawerItemList.add(new DrawerItem(mActivity.getString(R.string.logout), R.drawable.ic_action_logout));

        return drawerItemList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        DrawerItem item;
        View row = view;
        if (row == null) {
            row = mInflater.inflate(R.layout.list_item_drawer, null);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);

            row.setTag(holder);
        }
        else{
            holder = (ViewHolder) row.getTag();
        }

        item = getItem(position);

        holder.txtTitle.setText(item.getTitle());
        // The icon is drawn left of the title at its intrinsic size; the zeros mean no top, right
        // or bottom drawable.
        holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(item.getIconId(), 0, 0, 0);

        return row;
    }

    private static final class ViewHolder {
        TextView txtTitle;
    }
}
