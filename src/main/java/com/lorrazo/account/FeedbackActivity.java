/*
 * Checks the typed text, then sends it through a CvDataLoader with parameters built here. The
 * loader calls back into this activity. On success it shows the server's msg and closes; on error
 * it shows the message and stays open so the text can be sent again.
 */
package com.lorrazo.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.renleria.buswuxi.R;

/**
 * Feedback (act://feedback/): the typed text goes to the server (gateway type=40); an empty text is refused.
 */
public class FeedbackActivity extends Activity implements CtDataLoader.OnCtDataEvent {
    EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        input = (EditText) findViewById(R.id.etdata);
        findViewById(R.id.btnok).setOnClickListener(v -> submit());
    }

    void submit() {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            UserApp.showMessage(this, "请输入反馈内容");
            return;
        }
        CvDataLoader loader = new CvDataLoader();
        loader.init(this, 710001);
        // The content and user name are URL-encoded because they are free text; the city code is
        // inserted as it is.
        loader.extraParams = "dataType=json&type=40&city=" + UserApp.getInstance().getCityCode() + "&content="
                + UrlUtil.encode(text) + "&user=" + UrlUtil.encode(UserApp.getInstance().getUserName());
        loader.loadingMessage = "正在提交...";
        loader.setCtDataEvt(this);
        loader.loadData();
    }

    @Override
    public void onDataLoaded(CtDataLoader loader) {
        // A missing msg is shown as "null", because String.valueOf prints null that way.
        UserApp.showToast(this, String.valueOf(loader.dataMap.get("msg")));
        finish();
    }

    @Override
    public void onDataError(String msg) {
        UserApp.showMessage(this, msg);
    }

    @Override
    public void onDataCanceled() {
    }

    @Override
    public void afterFetchData() {
    }
}
