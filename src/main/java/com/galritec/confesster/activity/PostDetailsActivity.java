/*
 * Shows one confession post with its comments and lets the user like, dislike, favorite, share,
 * open a category or add a comment. The post arrives as an intent extra, and onCreate builds a
 * list whose header holds the post card and comment form and whose rows are the comments, which
 * load over the network. Network results come back through listener callbacks, and each one
 * touches views only through runOnUiThread. Like, dislike and favorite state is kept in a local
 * SQLite store, opened and closed around each read or write, so a post shows its earlier choices
 * when reopened. Counts live on the Post as strings, are parsed and changed by one, and are
 * written back and shown.
 */
package com.galritec.confesster.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.adapter.CommentAdapter;
import com.galritec.confesster.data.Action;
import com.galritec.confesster.data.Comment;
import com.galritec.confesster.data.CommentHolder;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.data.Reply;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.db.dao.PostActionDAO;
import com.galritec.confesster.dialog.ReportDialog;
import com.galritec.confesster.http.CommentsRequest;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.http.FavoriteRequest;
import com.galritec.confesster.http.PostCommentRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.manager.PostActionManager;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.galritec.confesster.utils.ConfessterDateUtils;
import com.galritec.confesster.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the report dialog, the comment-list request, the comment-post request
 * and the adapter's reply opening, so all those results are routed back into this screen.
 */
public class PostDetailsActivity extends ActionBarActivity implements ReportDialog.OnClickListener, CommentsRequest.Listener,
        PostCommentRequest.OnCommentPostListener, CommentAdapter.OnCommentOpenedListener {

    /**
     * Key under which the Post travels in the launching intent; initViews reads it back with
     * getParcelableExtra.
     */
    public static final String EXTRAS_POST = "EXTRAS_POST";

    /**
     * Minimum lengths are checked against trimmed text in onSubmitClicked.
     */
    private static final int COMMENT_MIN_LENGTH = 4;
    private static final int NICKNAME_MIN_LENGTH = 2;

    /**
     * Sent as the user id when preferences hold no user id, so a comment can be posted without
     * signing in.
     */
    private static final String GUEST_USER_ID = "-1";

    /**
     * Raw pixels, not dp, because setMargins takes pixel values.
     */
    private static final int CARD_MARGIN = 4;

    private CommentAdapter mCommentAdapter;
    private Post mCurrentPost;

    private ProgressBar mProgressFooter;
    private TextView mTxtListEmpty;
    private TextView mTxtCommentCount;

    private TextView mTxtSubmit;
    private ProgressBar mProgressComment;
    private LinearLayout mViewComment;
    private EditText mEdtComment;
    private EditText mEdtNickname;

    private CheckBox mCheckBoxReply;

    /**
     * The post being shown. Like, dislike and comment counts are changed in place on this object
     * as the user acts.
     */
    private Post mPost;

    /**
     * Kept from the last submit so addNewComment can rebuild the comment locally once the server
     * returns its id.
     */
    private PostCommentRequest.Params mParams;

    private LinearLayout layoutLike;
    private LinearLayout layoutDislike;
    private TextView txtLikeCount;
    private TextView txtDislikeCount;
    private CheckedTextView lineDislike;
    private CheckedTextView lineLike;
    private CheckedTextView txtFavorite;

    /**
     * Wraps the post into an intent extra so the new screen can rebuild it without a second
     * lookup.
     */
    public static void startThisActivity(Activity activity, Post post) {
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        intent.putExtra(EXTRAS_POST, post);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        // The toolbar must be set as the action bar before anything asks getSupportActionBar, or
        // that call would return null.
        initToolBar();
        initViews();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow closes this screen. The event still goes to super, which keeps default menu
        // handling for other items.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Must be read first: the header, the adapter and loadComments all read mPost, so they
        // would fail on a null post.
        mPost = getIntent().getParcelableExtra(EXTRAS_POST);
        initListView();
        loadComments();
    }

    private void initListView() {
        // The footer holds both the loading spinner and the empty-list text. The spinner starts
        // hidden until loadComments shows it.
        View footerView = getLayoutInflater().inflate(R.layout.footer, null);
        mProgressFooter = (ProgressBar) footerView.findViewById(R.id.progressBarFooter);
        mProgressFooter.setVisibility(View.GONE);

        mTxtListEmpty = (TextView) footerView.findViewById(R.id.txtEmptyList);

        mCommentAdapter = new CommentAdapter(this, mPost.getId(), this);

        ListView listView = (ListView) findViewById(R.id.listView);
        // Header is added before setAdapter, the order older ListView versions need for header
        // views.
        listView.addHeaderView(getHeader());
        listView.setAdapter(mCommentAdapter);
        listView.addFooterView(footerView);
    }

    @Override
    public void onResponse(final CommentHolder holder) {
        updateCommentListUI(holder);
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressFooter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The request callback may come on a worker thread, so all view changes are posted to the UI
     * thread. setData replaces the rows with the flattened list. The empty text is only shown here
     * and never hidden, so later posts hide it in onCommentPostedUI.
     */
    private void updateCommentListUI(final CommentHolder holder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressFooter.setVisibility(View.GONE);
                mCommentAdapter.setData(getItemTypeList(holder));
                if (holder.getCommentList().size() == 0) {
                    mTxtListEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Flattens comments and replies into one row list, each comment followed by its own replies.
     * Example: A with replies r1 and r2, then B with none, gives [A, r1, r2, B].
     */
    private List<CommentAdapter.ItemType> getItemTypeList(CommentHolder holder) {
        List<CommentAdapter.ItemType> itemTypeList = new ArrayList<CommentAdapter.ItemType>();
        for (Comment comment : holder.getCommentList()) {
            itemTypeList.add(comment);
            if (comment.getReplies().size() > 0) {
                for (Reply reply : comment.getReplies()) {
                    itemTypeList.add(reply);
                }
            }
        }
        return itemTypeList;
    }

    /**
     * Builds the whole post card once. The init steps fill fields such as mTxtCommentCount,
     * mCheckBoxReply and mViewComment that later handlers use.
     */
    private View getHeader() {
        View view = getLayoutInflater().inflate(R.layout.view_post_details_header, null);

        // Before Lollipop the card gets explicit margins. The new params replace any that the
        // layout set on the card.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(CARD_MARGIN, CARD_MARGIN, CARD_MARGIN, CARD_MARGIN);
            view.findViewById(R.id.cardViewPost).setLayoutParams(params);
        }

        initSimpleViews(view);
        initActions(view);
        initFavorite(view);
        initCategories(view);
        initCommentView(view);
        return view;
    }

    private void initSimpleViews(View view) {
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        // Timestamp and comment count are stored as strings; a non-numeric value makes parseLong
        // or parseInt throw and stops the screen from being built.
        String date = ConfessterDateUtils.getRelevantDate(Long.parseLong(mPost.getCtimestamp()));
        txtDate.setText(date);

        mTxtCommentCount = (TextView) view.findViewById(R.id.txtCommentCount);
        int commentCount = Integer.parseInt(mPost.getNumComments());
        mTxtCommentCount.setText(String.valueOf(commentCount));

        TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
        txtContent.setText(mPost.getConfession());

        mCheckBoxReply = (CheckBox) view.findViewById(R.id.checkBoxReply);
        mCheckBoxReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any reply box opened inside a comment row is closed first, so only one input
                // area is open at a time.
                mCommentAdapter.hideCommentView();

                boolean isChecked = mCheckBoxReply.isChecked();
                if (isChecked) {
                    // Checking slides the comment form open. Unchecking hides it at once with no
                    // animation.
                    expand();
                } else {
                    mViewComment.setVisibility(View.GONE);
                }
            }
        });

        ImageView imgShare = (ImageView) view.findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(mPost);
            }
        });
    }

    private void initActions(View view) {
        layoutLike = (LinearLayout) view.findViewById(R.id.layoutLike);
        txtLikeCount = (TextView) view.findViewById(R.id.txtLikeCount);
        lineLike = (CheckedTextView) view.findViewById(R.id.lineLike);

        layoutDislike = (LinearLayout) view.findViewById(R.id.layoutDislike);
        txtDislikeCount = (TextView) view.findViewById(R.id.txtDislikeCount);
        lineDislike = (CheckedTextView) view.findViewById(R.id.lineDislike);

        // Counts are shown as the raw strings from the post.
        txtLikeCount.setText(mPost.getApproves());
        txtDislikeCount.setText(mPost.getJudges());

        // A saved action marks the chosen side checked and disables it, so a side already chosen
        // can't be pressed again. With no saved action both sides keep their layout defaults.
        Action action = getActionByPostId(mPost.getId());
        if (action != null) {
            boolean isLiked = action.isLiked();
            boolean isDisliked = action.isDisliked();
            lineLike.setChecked(isLiked);
            layoutLike.setEnabled(isLiked ? false : true);

            lineDislike.setChecked(isDisliked);
            layoutDislike.setEnabled(isDisliked ? false : true);
        }

        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked();
            }
        });

        layoutDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClicked();
            }
        });
    }

    /**
     * Like can only be pressed when not already liked, since like() disables it. The saved action
     * is read before like() overwrites it, so a prior dislike can be undone first. Example:
     * approves "5", judges "3", disliked; after the click approves is "6" and judges "2".
     */
    private void onLikeClicked() {
        // The server request is sent before the local state changes; the local update below
        // doesn't wait for its result.
        PostActionManager.doLikeRequest(this, mPost);

        Action action = getActionByPostId(mPost.getId());
        if (action != null) {
            boolean isLiked = action.isLiked();
            boolean isDisliked = action.isDisliked();
            if (!isLiked && isDisliked) {
                unDislike(mPost);
                like(mPost);
            } else {
                like(mPost);
            }
        } else {
            like(mPost);
        }
    }

    /**
     * Mirror of onLikeClicked: a prior like is taken back before the dislike is counted. Example:
     * approves "6", judges "2", liked; after the click approves is "5" and judges "3".
     */
    private void onDislikeClicked() {
        PostActionManager.doDislikeRequest(this, mPost);

        Action action = getActionByPostId(mPost.getId());
        if (action != null) {
            boolean isLiked = action.isLiked();
            boolean isDisliked = action.isDisliked();
            if (!isDisliked && isLiked) {
                unLike(mPost);
                dislike(mPost);
            } else {
                dislike(mPost);
            }
        } else {
            dislike(mPost);
        }
    }

    /**
     * Deletes any stored action for this post before inserting the new one, so this path leaves at
     * most one stored action per post. Only the liked flag is set on the new action.
     */
    private void like(Post post) {
        Action action = new Action();
        action.setActionId(post.getId());
        action.setLiked(true);

        DatabaseConnection connection = DatabaseConnection.instance();
        SQLiteDatabase database = connection.open();

        PostActionDAO dao = new PostActionDAO(database, this);
        dao.removeByPostId(post.getId());
        dao.insert(action);

        connection.close();

        // Count stored as a string: "5" becomes 6 and is saved as "6". A non-numeric count throws
        // NumberFormatException.
        int likeCount = Integer.parseInt(post.getApproves()) + 1;
        post.setApproves(String.valueOf(likeCount));
        txtLikeCount.setText(post.getApproves());
        lineLike.setChecked(true);
        layoutLike.setEnabled(false);
    }

    /**
     * Changes only the count and the controls; the stored action is replaced by the following
     * dislike() call.
     */
    private void unLike(Post post) {
        int likeCount = Integer.parseInt(post.getApproves()) - 1;
        post.setApproves(String.valueOf(likeCount));
        txtLikeCount.setText(post.getApproves());
        lineLike.setChecked(false);
        layoutLike.setEnabled(true);
    }

    /**
     * Same replace-then-insert step as like(), with only the disliked flag set.
     */
    private void dislike(Post post) {
        Action action = new Action();
        action.setActionId(post.getId());
        action.setDisliked(true);

        DatabaseConnection connection = DatabaseConnection.instance();
        SQLiteDatabase database = connection.open();

        PostActionDAO dao = new PostActionDAO(database, this);
        dao.removeByPostId(post.getId());
        dao.insert(action);

        connection.close();

        int dislikeCount = Integer.parseInt(post.getJudges()) + 1;
        post.setJudges(String.valueOf(dislikeCount));
        txtDislikeCount.setText(post.getJudges());
        lineDislike.setChecked(true);
        layoutDislike.setEnabled(false);
    }

    /**
     * Undoes a shown dislike without touching storage; like() right after it replaces the stored
     * action.
     */
    private void unDislike(Post post) {
        int dislikeCount = Integer.parseInt(post.getJudges()) - 1;
        post.setJudges(String.valueOf(dislikeCount));
        txtDislikeCount.setText(post.getJudges());
        lineDislike.setChecked(false);
        layoutDislike.setEnabled(true);
    }

    @Nullable
    private Action getActionByPostId(long postId) {
        DatabaseConnection connection = DatabaseConnection.instance();
        SQLiteDatabase database = connection.open();

        PostActionDAO dao = new PostActionDAO(database, this);
        List<Action> actionList = new ArrayList<>();
        actionList.addAll(dao.load());
        connection.close();

        for (Action action : actionList) {
            if (action.getActionId() == postId) {
                return action;
            }
        }

        return null;
    }

    private void initFavorite(View view) {
        txtFavorite = (CheckedTextView) view.findViewById(R.id.txtFavorite);
        // Starts unchecked and becomes checked only if the post id is found among stored
        // favorites.
        txtFavorite.setChecked(false);

        if (isFavorite(mPost.getId())) {
            txtFavorite.setChecked(true);
        }

        txtFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClicked();
            }
        });
    }

    /**
     * Full load and linear scan like getActionByPostId; true on the first matching id.
     */
    private boolean isFavorite(long postId) {
        DatabaseConnection connection = DatabaseConnection.instance();
        SQLiteDatabase database = connection.open();
        FavoriteDAO dao = new FavoriteDAO(database, this);

        List<Long> favoriteList = new ArrayList<>();
        favoriteList.addAll(dao.load());

        connection.close();

        for (long id : favoriteList) {
            if (id == postId) {
                return true;
            }
        }

        return false;
    }

    /**
     * The checked state is read before it is toggled, so unchecked means add and checked means
     * remove. Local storage changes first, then the same request is sent in either case. Users
     * without both a token and a user id get a sign-in dialog and nothing changes.
     */
    private void onFavoriteClicked() {
        if (isLoggedIn()) {
            boolean isChecked = txtFavorite.isChecked();
            if (!isChecked) {
                addFavorite();
            } else {
                removeFavorite();
            }
            doFavoriteRequest();
        } else {
            DialogManager.showRequireLogin(this, getString(R.string.sign_in_to_perform_action));
        }
    }

    private void doFavoriteRequest() {
        FavoriteRequest request = new FavoriteRequest(this);
        request.run(mPost.getId());
    }

    private void addFavorite() {
        DatabaseConnection connection = DatabaseConnection.instance();
        SQLiteDatabase database = connection.open();
        FavoriteDAO dao = new FavoriteDAO(database, this);
        dao.insert(mPost.getId());
        connection.close();
        txtFavorite.setChecked(true);
    }

    private void removeFavorite() {
        DatabaseConnection connection = DatabaseConnection.instance();
        SQLiteDatabase database = connection.open();
        FavoriteDAO dao = new FavoriteDAO(database, this);
        dao.removeByPostId(mPost.getId());
        connection.close();
        txtFavorite.setChecked(false);
    }

    /**
     * Only null is tested, so any non-null token and user id count as signed in.
     */
    private boolean isLoggedIn() {
        ConfessterPreferences preferences = new ConfessterPreferences(this);
        String accessToken = preferences.getAccessToken();
        String userId = preferences.getUserId();
        return accessToken != null && userId != null;
    }

    /**
     * The three category values are paired by index with the three text views.
     */
    private void initCategories(View view) {
        TextView txtCategory1 = (TextView) view.findViewById(R.id.txtCategory1);
        TextView txtCategory2 = (TextView) view.findViewById(R.id.txtCategory2);
        TextView txtCategory3 = (TextView) view.findViewById(R.id.txtCategory3);

        List<TextView> viewList = new ArrayList<>();
        viewList.add(txtCategory1);
        viewList.add(txtCategory2);
        viewList.add(txtCategory3);

        final List<String> catList = new ArrayList<>();
        catList.add(mPost.getCat1());
        catList.add(mPost.getCat2());
        catList.add(mPost.getCat3());

        for (int i = 0; i < catList.size(); i++) {
            // Each loop pass holds its own final copy of the name, so every click listener opens
            // its own category.
            final String category = catList.get(i);
            // Null, empty and "-" values are skipped, and their views keep whatever visibility the
            // layout gave them.
            if (category != null && !TextUtils.isEmpty(category) && !category.equals("-")) {
                viewList.get(i).setText(category);
                viewList.get(i).setVisibility(View.VISIBLE);
                viewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCategoryClicked(category);
                    }
                });
            }
        }
    }

    private void onCategoryClicked(String categoryName) {
        // The shown category text is mapped through ConfessionsRequest before the category screen
        // opens.
        String category = ConfessionsRequest.getCategoryName(categoryName);
        CategoryActivity.startThisActivity(this, category);
    }


    private void initCommentView(View view) {
        mViewComment = (LinearLayout) view.findViewById(R.id.viewComment);

        mEdtNickname = (EditText) view.findViewById(R.id.edtNickname);
        mEdtComment = (EditText) view.findViewById(R.id.edtComment);
        mProgressComment = (ProgressBar) view.findViewById(R.id.progressBarComment);
        mTxtSubmit = (TextView) view.findViewById(R.id.txtSubmit);
        mTxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed before checking, so spaces alone never meet the minimum
                // lengths.
                KeyboardUtils.hideKeyboard(mEdtComment);
                String nickname = mEdtNickname.getText().toString().trim();
                String comment = mEdtComment.getText().toString().trim();
                onSubmitClicked(nickname, comment);
            }
        });
    }

    /**
     * Nickname is checked before the comment, so only one error shows at a time. Example: nickname
     * "Al" (2) passes, and comment "ok" (2) fails the minimum of 4.
     */
    private void onSubmitClicked(String nickname, String comment) {
        if (nickname.length() < NICKNAME_MIN_LENGTH) {
            DialogManager.showError(this, getString(R.string.nickname_short));
        } else if (comment.length() < COMMENT_MIN_LENGTH) {
            DialogManager.showError(this, getString(R.string.comment_short));
        } else {
            postComment(nickname, comment);
        }
    }

    private void postComment(String nickname, String comment) {
        // Spinner shows and submit stops taking clicks until onCommentPostedUI runs, which blocks
        // double posting.
        mProgressComment.setVisibility(View.VISIBLE);
        mTxtSubmit.setClickable(false);

        String userId;
        ConfessterPreferences preferences = new ConfessterPreferences(this);
        // Falls back to the guest id when no user id is saved.
        if (preferences.getUserId() == null) {
            userId = GUEST_USER_ID;
        } else {
            userId = preferences.getUserId();
        }
        String postId = String.valueOf(mPost.getId());
        PostCommentRequest request = new PostCommentRequest(this);
        // Stored in a field, not a local, because the success callback needs the nickname and text
        // again.
        mParams = new PostCommentRequest.Params();
        mParams.setPostId(postId);
        mParams.setUserId(userId);
        mParams.setNickname(nickname);
        mParams.setComment(comment);
        request.run(mParams, this);
    }

    @Override
    public void onCommentPosted(final String commentId, final String isAuthor) {
        onCommentPostedUI(commentId, isAuthor);
    }

    /**
     * Re-enables submit in every case, including failure.
     */
    private void onCommentPostedUI(final String commentId, final String isAuthor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressComment.setVisibility(View.GONE);
                mTxtSubmit.setClickable(true);
                // A failed post gives a null id and keeps the typed comment for another try.
                if (commentId == null) {
                    return;
                }
                addNewComment(commentId, isAuthor);
                // Only the comment text is cleared; the nickname stays filled for the next
                // comment.
                mEdtComment.setText(null);
                mTxtListEmpty.setVisibility(View.GONE);

                // Collapses the form and unchecks the reply box once the comment is shown.
                hideCommentView();
            }
        });
    }

    /**
     * Builds the new comment from the sent params and the ids from the server, without reloading
     * the list.
     */
    private void addNewComment(String commentId, String isAuthor) {
        Comment comment = new Comment();
        comment.setNick(mParams.getNickname());
        comment.setComment(mParams.getComment());
        // A non-numeric id or isAuthor throws NumberFormatException.
        comment.setId(Long.parseLong(commentId));
        comment.setIsAuthor(Integer.parseInt(isAuthor));
        // The new comment goes into the adapter, then the header count goes up by one.
        mCommentAdapter.add(comment);
        updateCommentCount();
    }


    /**
     * Adds one to the stored count and shows it. Example: "7" becomes "8". A non-numeric count
     * throws NumberFormatException.
     */
    public void updateCommentCount() {
        int commentCount = Integer.parseInt(mPost.getNumComments()) + 1;
        mPost.setNumComments(String.valueOf(commentCount));
        mTxtCommentCount.setText(mPost.getNumComments());
    }

    /**
     * Shows the footer spinner; onResponse or onFailure hides it again.
     */
    private void loadComments() {
        mProgressFooter.setVisibility(View.VISIBLE);
        CommentsRequest request = new CommentsRequest(this);
        request.run(mPost.getId(), this);
    }

    @Override
    public void onCommentOpened() {
        hideCommentView();
    }

    /**
     * Resets all three parts together: the form, the checkbox that opens it, and any reply box in
     * the adapter.
     */
    private void hideCommentView() {
        mViewComment.setVisibility(View.GONE);
        mCheckBoxReply.setChecked(false);
        mCommentAdapter.hideCommentView();
    }

    /**
     * The form is made visible and measured with UNSPECIFIED specs to get its full natural height.
     * Its height then grows from 0 to that value over 250 ms and stays fixed at that height
     * afterwards.
     */
    private void expand() {
        mViewComment.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mViewComment.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, mViewComment.getMeasuredHeight());
        mAnimator.setDuration(250);
        mAnimator.start();
    }

    /**
     * Each frame writes the animated value into the form's layout height and sets the params again
     * so the view is laid out anew.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mViewComment.getLayoutParams();
                layoutParams.height = value;
                mViewComment.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Shares the first 70 characters plus "..." for text of 70 or more characters, or the whole
     * text otherwise, followed by the share_post string. Example: 100 characters give characters 0
     * to 69 plus "..."; 40 characters are sent whole. Text of exactly 70 characters still gets
     * "...".
     */
    private void share(Post post) {
        String confessionPart;
        String confessionFull = post.getConfession();

        int size = confessionFull.length();
        if (size >= 70) {
            confessionPart = confessionFull.substring(0, 70) +"...";
        } else {
            confessionPart = confessionFull.substring(0, size);
        }

        String sharingMessage = getString(R.string.share_post);
        String message = confessionPart + sharingMessage;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        // A chooser lets the user pick the sending app each time instead of using a saved default.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_confesster)));
    }

    @Override
    public void onPositiveClicked(long commentId) {
        mCommentAdapter.addReportToDB(commentId);
    }

    @Override
    public void onNegativeClicked() {

    }

}
