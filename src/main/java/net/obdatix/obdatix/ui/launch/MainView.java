package net.obdatix.obdatix.ui.launch;

import net.obdatix.obdatix.mvp.MvpBaseView;

/**
 * android view interface
 */

public interface MainView extends MvpBaseView<Object> { }
