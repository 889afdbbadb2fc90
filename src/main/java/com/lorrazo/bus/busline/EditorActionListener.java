/*
 * Runs a line search from the keyboard's action key by hiding the soft keyboard, then passing the
 * current city code and typed text to the helper.
 */
package com.lorrazo.bus.busline;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;

final class EditorActionListener
  implements TextView.OnEditorActionListener
{
  final BusLineQueryActivity activity;

  EditorActionListener(BusLineQueryActivity queryActivity)
  {
    activity = queryActivity;
  }

  // 键盘搜索
  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
	((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
	activity.helper.searchLine(UserApp.getInstance().getCityCode(), activity.searchInput.getText().toString());
    // Returning false leaves the action unconsumed, so the text view still applies its default
    // handling.
    return false;
  }
}
