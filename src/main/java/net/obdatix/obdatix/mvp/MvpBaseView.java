package net.obdatix.obdatix.mvp;

/**
 * Marker for the views a presenter calls back; each view interface declares its own callbacks.
 */
public interface MvpBaseView<M> {
}
