/*
 * Update dialog that shows the new version name, the update log and download progress. Other code
 * stores values through the setters and then sends message codes 1, 2 or 3 to myHandler, which
 * copies those values into the views. Views are bound in onCreate, so messages must arrive only
 * after the dialog has been created, or the view fields are still null. The button dismisses the
 * dialog and marks it cancelled, except that a forced update first shows one warning toast.
 */
package com.qualatec.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.twmeeting.R;

public class MyDialog extends Dialog {

    TextView mydialog_top_tv2;
    TextView mydialog_center_tv;
    TextView mydialog_bottom_tv;
    ProgressBar pbar;
    private Button mydialog_bottom_bt;

    private String newVerName;
    private String updateLog;
    private String updateMethod;
    private Long max;
    private Long percent;
    private int progress;

    /**
     * Starts at 1 so the first press on a forced update only warns; the increment makes it 2, and
     * the next press cancels.
     */
    int forceWarnCount = 1;
    public boolean getDismiss() {
        return iscancel;
    }

    /**
     * Set to true only by the button; other ways of dismissing the dialog leave it false, and
     * getDismiss reports it.
     */
    boolean iscancel = false;

    public Long getMax() {
        return max;
    }

    public void setMax(Long max) {
        this.max = max;
    }

    public String getNewVerName() {
        return newVerName;
    }

    public void setNewVerName(String newVerName) {
        this.newVerName = newVerName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getUpdateMethod() {
        return updateMethod;
    }

    public void setUpdateMethod(String updateMethod) {
        this.updateMethod = updateMethod;
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        // The button's Toast uses it.
        this.context = context;
    }

    public Long getPercent() {
        return percent;
    }

    public void setPercent(Long percent) {
        this.percent = percent;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    Context context;

    /**
     * A Handler made without a Looper argument binds to the looper of the thread that constructs
     * the dialog, so the views are updated on that thread.
     */
    public Handler myHandler = new Handler() {
        //handleMessage为处理消息的方法
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mydialog_top_tv2.setText("最新版本：Android_" + getNewVerName());
                    mydialog_center_tv.setText(getUpdateLog());
                    break;
                case 2:
                    // setMax must be called before code 2 is sent, since getMax() is unboxed here;
                    // intValue truncates a value beyond the int range.
                    pbar.setMax(getMax().intValue());
                    break;
                case 3:
                    pbar.setProgress(getProgress());
                    // Code 3 shows the stored progress on the bar and the stored percent as text;
                    // both must be set before the message is sent.
                    mydialog_bottom_tv.setText("正在下载"+getPercent()+"%");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_up_dialog);

        mydialog_top_tv2 = (TextView) findViewById(R.id.mydialog_top_tv2);
        mydialog_center_tv = (TextView) findViewById(R.id.mydialog_center_tv);
        mydialog_bottom_tv =  (TextView) findViewById(R.id.mydialog_bottom_tv);
        pbar = (ProgressBar) findViewById(R.id.mydialog_bottom_pb);
        mydialog_bottom_bt =  (Button)findViewById(R.id.mydialog_bottom_bt);
        mydialog_bottom_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the constant first in equals means a null update method simply takes the
                // cancel branch.
                if ("强制更新".equals(getUpdateMethod())&&forceWarnCount==1) {
                    forceWarnCount += 1;
                    Toast.makeText(context, "此次更新为强制更新，不更新将影响程序使用，强制退出请再次点取消。", Toast.LENGTH_LONG).show();
                }else {
                    iscancel = true;
                    dismiss();
                }
            }
        });
    }
}
