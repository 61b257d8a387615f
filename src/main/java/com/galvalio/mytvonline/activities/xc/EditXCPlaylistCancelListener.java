/*
 * Click listener for the cancel button; it forwards to EditXCPlaylistActivity.onCancelClick, which
 * closes the form without saving.
 */
package com.galvalio.mytvonline.activities.xc;

import android.view.View;

public final class EditXCPlaylistCancelListener implements View.OnClickListener {
    public final EditXCPlaylistActivity activity;

    public EditXCPlaylistCancelListener(EditXCPlaylistActivity editXCPlaylistActivity) {
        this.activity = editXCPlaylistActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onCancelClick(view);
    }
}
