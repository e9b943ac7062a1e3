/*
 * Click and long-click callbacks, each reporting the list item's position.
 */
package net.obdatix.obdatix.listener;

public interface MyLightListener {
    /**
     * recycleView 长按监听事件
     */
    void mylightLongClick(int pos);

    /**
     * recycleView 点击监听事件
     */
    void mylightClick(int pos);
}
