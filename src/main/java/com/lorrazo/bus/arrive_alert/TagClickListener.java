/*
 * Click handler held by a BellListAdapter. It reads the clicked view's tag as a String and, when
 * that is not null, passes it with the view and the adapter's owner to UserApp.handleTagClick.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class TagClickListener implements View.OnClickListener {
    final ArriveAlertMainActivity.BellListAdapter holder;

    TagClickListener(ArriveAlertMainActivity.BellListAdapter bellListAdapter) {
        holder = bellListAdapter;
    }

    public final void onClick(View view) {
        String tag = (String) view.getTag();
        if (tag != null) {
            UserApp.handleTagClick(holder.owner, view, tag);
        }
    }
}
