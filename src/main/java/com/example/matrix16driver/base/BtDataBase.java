/*
 * Holds two volatile flags, receive thread running and sending allowed, so a write by one thread
 * is visible to others.
 */
package com.example.matrix16driver.base;

public class BtDataBase {
    private volatile boolean run; //接收线程运行标志
    private volatile boolean sendFlag; //是否允许发送

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public boolean isSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(boolean sendFlag) {
        this.sendFlag = sendFlag;
    }
}
