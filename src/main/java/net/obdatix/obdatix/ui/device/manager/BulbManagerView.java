/*
 * Marker view type for the bulb manager screen, declaring no methods.
 */
package net.obdatix.obdatix.ui.device.manager;

import net.obdatix.obdatix.mvp.MvpBaseView;

public interface BulbManagerView extends MvpBaseView<Object>{
}
