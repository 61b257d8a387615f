/*
 * Click listener for btn_hide that holds the password field's typeface, taken when the activity
 * set up its views, and hands it along with the clicked view to onTogglePasswordClick.
 */
package com.galvalio.mytvonline.activities.xc;

import android.graphics.Typeface;
import android.view.View;

public final class EditXCPlaylistPasswordToggleListener implements View.OnClickListener {
    public final EditXCPlaylistActivity activity;
    public final Typeface typeface;

    public EditXCPlaylistPasswordToggleListener(EditXCPlaylistActivity editXCPlaylistActivity, Typeface typeface) {
        this.activity = editXCPlaylistActivity;
        this.typeface = typeface;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onTogglePasswordClick(this.typeface, view);
    }
}
