/*
 * Carries one confession between screens: Gson fills the fields, and writeToParcel and CREATOR
 * copy them in one fixed order so a Post can travel as an Intent extra. Counts stay strings, the
 * setters let a screen update approvals, judgements, comment count and the unread flag in place,
 * and isPublished and isRead turn the two flag strings into booleans.
 */
package com.galritec.confesster.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A confession, parsed by Gson from the "posts" list. Counts and flags come as strings.
 */
public class Post implements Parcelable {

    /**
     * Compared constant-first, so a null flag reads as unpublished instead of throwing.
     */
    private static final String PUBLISHED = "1";
    /**
     * An unread value of "0" means read; anything else, null included, counts as unread.
     */
    private static final String READ = "0";

    /**
     * Must be set before parcelling, because writeLong unboxes it.
     */
    private Long id;
    private String confession;
    private String approves;
    private String judges;
    /**
     * Creation time in seconds.
     */
    private String ctimestamp;
    private String numComments;
    private String cat1;
    private String cat2;
    private String cat3;
    private String published;
    private String unread;

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            // Fields are read back in exactly the order writeToParcel writes them; since most are
            // strings, a mismatch would swap values without any error.
            Post post = new Post();
            post.id = in.readLong();
            post.confession = in.readString();
            post.approves = in.readString();
            post.judges = in.readString();
            post.ctimestamp = in.readString();
            post.numComments = in.readString();
            post.cat1 = in.readString();
            post.cat2 = in.readString();
            post.cat3 = in.readString();
            post.published = in.readString();
            post.unread = in.readString();
            return post;
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel, field by field.
        dest.writeLong(id);
        dest.writeString(confession);
        dest.writeString(approves);
        dest.writeString(judges);
        dest.writeString(ctimestamp);
        dest.writeString(numComments);
        dest.writeString(cat1);
        dest.writeString(cat2);
        dest.writeString(cat3);
        dest.writeString(published);
        dest.writeString(unread);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return id;
    }

    public String getConfession() {
        return confession;
    }

    public String getApproves() {
        return approves;
    }

    public void setApproves(String approves) {
        this.approves = approves;
    }

    public String getJudges() {
        return judges;
    }

    public void setJudges(String judges) {
        this.judges = judges;
    }

    public String getCtimestamp() {
        return ctimestamp;
    }

    public String getNumComments() {
        return numComments;
    }

    public void setNumComments(String numComments) {
        this.numComments = numComments;
    }

    public String getCat1() {
        return cat1;
    }

    public String getCat2() {
        return cat2;
    }

    public String getCat3() {
        return cat3;
    }

    public boolean isPublished() {
        return PUBLISHED.equals(published);
    }

    public boolean isRead() {
        return READ.equals(unread);
    }

    /**
     * Takes the raw flag string: "0" makes isRead return true.
     */
    public void setUnread(String unread) {
        this.unread = unread;
    }
}
