/*
 * Callback pair for a posts load: a PostsHolder on success, or failure.
 */
package com.galritec.confesster.fragment;

import com.galritec.confesster.data.PostsHolder;

public interface OnLoadCompleteListener {
    void onResponse(PostsHolder dataHolder);
    void onFailure();
}
