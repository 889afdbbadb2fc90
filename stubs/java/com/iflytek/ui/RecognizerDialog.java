// Stand-in for iFlytek's speech recogniser dialog (com.iflytek.ui.RecognizerDialog), which
// com.lorrazo.voice.VoiceEngine drives. In place of the microphone its dialog takes the words as
// typed text; OK hands them back as the result.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class RecognizerDialog {
    public interface RecognizerDialogListener {
        void onResults(List<String> results, boolean isLast);
    }

    private final Context context;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, String params) {
        this.context = context;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText words = new EditText(context);
        words.setHint("请说话");
        words.setContentDescription("请说话");
        new AlertDialog.Builder(context).setTitle("语音输入").setView(words)
                .setPositiveButton("确定", (d, w) -> {
                    List<String> results = new ArrayList<String>();
                    results.add(words.getText().toString());
                    listener.onResults(results, true);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
