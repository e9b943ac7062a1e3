/*
 * Two drag callbacks for a color page: onMoving passes SceneBulb lists during the drag, and
 * onMoveEnd marks the release.
 */
package net.obdatix.obdatix.listener;

import java.util.List;

import net.obdatix.obdatix.model.SceneBulb;

public interface ColorViewListener {
    /**
     * 颜色扇页 拖动松手所以要通知监听更新线程
     */
    void onMoveEnd();

    /**
     * 颜色扇页 拖动中需要给颜色盘赋值进行实时显示
     */
    void onMoving(List<SceneBulb> list);
}
