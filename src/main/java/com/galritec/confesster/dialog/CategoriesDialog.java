/*
 * Shows a tag-category picker as an untitled, transparent-backed dialog and reports the chosen
 * tags to the host activity. The caller passes the current selection through newInstance.
 * initViews copies that selection into mSelectedTagList and gives the adapter both the full
 * category list and the selection. The adapter's add and remove callbacks change the selection by
 * position. Done passes the final list to the activity, if it implements OnDoneClickListener, and
 * then the dialog closes.
 */
package com.galritec.confesster.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.adapter.CategoryDialogAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The CategoriesDialog class shows a dialog
 * for selecting tag categories.
 */
public class CategoriesDialog extends DialogFragment implements
        View.OnClickListener, CategoryDialogAdapter.OnTagClickListener {

    public static final String CATEGORY = "CATEGORY";
    public static final String EXTRAS_SELECTED_TAGS = "EXTRAS_SELECTED_TAGS";

    /**
     * Category names from the string-array resource, in the adapter's row order; the positions in
     * the adapter callbacks index into this list.
     */
    private List<String> mTagList;
    /**
     * Working copy of the selection, so adding and removing tags never changes the list the caller
     * passed in; the adapter receives this same instance.
     */
    private List<String> mSelectedTagList;

    public static CategoriesDialog newInstance(final ArrayList<String> selectedTagList) {
        final CategoriesDialog fragment = new CategoriesDialog();

        final Bundle bundle = new Bundle();
        // Kept in the fragment arguments rather than a field, so the starting selection is still
        // there when the system recreates the fragment.
        bundle.putStringArrayList(EXTRAS_SELECTED_TAGS, selectedTagList);

        fragment.setArguments(bundle);
        return fragment;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fr_dialog_add_category, null);

        final Dialog dialog = new Dialog(getActivity());

        initViews(view);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initViews(view);

        return dialog;
    }

    private void initViews(final View view) {

        mSelectedTagList = new ArrayList<>();
        mSelectedTagList.addAll(getArguments().getStringArrayList(EXTRAS_SELECTED_TAGS));

        TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(this);

        TextView txtDone = (TextView) view.findViewById(R.id.txtDone);
        txtDone.setOnClickListener(this);

        mTagList = Arrays.asList(getActivity().getResources().getStringArray(R.array.array_tag_categories));
        CategoryDialogAdapter adapter = new CategoryDialogAdapter(getActivity(), mTagList, mSelectedTagList, this);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                break;
            case R.id.txtDone:
                // If the host activity is not a listener, Done acts like Cancel and the dialog
                // just closes.
                if (canTriggerDoneListener()) {
                    triggerDoneActivityListener(mSelectedTagList);
                }
                break;
        }
        dismiss();
    }

    @Override
    public void onTagAdded(int position) {
        // Appends the name at that position; for example, position 2 adds the third category.
        // Nothing here stops the same name from being added twice.
        mSelectedTagList.add(mTagList.get(position));
    }

    @Override
    public void onTagRemoved(int position) {
        // List.remove(Object) deletes only the first equal entry and does nothing if the name is
        // not in the list.
        mSelectedTagList.remove(mTagList.get(position));
    }

    private boolean canTriggerDoneListener() {
        return getActivity() instanceof OnDoneClickListener;
    }

    private void triggerDoneActivityListener(final List<String> tagList) {
        final OnDoneClickListener listener = (OnDoneClickListener) getActivity();
        listener.onDoneClicked(tagList);
    }

    public interface OnDoneClickListener {

        void onDoneClicked(final List<String> tagList);
    }
}
