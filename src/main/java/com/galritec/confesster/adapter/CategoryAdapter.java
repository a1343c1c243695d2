/*
 * Shows a list of strings as one-line rows and hands each tap back as the row's position, so the
 * caller maps it into the same list it passed in. The list is kept by reference rather than
 * copied, so changes the caller makes to it show up after notifyDataSetChanged.
 */
package com.galritec.confesster.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritec.confesster.R;

import java.util.List;

/**
 * Lists the category names. A tap reports the row's index in the category list.
 */
public class CategoryAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<String> mCategoryList;
    private final OnItemClickListener mListener;

    public CategoryAdapter(Activity activity, List<String> categoryList, OnItemClickListener listener) {
        mInflater = LayoutInflater.from(activity);
        mCategoryList = categoryList;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public String getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row is rebound in place.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_category, parent, false);
        }

        final TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        txtTitle.setText(getItem(position));
        // The listener is set again on every bind, so a recycled row reports its current position,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClicked(position);
            }
        });

        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
