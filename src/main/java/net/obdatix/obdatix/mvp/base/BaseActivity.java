package net.obdatix.obdatix.mvp.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.mvp.MvpBaseView;

/**
 * onCreate runs setContentView(getContentViewId()), createPresenter, initHolder,
 * handleIntent(getIntent()), initListener and initData, in that order. Raw subclasses have no
 * presenter.
 */
public abstract class BaseActivity<CV extends View, M, V extends MvpBaseView<M>, P extends MvpBasePresenter<V>> extends AppCompatActivity {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        presenter = createPresenter();
        initHolder();
        handleIntent(getIntent());
        initListener();
        initData();
    }

    protected abstract int getContentViewId();

    protected abstract void initHolder();

    protected abstract void initData();

    public P createPresenter() {
        return null;
    }

    protected void handleIntent(Intent intent) {
    }

    protected void initListener() {
    }

    /**
     * The container addFragment puts fragments in; subclasses that call addFragment override it.
     */
    protected int getFragmentContentId() {
        return 0;
    }

    /**
     * Fills the layout_sub_title header. With showBack the back control is shown and finishes the
     * page; otherwise it is hidden.
     */
    protected void setSubPageTitle(String title, boolean showBack) {
        ((TextView) findViewById(R.id.tv_sub_title)).setText(title);
        View llBack = findViewById(R.id.ll_back);
        if (showBack) {
            llBack.setVisibility(View.VISIBLE);
            llBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            llBack.setVisibility(View.GONE);
        }
    }

    /**
     * Not on the back stack, so Back closes the page. The fragment's view is created when the
     * transaction runs, after onCreate.
     */
    protected void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(getFragmentContentId(), fragment)
                .commit();
    }

    /**
     * Called from onDestroy, so the commit may not fail on a saved or destroyed state.
     */
    protected void removeAllFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Results of activities started by this activity for a fragment (SceneEditActivity for the
     * scenes tab) reach the fragments here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
