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
    WeakReference mManager;

    StHandler(ReconnectManager manager) {
        mManager = new WeakReference(manager);
    }

    /**
     * 0 starts a login, 1 shows msg.obj in the dialog, and 2 finishes a successful login.
     */
    @Override
    public void handleMessage(Message msg) {
        // Null once the manager is collected. The exception that follows is swallowed below.
        ReconnectManager manager = (ReconnectManager)mManager.get();
        try {
            switch (msg.what) {
                case 0:
                    manager.doLogin();
                    break;
                case 1:
                    manager.showMsg(msg.obj.toString());
                    break;
                case 2:
                    manager.doLoginSuccess();
                    break;
            }
        }catch(Exception ee)
        {}
    }


}
