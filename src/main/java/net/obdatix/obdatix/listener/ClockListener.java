package net.obdatix.obdatix.listener;

/**
 * 闹钟点击监听
 */
public interface ClockListener {

    /**
     * 设置完闹钟之后关闭窗口
     */
    public void onClockOff(int position, int ts);

}
