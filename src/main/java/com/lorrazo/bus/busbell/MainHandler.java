package com.lorrazo.bus.busbell;

import android.os.Handler;
import android.os.Message;

/**
 * 主面板的消息处理器
 */
final class MainHandler extends Handler {
    MainHandler(BellMainActivity bellmainactivity) {
        super();
        activity = bellmainactivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only message 1001 shows the arrived-stations dialog; other codes are ignored.
        if (message.what == 1001)
            BellMainActivity.showArrivedAlert(activity);
    }

    final BellMainActivity activity;
}
