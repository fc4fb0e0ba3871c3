package com.qualatec.twmeeting.room;

import android.os.CountDownTimer;

/**
 * Meeting countdown shown on the full-screen button. Each tick is also posted as code 25, which
 * hands it to sendTimePublish.
 */
class MeetingRoomActivity$TimeDownCount extends CountDownTimer {
	
	final MeetingRoomActivity activity;
	public boolean isstart = false;
	
	public MeetingRoomActivity$TimeDownCount(MeetingRoomActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
    	activity.button_full.setText("开始");
    	isstart = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 125000 ms left shows as 2 minutes and 5 seconds.
        long Min1=(millisUntilFinished)/ (1000 * 60);//分
        long Sec =(millisUntilFinished)/ 1000 %60;//秒
        String date =Min1+"分"+activity.intFormatter.format(Sec)+"秒";

        activity.button_full.setText(date);
        activity.sendmsg(25, date);
    }
    
    public void startCont(){
    	isstart = true;
    	start();
    }
    
    public void stopCont(){
    	isstart = false;
    	cancel();
    	activity.sendmsg(25, "");
    }

}
