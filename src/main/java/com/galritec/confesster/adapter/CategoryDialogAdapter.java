/*
 * Backs a list of category rows where the user can tick up to three categories as tags. getView
 * inflates or reuses a row, shows the category and ticks its box when the category is in the
 * adapter's own selection copy. Tapping a row toggles the box, updates that copy and reports the
 * position to the listener. When three are already selected, tapping an unticked row shows a toast
 * instead.
 */
package com.galritec.confesster.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galritec.confesster.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryDialogAdapter extends BaseAdapter {

    /**
     * Checked only when adding, so a starting selection longer than this is kept as given.
     */
    private final static int MAX_TAGS_COUNT = 3;

    private Activity mActivity;
    private final LayoutInflater mInflater;
    private final List<String> mCategoryList;
    private final List<String> mSelectedTagList;
    private OnTagClickListener mListener;

    public CategoryDialogAdapter(Activity activity,
                                 List<String> categoryList,
                                 List<String> selectedTagList,
                                 OnTagClickListener listener) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mCategoryList = categoryList;
        mListener = listener;
        // Copied so taps change only the adapter's list, not the caller's.
        mSelectedTagList = new ArrayList<>();
        mSelectedTagList.addAll(selectedTagList);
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
        final ViewHolder holder;

        // A recycled row carries its holder in the view tag, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_dialog_category, null);
            holder = new ViewHolder();
            holder.layoutCategory = (LinearLayout) convertView.findViewById(R.id.layoutCategory);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.checkBoxCategory = (CheckBox) convertView.findViewById(R.id.checkBoxCategory);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initView(holder, position);
        return convertView;
    }

    /**
     * The click listener is set again on every bind so a recycled row reports its current
     * position, not the one it was built for.
     */
    private void initView(final ViewHolder holder, final int position) {
        checkSelectedCategory(holder, position);
        holder.layoutCategory.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCategoryClicked(holder, position);
                    }
                }
        );
    }

    private void checkSelectedCategory(ViewHolder holder, int position) {
        String category = getItem(position);
        holder.txtTitle.setText(category);
        // Cleared first because a recycled row may still show the previous category's tick.
        holder.checkBoxCategory.setChecked(false);
        for (String tag : mSelectedTagList) {
            if (tag.equals(category)) {
                holder.checkBoxCategory.setChecked(true);
            }
        }
    }

    private void onCategoryClicked(ViewHolder holder, int position) {
        // The checkbox, not the list, picks the branch; the two agree because every bind sets the
        // box from the list.
        if (holder.checkBoxCategory.isChecked()) {
            holder.checkBoxCategory.setChecked(false);
            // remove(Object) drops only the first matching string.
            mSelectedTagList.remove(getItem(position));
            mListener.onTagRemoved(position);
        } else {
            // With three tags selected, a fourth tap goes to the toast and changes nothing.
            if (mSelectedTagList.size() < MAX_TAGS_COUNT) {
                holder.checkBoxCategory.setChecked(true);
                mSelectedTagList.add(getItem(position));
                mListener.onTagAdded(position);
            } else {
                Toast.makeText(mActivity,
                        mActivity.getString(R.string.max_tags),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static final class ViewHolder {
        LinearLayout layoutCategory;
        TextView txtTitle;
        CheckBox checkBoxCategory;
    }

    public interface OnTagClickListener {
        void onTagAdded(int position);

        void onTagRemoved(int position);
    }
}
