package net.obdatix.obdatix.mvp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.mvp.MvpBaseView;

/**
 * The presenter is created in onCreate. Every onCreateView runs getCreateContentView, initHolder,
 * bindListener and initData, in that order, before the view is returned.
 */
public abstract class BaseFragment<CV extends View, M, V extends MvpBaseView<M>, P extends MvpBasePresenter<V>> extends Fragment {

    protected Activity mActivity;
    protected P presenter;
    /**
     * The view with id contentView in the fragment's layout, or null when it has none.
     */
    protected CV contentView;

    @Override
    public void onAttach(Context context) {
        // Set first, so it is there for the subclasses' onAttach(Activity) too.
        mActivity = getActivity();
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getCreateContentView(inflater, container, savedInstanceState);
        initHolder(view);
        bindListener(view);
        initData();
        return view;
    }

    public abstract View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @SuppressWarnings("unchecked")
    public void initHolder(View view) {
        contentView = (CV) view.findViewById(R.id.contentView);
    }

    public abstract void bindListener(View view);

    public abstract void initData();

    public P createPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
