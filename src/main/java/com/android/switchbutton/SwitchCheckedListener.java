/*
 * Callback that receives a switch's new checked state.
 */
package com.android.switchbutton;

/**
 * 功能说明：
 * 开关监听事件
 */
public interface SwitchCheckedListener {  
    void checkedChange(boolean isChecked);  
}
