/*
 * Every setListener call stores the listener through LibHolder, then builds and shows a new
 * RecognizerDialog keyed with the app id from the string resources. Each batch the dialog reports
 * becomes a list of ResultItem whose labels are the recognised strings, handed to the stored
 * listener.
 */
package com.lorrazo.voice;

import com.iflytek.ui.RecognizerDialog;
import com.lorrazo.ba.util.LibHolder;
import com.lorrazo.bus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's speech input over iFlytek's recogniser: setting the listener starts recognition, and the
 * recognised words come back to it as result items.
 */
public class VoiceEngine extends LibHolder {
    @Override
    public void setListener(ResultCallback listener) {
        super.setListener(listener);
        RecognizerDialog dialog = new RecognizerDialog(context, "appid=" + context.getString(R.string.IFly_app_id));
        dialog.setListener(new RecognizerDialog.RecognizerDialogListener() {
            @Override
            public void onResults(List<String> results, boolean isLast) {
                List<ResultItem> items = new ArrayList<ResultItem>();
                for (String text : results) {
                    ResultItem item = new ResultItem();
                    item.label = text;
                    items.add(item);
                }
                // Called for every batch, not only the last one, since isLast is not checked.
                VoiceEngine.this.listener.onResult(items);
            }
        });
        dialog.show();
    }
}
