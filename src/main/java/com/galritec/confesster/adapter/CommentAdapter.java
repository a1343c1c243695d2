/*
 * Binds a flat list of comments and their replies to list rows, and lets the user like, dislike or
 * report each item and reply to a comment through an inline form. Rows are told apart by getType:
 * comments are drawn plain and replies indented, and each row's vote and report state comes from
 * two lists loaded from the local database when the adapter is built and appended to as the user
 * acts. Opening the form on a comment row stores that row's form, checkbox and position in shared
 * fields. Submitting sends a PostCommentRequest with this adapter as listener, and the callback
 * inserts the new reply after the comment's existing replies and then clears the shared fields
 * through hideCommentView.
 */
package com.galritec.confesster.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.activity.PostDetailsActivity;
import com.galritec.confesster.data.Action;
import com.galritec.confesster.data.Comment;
import com.galritec.confesster.data.Reply;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.CommentActionDAO;
import com.galritec.confesster.db.dao.ReportDAO;
import com.galritec.confesster.http.ActionCommentRequest;
import com.galritec.confesster.http.PostCommentRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.galritec.confesster.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides adapter for comments.
 */
public class CommentAdapter extends BaseAdapter implements PostCommentRequest.OnCommentPostListener{
    /**
     * Minimum lengths for the nickname and reply text, checked after trimming, so surrounding
     * spaces do not count toward them.
     */
    private static final int NICKNAME_MIN_LENGTH = 2;
    private static final int COMMENT_MIN_LENGTH = 4;
    /**
     * Sent as the user id when the preferences hold no user id.
     */
    private static final String GUEST_USER_ID = "-1";
    /**
     * Value of getIsAuthor that turns a nickname orange instead of grey.
     */
    private static final int AUTHOR = 1;

    private LayoutInflater mInflater;
    /**
     * Rows in display order; addNewReply assumes that a comment's replies follow it directly here.
     */
    private List<ItemType> mItemList;
    private Activity mActivity;
    /**
     * Ids the user has reported, loaded once in the constructor and extended by addReportToDB.
     */
    private List<Long> mReportList;
    /**
     * Vote records, loaded once in the constructor and extended by saveLike and saveDislike, so
     * rebinding a row shows votes made since loading.
     */
    private List<Action> mActionList;
    /**
     * These five fields describe the reply form that is open or being sent; they are set on open
     * and on submit and are all reset together by hideCommentView.
     */
    private View mViewComment;
    private Comment mCurrentComment;
    private ProgressBar mProgressComment;
    private CheckBox mCheckBoxReply;
    /**
     * Parameters of the last sent reply, read back in addNewReply to fill the new row.
     */
    private PostCommentRequest.Params mParams;
    private TextView mTxtSubmit;

    /**
     * Position of the comment whose form is open, or -1 when none; binding uses it to show the
     * form again on whichever row now holds that position.
     */
    private int mCurrentPosition = -1;
    private long mPostId;

    public OnCommentOpenedListener mCommentListener;

    /**
     * mActivity is assigned before the two loads because the DAOs receive it; both loads read the
     * database on the calling thread.
     */
    public CommentAdapter(Activity activity, long postId, OnCommentOpenedListener commentListener) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mItemList = new ArrayList<>();
        mReportList = getReportList();
        mActionList = getActionList();
        mPostId = postId;
        mCommentListener = commentListener;
    }

    /**
     * Replaces every row; a null list leaves the current rows untouched.
     */
    public void setData(List<ItemType> itemList) {
        if (itemList != null){
            clear();
            mItemList.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the item at the top of the list; null is ignored.
     */
    public void add(ItemType item){
        if (item != null){
            mItemList.add(0, item);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mItemList != null) {
            mItemList.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).getType();
    }

    /**
     * Must match the two ItemType values, since getItemViewType returns getType directly and the
     * list only hands back a recycled row of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public ItemType getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are not selectable as list items; clicks reach only the child views that set listeners.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * A recycled row arrives with its ViewHolder in the tag, so binding has to reset any view
     * state the previous item left behind.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        View row = view;
        if (row == null) {
            // Inflated without a parent, so the layout params declared on the XML root are not
            // applied.
            row = mInflater.inflate(R.layout.list_item_comment, null);

            holder = new ViewHolder();
            holder.layoutComment = (LinearLayout) row.findViewById(R.id.layoutComment);
            holder.txtNickName = (TextView) row.findViewById(R.id.txtNickname);
            holder.checkBoxReply = (CheckBox) row.findViewById(R.id.checkBoxReply);
            holder.txtReport = (CheckedTextView) row.findViewById(R.id.txtReport);
            holder.txtComment = (TextView) row.findViewById(R.id.txtComment);
            holder.txtLikeCount = (TextView) row.findViewById(R.id.txtLikeCount);
            holder.txtLike = (CheckedTextView) row.findViewById(R.id.txtLike);
            holder.layoutLike = (LinearLayout) row.findViewById(R.id.layoutLike);
            holder.txtDislikeCount = (TextView) row.findViewById(R.id.txtDislikeCount);
            holder.txtDislike = (CheckedTextView) row.findViewById(R.id.txtDislike);
            holder.layoutDislike = (LinearLayout) row.findViewById(R.id.layoutDislike);

            holder.viewComment = row.findViewById(R.id.viewComment);
            holder.edtNickname = (EditText) row.findViewById(R.id.edtNickname);
            holder.edtComment = (EditText) row.findViewById(R.id.edtComment);
            holder.txtSubmit = (TextView) row.findViewById(R.id.txtSubmit);
            holder.progressBarComment = (ProgressBar) row.findViewById(R.id.progressBarComment);

            row.setTag(holder);
        }
        else{
            holder = (ViewHolder) row.getTag();
        }

        initView(holder, position);

        return row;
    }

    /**
     * The form state is reset for every row first; then any item whose type is not TYPE_COMMENT is
     * cast to Reply.
     */
    private void initView(ViewHolder holder, final int position){
        initCommentView(holder, position);
        if (getItem(position).getType() == ItemType.TYPE_COMMENT) {
            final Comment comment = (Comment) getItem(position);
            initComment(holder, comment, position);
        } else {
            final Reply reply = (Reply) getItem(position);
            initReply(holder, reply);
        }
    }

    private void initComment(ViewHolder holder, final Comment comment, int position){
        holder.txtNickName.setText(comment.getNick());
        // Grey is set before the author check so a recycled row that showed an author does not
        // keep orange.
        holder.txtNickName.setTextColor(mActivity.getResources().getColor(R.color.grey_3));
        if(comment.getIsAuthor() == AUTHOR) {
            holder.txtNickName.setTextColor(mActivity.getResources().getColor(R.color.orange));
        }

        holder.txtLikeCount.setText(String.valueOf(comment.getLikeCount()));
        holder.txtDislikeCount.setText(String.valueOf(comment.getDislikeCount()));
        holder.txtComment.setText(comment.getComment());

        // Unchecked first because the row may have been showing a reported item.
        holder.txtReport.setChecked(false);
        holder.txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mActivity.getResources().getString(R.string.message_report_comment);
                DialogManager.showReport(mActivity, comment.getId(), msg);
            }
        });
        // Set after the listener, which makes the view clickable again.
        if (isReported(comment.getId())){
            holder.txtReport.setChecked(true);
            holder.txtReport.setClickable(false);
        }

        fillComment(holder, comment, position);
    }

    private void initReply(ViewHolder holder, final Reply reply) {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so the reply is indented by 64 pixels whatever the screen
        // density.
        params.setMargins(64, 0, 0, 0);
        holder.layoutComment.setLayoutParams(params);
        // Replies cannot be replied to from here, so their reply checkbox is hidden.
        holder.checkBoxReply.setVisibility(View.GONE);

        holder.txtNickName.setText(reply.getNick());
        holder.txtNickName.setTextColor(mActivity.getResources().getColor(R.color.grey_3));
        if(reply.getIsAuthor() == AUTHOR) {
            holder.txtNickName.setTextColor(mActivity.getResources().getColor(R.color.orange));
        }

        holder.txtComment.setText(reply.getComment());

        holder.txtReport.setChecked(false);
        holder.txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mActivity.getResources().getString(R.string.message_report_comment);
                DialogManager.showReport(mActivity, reply.getId(), msg);
            }
        });
        // Set after the listener, which makes the view clickable again.
        if (isReported(reply.getId())){
            holder.txtReport.setChecked(true);
            holder.txtReport.setClickable(false);
        }

        fillReply(holder, reply);
    }

    /**
     * Linear scan of the reported ids, run for every bound row.
     */
    private boolean isReported(long commentId) {
        for (long id:mReportList){
            if (id == commentId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the shared connection, loads the reported ids and closes it again.
     */
    private List<Long> getReportList(){
        DatabaseConnection instance = DatabaseConnection.instance();
        SQLiteDatabase database = instance.open();
        ReportDAO reportDAO = new ReportDAO(database, mActivity);
        List<Long> reportList = reportDAO.load();
        instance.close();
        return reportList;
    }

    /**
     * Clears a recycled row's vote display and re-enables both buttons; fillFromDatabase may
     * disable them again right after.
     */
    private void clearActions(ViewHolder holder){
        holder.txtLike.setChecked(false);
        holder.txtDislike.setChecked(false);
        holder.layoutLike.setEnabled(true);
        holder.layoutDislike.setEnabled(true);
    }

    /**
     * Shows the counts and any stored vote, then sets the click handlers: a like or dislike sends
     * the request, updates the row and stores the vote, and the reply checkbox toggles this row's
     * form.
     */
    private void fillComment(final ViewHolder holder, final Comment comment, final int position){
        clearActions(holder);
        fillCommentCount(holder, comment);
        Action action = getActionById(comment.getId());
        if(action != null){
            fillFromDatabase(holder, action);
        }
        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked(holder, comment, null);
                saveLike(comment.getId());
            }
        });
        holder.layoutDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClicked(holder, comment, null);
                saveDislike(comment.getId());
            }
        });
        holder.checkBoxReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open form is closed first, so at most one form is tracked; the shared fields
                // then point at this row.
                hideCommentView();
                boolean isOpen = holder.checkBoxReply.isChecked();
                if (isOpen){
                    // The listener is told only when a form opens, not when it closes.
                    mCommentListener.onCommentOpened();
                    mViewComment = holder.viewComment;
                    mCheckBoxReply = holder.checkBoxReply;
                    mCurrentPosition = position;
                    expand();
                }
            }
        });
    }

    private void fillCommentCount(ViewHolder holder, Comment comment) {
        holder.txtLikeCount.setText(String.valueOf(comment.getLikeCount()));
        holder.txtDislikeCount.setText(String.valueOf(comment.getDislikeCount()));
    }

    /**
     * Same as fillComment for a reply, without a reply checkbox handler.
     */
    private void fillReply(final ViewHolder holder, final Reply reply){
        clearActions(holder);
        fillReplyCount(holder, reply);
        Action action = getActionById(reply.getId());
        if(action != null){
            fillFromDatabase(holder, action);
        }
        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked(holder, null, reply);
                saveLike(reply.getId());
            }
        });
        holder.layoutDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClicked(holder, null, reply);
                saveDislike(reply.getId());
            }
        });
    }

    private void fillReplyCount(ViewHolder holder, Reply reply) {
        holder.txtLikeCount.setText(String.valueOf(reply.getLikeCount()));
        holder.txtDislikeCount.setText(String.valueOf(reply.getDislikeCount()));
    }

    /**
     * A stored vote is shown as checked and both buttons are disabled, so an item already voted on
     * cannot be voted on again from this list.
     */
    private void fillFromDatabase(ViewHolder holder, Action action){
        final boolean isLiked = action.isLiked();
        final boolean isDisliked = action.isDisliked();

        holder.txtLike.setChecked(isLiked);
        holder.layoutLike.setEnabled(false);

        holder.txtDislike.setChecked(isDisliked);
        holder.layoutDislike.setEnabled(false);
    }

    /**
     * The DAO result is copied into a new ArrayList so saveLike and saveDislike can append to it.
     */
    private List<Action> getActionList(){
        DatabaseConnection instance = DatabaseConnection.instance();
        SQLiteDatabase database = instance.open();
        CommentActionDAO actionDAO = new CommentActionDAO(database, mActivity);
        List<Action> actionList = new ArrayList<>();
        actionList.addAll(actionDAO.load());
        instance.close();

        return actionList;
    }

    @Nullable
    private Action getActionById(long id){
        for (Action action: mActionList){
            if (action.getActionId() == id){
                return action;
            }
        }
        return null;
    }

    /**
     * Exactly one of comment and reply is non-null and supplies the id; the request is issued,
     * then the count is raised locally and both buttons are disabled.
     */
    private void onLikeClicked(ViewHolder holder, Comment comment, Reply reply){
        long id;
        if(comment != null) {
            id = comment.getId();
        }
        else{
            id = reply.getId();
        }
        doLikeRequest(id);
        like(holder, comment, reply);
        holder.layoutLike.setEnabled(false);
        holder.layoutDislike.setEnabled(false);
    }

    private void onDislikeClicked(ViewHolder holder, Comment comment, Reply reply){
        long id;
        if(comment != null){
            id = comment.getId();
        }
        else{
            id = reply.getId();
        }
        doDislikeRequest(id);
        dislike(holder, comment, reply);
        holder.layoutLike.setEnabled(false);
        holder.layoutDislike.setEnabled(false);
    }

    /**
     * Raises the model's count as well as the label, for example from 4 to 5, so the new value
     * survives rebinding because fillCommentCount reads the model.
     */
    public static void like(ViewHolder holder, Comment comment, Reply reply) {
        int result;

        if(comment != null) {
            result = comment.getLikeCount() + 1;
            comment.setLikeCount(result);
        }
        else{
            result = reply.getLikeCount() + 1;
            reply.setLikeCount(result);
        }
        holder.txtLikeCount.setText(String.valueOf(result));
        holder.txtLike.setChecked(true);
        holder.layoutLike.setEnabled(false);
    }

    /**
     * Same as like for the dislike count, for example 0 becoming 1.
     */
    public static void dislike(ViewHolder holder, Comment comment, Reply reply) {
        int result;

        if(comment != null) {
            result = comment.getDislikeCount() + 1;
            comment.setDislikeCount(result);
        }
        else{
            result = reply.getDislikeCount() + 1;
            reply.setDislikeCount(result);
        }

        holder.txtDislikeCount.setText(String.valueOf(result));
        holder.txtDislike.setChecked(true);
        holder.layoutDislike.setEnabled(false);
    }

    private void doLikeRequest(long id){
        new ActionCommentRequest(mActivity).run(id, ActionCommentRequest.ACTION_LIKE);
    }

    private void doDislikeRequest(long id){
        new ActionCommentRequest(mActivity).run(id, ActionCommentRequest.ACTION_DISLIKE);
    }

    /**
     * Stores the like in memory, so a rebound row shows it as voted, and in the database, first
     * removing any record stored under that id.
     */
    private void saveLike(long id) {
        if (mActionList != null) {
            Action action = new Action();
            action.setActionId(id);
            action.setLiked(true);
            mActionList.add(action);

            DatabaseConnection instance = DatabaseConnection.instance();
            SQLiteDatabase database = instance.open();
            CommentActionDAO actionDAO = new CommentActionDAO(database, mActivity);
            actionDAO.removeByPostId(id);
            actionDAO.insert(action);

            instance.close();
        }
    }

    /**
     * Same as saveLike for a dislike.
     */
    private void saveDislike(long id){
        if (mActionList != null) {
            Action action = new Action();
            action.setActionId(id);
            action.setDisliked(true);
            mActionList.add(action);

            DatabaseConnection instance = DatabaseConnection.instance();
            SQLiteDatabase database = instance.open();
            CommentActionDAO actionDAO = new CommentActionDAO(database, mActivity);
            actionDAO.removeByPostId(id);
            actionDAO.insert(action);
            instance.close();
        }
    }

    /**
     * Saves the id, adds it to the in-memory list and rebinds every row so that item's report
     * button shows checked and unclickable.
     */
    public void addReportToDB(long commentId) {
        DatabaseConnection instance = DatabaseConnection.instance();
        SQLiteDatabase database = instance.open();
        ReportDAO reportDAO = new ReportDAO(database, mActivity);
        reportDAO.insert(commentId);
        instance.close();
        mReportList.add(commentId);
        notifyDataSetChanged();
    }

    //from here goes code for comment adding and view animation
    private void initCommentView(ViewHolder holder, int position){
        // Every row starts with the form hidden and the checkbox unchecked, and only the row at
        // mCurrentPosition gets them back, which keeps an open form on the right row after
        // recycling.
        holder.viewComment.setVisibility(View.GONE);
        holder.checkBoxReply.setChecked(false);
        if (position == mCurrentPosition){
            holder.viewComment.setVisibility(View.VISIBLE);
            holder.checkBoxReply.setChecked(true);
        }

        holder.txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.viewComment.setVisibility(View.VISIBLE);
                onSubmitClicked(holder, position);
            }
        });
    }

    /**
     * Input is trimmed and the nickname is checked before the text, so only one error shows at a
     * time; for example nickname "Al" (2 characters) passes but text "hey" (3) fails with
     * comment_short.
     */
    private void onSubmitClicked(ViewHolder holder, int position) {
        KeyboardUtils.hideKeyboard(mActivity.getCurrentFocus());
        String nickname = holder.edtNickname.getText().toString().trim();
        String comment = holder.edtComment.getText().toString().trim();
        if (nickname.length() < NICKNAME_MIN_LENGTH) {
            DialogManager.showError(mActivity, mActivity.getString(R.string.nickname_short));
        } else if (comment.length() < COMMENT_MIN_LENGTH) {
            DialogManager.showError(mActivity, mActivity.getString(R.string.comment_short));
        } else {
            postComment(holder, position, nickname, comment);
            // The fields are reset as soon as the request is issued, before the server answers.
            holder.edtNickname.setText(mActivity.getResources().getString(R.string.anonymous));
            holder.edtComment.setText(null);
        }
    }

    /**
     * Shows the progress bar and makes submit unclickable until hideCommentView runs, and keeps
     * the item in mCurrentComment for the callback; the cast relies on the form being opened only
     * from a comment row's checkbox.
     */
    private void postComment(final ViewHolder holder, final int position, String nickname, String commentContent) {
        mProgressComment = holder.progressBarComment;
        mProgressComment.setVisibility(View.VISIBLE);
        mTxtSubmit = holder.txtSubmit;
        mTxtSubmit.setClickable(false);
        mCurrentComment = (Comment) getItem(position);
        ConfessterPreferences pref = new ConfessterPreferences(mActivity);
        String userId = pref.getUserId() == null ? GUEST_USER_ID : pref.getUserId();
        String postId = String.valueOf(mPostId);
        String commentId = String.valueOf(mCurrentComment.getId());

        PostCommentRequest postCommentRequest = new PostCommentRequest(mActivity);
        mParams = new PostCommentRequest.Params();
        mParams.setPostId(postId);
        mParams.setCommId(commentId);
        mParams.setUserId(userId);
        mParams.setNickname(nickname);
        mParams.setComment(commentContent);

        // The answer arrives in onCommentPosted on this adapter.
        postCommentRequest.run(mParams, this);
    }

    @Override
    public void onCommentPosted(String replyId, String isAuthor) {
        onCommentPostedUI(replyId, isAuthor);
    }

    private void onCommentPostedUI(final String replyId, final String isAuthor){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A form closed or switched while the reply was sent has no comment to add it to.
                if (mCurrentComment == null) {
                    return;
                }
                // A failed post gives a null id: the form closes as after a success, with no row.
                if (replyId == null) {
                    hideCommentView();
                    return;
                }
                addNewReply(replyId, isAuthor);
            }
        });
    }

    /**
     * Builds the reply from the sent params plus the server's id and author flag; both strings go
     * through parse calls, so a non-numeric value throws.
     */
    private void addNewReply(String replyId, String isAuthor){
        Reply reply = new Reply();
        reply.setId(Long.parseLong(replyId));
        reply.setNick(mParams.getNickname());
        reply.setComment(mParams.getComment());
        reply.setIsAuthor(Integer.parseInt(isAuthor));
        // The comment's replies fill the positions right after it; for example a comment at 3 with
        // replies at 4 and 5 gives 3 + 2 + 1 = 6. The count is read before the reply is added to
        // the comment's own list.
        int pos = mCurrentPosition + mCurrentComment.getReplies().size() + 1;
        mCurrentComment.getReplies().add(reply);
        mItemList.add(pos, reply);
        notifyDataSetChanged();
        hideCommentView();

        // The post's comment count is refreshed only when the host is a PostDetailsActivity.
        if(mActivity instanceof PostDetailsActivity) {
            ((PostDetailsActivity) mActivity).updateCommentCount();
        }
    }

    /**
     * Each view is null-checked, so this can run with no form open; afterwards no form is tracked
     * and mCurrentPosition is back to -1.
     */
    public void hideCommentView(){
        if(mViewComment != null) {
            mViewComment.setVisibility(View.GONE);
        }
        if(mProgressComment != null) {
            mProgressComment.setVisibility(View.GONE);
        }
        if(mTxtSubmit != null) {
            mTxtSubmit.setClickable(true);
        }
        if(mCheckBoxReply != null) {
            mCheckBoxReply.setChecked(false);
        }

        mViewComment = null;
        mCurrentComment = null;
        mTxtSubmit = null;
        mProgressComment = null;
        mCheckBoxReply = null;
        mCurrentPosition = -1;
    }

    /**
     * Measures the form with unspecified width and height to get its natural height, then grows it
     * from 0 to that height over 250 ms; mViewComment must already be set.
     */
    private void expand() {
        mViewComment.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mViewComment.measure(widthSpec, heightSpec);
        // The animator changes this form's height each frame, from 0 up to the measured height,
        // even if the form is closed meanwhile.
        ValueAnimator mAnimator = slideAnimator(mViewComment, 0, mViewComment.getMeasuredHeight());
        mAnimator.setDuration(250);
        mAnimator.start();
    }

    private void collapse(final View view) {
        if (view != null) {
            int finalHeight = view.getHeight();
            ValueAnimator mAnimator = slideAnimator(view, finalHeight, 0);

            mAnimator.setDuration(250);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                    hideCommentView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimator.start();
        }
    }

    /**
     * On each frame the view's layout height is set to the animated value, so after the last frame
     * the height stays fixed at the end value.
     */
    private ValueAnimator slideAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    private static final class ViewHolder {
        LinearLayout layoutDislike;
        LinearLayout layoutLike;
        TextView txtNickName;
        CheckBox checkBoxReply;
        CheckedTextView txtReport;
        TextView txtComment;
        TextView txtLikeCount;
        CheckedTextView txtLike;
        TextView txtDislikeCount;
        CheckedTextView txtDislike;
        LinearLayout layoutComment;
        EditText edtComment;
        EditText edtNickname;
        View viewComment;
        TextView txtSubmit;
        ProgressBar progressBarComment;
    }

    /**
     * getType must return one of these two constants, which also serve as the view types 0 and 1.
     */
    public interface ItemType {
        int TYPE_COMMENT = 0;
        int TYPE_SUB_COMMENT = 1;
        int getType();
    }

    /**
     * Called when a comment's reply form is opened.
     */
    public interface OnCommentOpenedListener {
        void onCommentOpened();
    }
}
