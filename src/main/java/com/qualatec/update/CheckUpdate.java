/*
 * Single-method contract for triggering an update check with a flag chosen by the caller.
 */
package com.qualatec.update;

/**
 * 检查更新接口
 */
public interface CheckUpdate {
    void checkupdate(boolean ishint);
}
