/*
 * Feeds a ListView with post cards and keeps per-post local state in step with the server. The
 * adapter holds three lists: the posts shown, the favorite post ids read from the database once at
 * construction, and the like/dislike actions reloaded from the database on each updateData.
 * getView inflates or recycles a row, and fillViews then runs the fill steps in a fixed order,
 * with later steps overriding earlier ones. The favorite, like and dislike click handlers write to
 * the local database through the DAOs, update the in-memory lists and then send a request. initTag
 * decides screen-specific behaviour, so it should be set before rows are drawn.
 */
package com.galritec.confesster.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritec.confesster.R;
import com.galritec.confesster.activity.CategoryActivity;
import com.galritec.confesster.activity.PostDetailsActivity;
import com.galritec.confesster.data.Action;
import com.galritec.confesster.data.Post;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.db.dao.PostActionDAO;
import com.galritec.confesster.fragment.FavoriteFragment;
import com.galritec.confesster.fragment.MyConfessionsFragment;
import com.galritec.confesster.http.ConfessionsRequest;
import com.galritec.confesster.http.FavoriteRequest;
import com.galritec.confesster.http.ReadRequest;
import com.galritec.confesster.manager.DialogManager;
import com.galritec.confesster.manager.PostActionManager;
import com.galritec.confesster.preferences.ConfessterPreferences;
import com.galritec.confesster.utils.ConfessterDateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of ListView which displays posts.
 * Clicking an item opens {@link PostDetailsActivity}.
 */
public class PostAdapter extends BaseAdapter {

    /**
     * Confession text longer than this many characters is cut and followed by POINTS_ENDING, and
     * the read-more label is shown. For example, a 600-character confession shows its first 512
     * characters plus "...".
     */
    private static final int MAX_LENGTH = 512;
    private static final String POINTS_ENDING = "...";
    /**
     * Margin applied on every side of the card, and only below Lollipop.
     */
    private static final int CARD_MARGIN = 4;
    private final List<Post> mPostList;
    private final LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Tag of the screen that hosts the list, compared against FavoriteFragment.TAG and
     * MyConfessionsFragment.TAG. When it is null or empty, neither special case applies.
     */
    private String mTag;
    private int lastPosition = -1;
    /**
     * Ids of posts marked as favorite. The list is loaded in the constructor, kept current by
     * addFavorite and removeFavorite, and searched linearly by isFavorite.
     */
    private List<Long> mFavoriteList;
    /**
     * Like/dislike actions keyed by post id, with one entry per post kept by like and dislike. The
     * list is reloaded from the database on updateData but not on addData.
     */
    private List<Action> mActionList;

    public PostAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mPostList = new ArrayList<>();

        // mActivity must already be set here, because the DAO used by getFavoriteList receives it.
        mFavoriteList = getFavoriteList();
        mActionList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mPostList.size();
    }

    @Override
    public Post getItem(int position) {
        return mPostList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Replaces all posts and re-reads the cached actions from the database, so votes stored since
     * the last load are reflected in the rows.
     */
    public void updateData(List<Post> list) {
        mPostList.clear();
        mPostList.addAll(list);

        mActionList.clear();
        mActionList.addAll(getActionList());

        notifyDataSetChanged();
    }

    /**
     * Appends posts without reloading actions or favorites.
     */
    public void addData(List<Post> list) {
        mPostList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_post, parent, false);

            holder = new ViewHolder();

            holder.cardViewPost = (CardView) convertView.findViewById(R.id.cardViewPost);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.checkBoxFavorite = (CheckedTextView) convertView.findViewById(R.id.txtFavorite);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtReadMore = (TextView) convertView.findViewById(R.id.txtReadMore);
            holder.txtCommentCount = (TextView) convertView.findViewById(R.id.txtCommentCount);
            holder.imgShare = (ImageView) convertView.findViewById(R.id.imgShare);
            holder.txtCategory1 = (TextView) convertView.findViewById(R.id.txtCategory1);
            holder.txtCategory2 = (TextView) convertView.findViewById(R.id.txtCategory2);
            holder.txtCategory3 = (TextView) convertView.findViewById(R.id.txtCategory3);
            holder.layoutLike = (LinearLayout) convertView.findViewById(R.id.layoutLike);
            holder.layoutDislike = (LinearLayout) convertView.findViewById(R.id.layoutDislike);
            holder.txtLikeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
            holder.txtDislikeCount = (TextView) convertView.findViewById(R.id.txtDislikeCount);
            holder.lineLike = (CheckedTextView) convertView.findViewById(R.id.lineLike);
            holder.lineDislike = (CheckedTextView) convertView.findViewById(R.id.lineDislike);
            holder.txtNotApproved = (TextView) convertView.findViewById(R.id.txtNotApproved);
            holder.txtUnread = (TextView) convertView.findViewById(R.id.txtUnread);

            // The holder is stored as the view's tag, so a recycled row reuses its looked-up views
            // instead of calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled rows. Each fill step therefore resets every view it may
        // change before setting it.
        fillViews(holder, position);

        return convertView;
    }

    private void fillViews(final ViewHolder holder, final int position) {
        // Before Lollipop the card margins are set manually.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(CARD_MARGIN, CARD_MARGIN, CARD_MARGIN, CARD_MARGIN);

            holder.cardViewPost.setLayoutParams(layoutParams);
        }

        final Post post = getItem(position);

        fillSimpleViews(holder, post, position);

        fillActions(holder, post);

        fillContent(holder, post);

        fillFavorite(holder, post);

        fillCategories(holder, post);

        // Must stay after fillSimpleViews and fillFavorite, because it can hide the date they
        // showed and force the favorite check on.
        fillViewsByTag(holder, post);
    }

    private void fillSimpleViews(final ViewHolder holder, final Post post, final int position) {
        // The timestamp and comment-count strings are parsed as numbers, so non-numeric values
        // throw NumberFormatException.
        String relativeDate = ConfessterDateUtils.getRelevantDate(Long.parseLong(post.getCtimestamp()));
        holder.txtDate.setText(relativeDate);
        // Shown again here because fillViewsByTag may have hidden the date on a recycled row.
        holder.txtDate.setVisibility(View.VISIBLE);

        int commentCount = Integer.parseInt(post.getNumComments());
        holder.txtCommentCount.setText(String.valueOf(commentCount));

        // Marks the post as read through read(position) before opening the details screen.
        holder.cardViewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                read(position);
                PostDetailsActivity.startThisActivity(mActivity, post);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(post);
            }
        });
    }

    private void fillContent(ViewHolder holder, Post post) {
        // Reset to hidden first, so a recycled row from a long post does not keep the label.
        holder.txtReadMore.setVisibility(View.GONE);

        String content = post.getConfession();

        if (content != null) {
            if (content.length() > MAX_LENGTH) {
                content = content.substring(0, MAX_LENGTH) + POINTS_ENDING;
                holder.txtReadMore.setVisibility(View.VISIBLE);
            }

            holder.txtContent.setText(content);
        } else {
            // A null confession clears any text left from a recycled row.
            holder.txtContent.setText(null);
        }
    }

    private void fillFavorite(final ViewHolder holder, final Post post) {
        holder.checkBoxFavorite.setChecked(false);

        // On the favorites screen every row is checked without a lookup. Elsewhere, membership of
        // the post id in mFavoriteList decides.
        if (!TextUtils.isEmpty(mTag) && mTag.equals(FavoriteFragment.TAG)) {
            holder.checkBoxFavorite.setChecked(true);
        } else if (isFavorite(post.getId())) {
            holder.checkBoxFavorite.setChecked(true);
        }

        // The listener reads the checked state at click time, so the direction of the toggle
        // follows what the row currently shows.
        holder.checkBoxFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFavoriteClicked(holder, post);
            }
        });
    }

    private void fillCategories(final ViewHolder holder, final Post post) {
        final TextView txtCategory1 = holder.txtCategory1;
        // All three slots are hidden first, then only the usable categories are shown again.
        txtCategory1.setVisibility(View.GONE);

        final TextView txtCategory2 = holder.txtCategory2;
        txtCategory2.setVisibility(View.GONE);

        final TextView txtCategory3 = holder.txtCategory3;
        txtCategory3.setVisibility(View.GONE);

        List<TextView> viewList = new ArrayList<>();
        viewList.add(txtCategory1);
        viewList.add(txtCategory2);
        viewList.add(txtCategory3);

        List<String> catList = new ArrayList<>();
        catList.add(post.getCat1());
        catList.add(post.getCat2());
        catList.add(post.getCat3());

        View.OnClickListener categoryListener;

        // Index i pairs each category with its slot, and empty or "-" values are skipped. For
        // example, categories "Love", "-" and " Work " show "Love" in slot 1 and "Work" in slot 3,
        // while slot 2 stays hidden.
        for (int i = 0; i < catList.size(); i++) {
            final String category = catList.get(i).trim();

            if (!TextUtils.isEmpty(category) && !category.equals("-")) {
                viewList.get(i).setText(category);
                viewList.get(i).setVisibility(View.VISIBLE);

                // A fresh listener is built for each category so that it captures its own final
                // category string.
                categoryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCategoryClicked(category);
                    }
                };

                viewList.get(i).setOnClickListener(categoryListener);
            }
        }
    }

    /**
     * Both labels are hidden first for recycled rows. On the own-confessions screen an unpublished
     * post shows the not-approved label, and a published unread post shows the unread label.
     * Either label replaces the date.
     */
    private void fillViewsByTag(ViewHolder holder, Post post) {
        holder.txtNotApproved.setVisibility(View.GONE);
        holder.txtUnread.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mTag)) {
            if (mTag.equals(FavoriteFragment.TAG)) {
                holder.checkBoxFavorite.setChecked(true);
            }

            if (mTag.equals(MyConfessionsFragment.TAG)) {
                if (!post.isPublished()) {
                    holder.txtNotApproved.setVisibility(View.VISIBLE);
                    holder.txtDate.setVisibility(View.GONE);
                } else if (!post.isRead()) {
                    holder.txtUnread.setVisibility(View.VISIBLE);
                    holder.txtDate.setVisibility(View.GONE);
                }
            }
        }
    }

    private void fillActions(final ViewHolder holder, final Post post) {
        // Clears any old action state first, then fills the counts, then overlays the stored
        // action for this post if one exists.
        PostActionManager.clearActions(holder);
        PostActionManager.fillActionsCount(holder, post);

        Action action = getActionByPostId(post.getId());

        if (action != null) {
            PostActionManager.fillActionFromDB(holder, action);
        }

        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is looked up at click time rather than captured at bind time, because
                // like and dislike replace the cached entry after each click.
                Action action = getActionByPostId(post.getId());

                PostActionManager.onLikeClicked(mActivity, holder, post, action);
                // The manager sees the previous action first; like then records the new liked
                // action in the list and in the database.
                like(post);
            }
        });

        holder.layoutDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = getActionByPostId(post.getId());

                PostActionManager.onDislikeClicked(mActivity, holder, post, action);
                dislike(post);
            }
        });
    }

    private void onCategoryClicked(String categoryName) {
        // The displayed name is converted with ConfessionsRequest.getCategoryName before it is
        // passed on.
        String category = ConfessionsRequest.getCategoryName(categoryName);

        // When already inside a CategoryActivity, it is finished, so the new category replaces the
        // current screen instead of stacking on it.
        if (mActivity instanceof CategoryActivity) {
            mActivity.finish();
        }

        CategoryActivity.startThisActivity(mActivity, category);
    }

    private boolean isLoggedIn() {
        ConfessterPreferences preferences = new ConfessterPreferences(mActivity);

        String accessToken = preferences.getAccessToken();
        String userId = preferences.getUserId();

        // The user counts as logged in only when both the access token and the user id are stored.
        return accessToken != null && userId != null;
    }

    private void onFavoriteClicked(ViewHolder holder, Post post) {
        if (isLoggedIn()) {
            // Uses the state before the click: unchecked means add and checked means remove. In
            // either case the same request carrying only the post id is sent afterwards.
            boolean isChecked = holder.checkBoxFavorite.isChecked();

            if (!isChecked) {
                addFavorite(holder, post);
            } else {
                removeFavorite(holder, post);
            }

            doFavoriteRequest(post);
        } else {
            // When not logged in, nothing changes locally and only the sign-in dialog is shown.
            DialogManager.showRequireLogin(mActivity, mActivity.getString(R.string.sign_in_to_perform_action));
        }
    }

    private void doFavoriteRequest(Post post) {
        FavoriteRequest favoriteRequest = new FavoriteRequest(mActivity);
        favoriteRequest.run(post.getId());
    }

    private void addFavorite(ViewHolder holder, Post post) {
        DatabaseConnection dataSource = DatabaseConnection.instance();
        // Each database helper in this class opens the connection, does its work and closes it
        // again within the same call.
        SQLiteDatabase db = dataSource.open();

        FavoriteDAO favoriteDAO = new FavoriteDAO(db, mActivity);
        favoriteDAO.insert(post.getId());

        if (mFavoriteList != null) {
            mFavoriteList.add(post.getId());
        }

        dataSource.close();

        holder.checkBoxFavorite.setChecked(true);
    }

    private void removeFavorite(ViewHolder holder, Post post) {
        DatabaseConnection dataSource = DatabaseConnection.instance();
        SQLiteDatabase db = dataSource.open();

        FavoriteDAO favoriteDAO = new FavoriteDAO(db, mActivity);
        favoriteDAO.removeByPostId(post.getId());

        if (mFavoriteList != null && mFavoriteList.size() > 0) {
            // getId returns a Long, so this calls remove(Object) and removes the matching value
            // rather than an index.
            mFavoriteList.remove(post.getId());
        }

        dataSource.close();

        holder.checkBoxFavorite.setChecked(false);

        // Remove the post from the list when the "Favorite" fragment is shown.
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        // If a fragment with the favorites tag exists in this activity, the unfavorited post is
        // also dropped from the shown list.
        Fragment fragment = fragmentManager.findFragmentByTag(FavoriteFragment.TAG);

        if (fragment != null) {
            updateFavoriteList(post);
        }
    }

    private void updateFavoriteList(Post post) {
        Post item;

        for (int i = 0; i < mPostList.size(); i++) {
            item = mPostList.get(i);

            if (item.getId().equals(post.getId())) {
                mPostList.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The DAO result is copied into a new ArrayList that the adapter owns and later changes.
     */
    private List<Long> getFavoriteList() {
        DatabaseConnection dataSource = DatabaseConnection.instance();
        SQLiteDatabase db = dataSource.open();

        FavoriteDAO favoriteDAO = new FavoriteDAO(db, mActivity);

        List<Long> favoriteList = new ArrayList<>();
        favoriteList.addAll(favoriteDAO.load());

        dataSource.close();

        return favoriteList;
    }

    private boolean isFavorite(long id) {
        boolean isFavorite = false;

        for (long favoriteId : mFavoriteList) {
            if (favoriteId == id) {
                isFavorite = true;
                break;
            }
        }

        return isFavorite;
    }

    @Nullable
    private Action getActionByPostId(long id) {
        Action result = null;

        for (Action action : mActionList) {
            // Action ids hold post ids, as set by like and dislike.
            if (action.getActionId() == id) {
                result = action;
                break;
            }
        }

        return result;
    }

    private List<Action> getActionList() {
        DatabaseConnection dataSource = DatabaseConnection.instance();
        SQLiteDatabase db = dataSource.open();

        PostActionDAO actionDAO = new PostActionDAO(db, mActivity);

        List<Action> actionList = new ArrayList<>();
        actionList.addAll(actionDAO.load());

        dataSource.close();

        return actionList;
    }


    private void like(Post post) {
        // Drops every cached action for the post, adds one liked action, then replaces the post's
        // database rows with it. This keeps at most one action per post, both in memory and in
        // storage.
        if (mActionList != null) {
            Action item;

            for (int i = 0; i < mActionList.size(); i++) {
                item = mActionList.get(i);

                if (item.getActionId() == post.getId().longValue()) {
                    // Decrementing after the removal makes the loop re-check the element that has
                    // shifted into index i.
                    mActionList.remove(i--);
                }
            }

            Action action = new Action();
            action.setActionId(post.getId());
            action.setLiked(true);

            mActionList.add(action);

            DatabaseConnection dataSource = DatabaseConnection.instance();
            SQLiteDatabase db = dataSource.open();

            PostActionDAO actionDAO = new PostActionDAO(db, mActivity);
            actionDAO.removeByPostId(post.getId());
            actionDAO.insert(action);

            dataSource.close();
        }
    }

    /**
     * Same steps as like, except that the new action is marked disliked.
     */
    private void dislike(Post post) {
        if (mActionList != null) {
            Action item;

            for (int i = 0; i < mActionList.size(); i++) {
                item = mActionList.get(i);

                if (item.getActionId() == post.getId().longValue()) {
                    mActionList.remove(i--);
                }
            }

            Action action = new Action();
            action.setActionId(post.getId());
            action.setDisliked(true);

            mActionList.add(action);

            DatabaseConnection dataSource = DatabaseConnection.instance();
            SQLiteDatabase db = dataSource.open();

            PostActionDAO actionDAO = new PostActionDAO(db, mActivity);
            actionDAO.removeByPostId(post.getId());
            actionDAO.insert(action);

            dataSource.close();
        }
    }

    private void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.post_anim);
        viewToAnimate.startAnimation(animation);
    }

    private void share(Post post) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String confession = post.getConfession();
        String confessionPart;
        String shareAppLink;
        String shareMessage;

        // Share preview length. A 100-character confession is cut to 70 characters plus "...". A
        // confession of exactly 70 characters also gets "..." because the test is >=, and a
        // 40-character one is sent whole.
        int previewLength = 70;
        int size = confession.length();

        if (size >= previewLength) {
            confessionPart = confession.substring(0, previewLength) + "...";
        } else {
            confessionPart = confession.substring(0, size);
        }

        shareAppLink = mActivity.getString(R.string.share_post);

        // The app link text is appended directly after the preview, with no separator.
        shareMessage = confessionPart + shareAppLink;
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.setType("text/plain");
        mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getString(R.string.share_confesster)));
    }

    /**
     * Sets the screen tag used by fillFavorite and fillViewsByTag. It should be called before the
     * list is first drawn.
     */
    public void initTag(String tag) {
        mTag = tag;
    }

    /**
     * Clears only the posts; the cached favorites and actions are kept.
     */
    public void clear() {
        mPostList.clear();
        notifyDataSetChanged();
    }

    public void read(int position) {
        Post post = mPostList.get(position);
        // Updates the local flag and redraws the list first, then sends the read request for the
        // post id.
        post.setUnread("0");
        notifyDataSetChanged();

        ReadRequest request = new ReadRequest(mActivity);
        request.run(post.getId());
    }

    /**
     * Public and static because PostActionManager receives it to fill and clear the action views.
     */
    public static final class ViewHolder {
        public CardView cardViewPost;
        public TextView txtDate;
        public CheckedTextView checkBoxFavorite;
        public TextView txtContent;
        public TextView txtReadMore;
        public TextView txtCommentCount;
        public ImageView imgShare;
        public TextView txtCategory1;
        public TextView txtCategory2;
        public TextView txtCategory3;
        public LinearLayout layoutLike;
        public LinearLayout layoutDislike;
        public TextView txtLikeCount;
        public TextView txtDislikeCount;
        public CheckedTextView lineLike;
        public CheckedTextView lineDislike;
        public TextView txtNotApproved;
        public TextView txtUnread;
    }
}
