package com.qualatec.twmeeting;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler used by the reconnect login functionality.
 * It holds a weak reference to the owning ReconnectManager;
 * failures while dispatching a message are ignored.
 */
class StHandler extends Handler {
    WeakReference mActivity;

    StHandler(ReconnectManager activity) {
        mActivity = new WeakReference(activity);
    }

    /**
     * 0 starts a login, 1 shows msg.obj in the dialog, and 2 finishes a successful login.
     */
    @Override
    public void handleMessage(Message msg) {
        // Null once the manager is collected. The exception that follows is swallowed below.
        ReconnectManager loginActivity = (ReconnectManager)mActivity.get();
        try {
            switch (msg.what) {
                case 0:
                    loginActivity.doLogin();
                    break;
                case 1:
                    loginActivity.showMsg(msg.obj.toString());
                    break;
                case 2:
                    loginActivity.doLoginSuccess();
                    break;
            }
        }catch(Exception ee)
        {}
    }


}
