package net.obdatix.obdatix.mvp;

import net.obdatix.obdatix.request.IObdaTixApi;
import net.obdatix.obdatix.request.RetrofitManager;

/**
 * Holds the attached view. getView() is null once the view is detached, so callbacks check it.
 */
public abstract class MvpBasePresenter<V extends MvpBaseView<?>> {
    protected IObdaTixApi obdaTixApi = RetrofitManager.getInstance().obdaTixApi();
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void detachView() {
        view = null;
    }
}
