/*
 * View contract for the studio screens, adding a callback for extended-state results.
 */
package net.obdatix.obdatix.ui.bulb;

import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.mvp.MvpBaseView;

public interface BulbStudioView extends MvpBaseView<Object> {

    public void remoteExtStateSucceed(BeanExtStat extStat);
}
