/*
 * Click listener for the connect button; it forwards to EditXCPlaylistActivity.onConnectClick,
 * where the name is checked and the playlist saved.
 */
package com.galvalio.mytvonline.activities.xc;

import android.view.View;

public final class EditXCPlaylistConnectListener implements View.OnClickListener {
    public final EditXCPlaylistActivity activity;

    public EditXCPlaylistConnectListener(EditXCPlaylistActivity editXCPlaylistActivity) {
        this.activity = editXCPlaylistActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onConnectClick(view);
    }
}
