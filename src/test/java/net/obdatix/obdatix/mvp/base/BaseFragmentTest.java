/*
 * Checks BaseFragment's creation chain and presenter handling by adding fragments to an About
 * screen that is already set up. A recording subclass of the add-device failure page appends each
 * hook's name and keeps mActivity as seen in onAttach and in initHolder. One synchronous commit
 * then shows the hook order up to onResume. A minimal generic subclass runs on the home tab's
 * layout, with a presenter that attaches its view in its constructor. It shows that contentView is
 * bound, that the presenter exists by initData and loses its view on destroy, and that activity
 * results reach the fragment.
 */
package net.obdatix.obdatix.mvp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.mvp.MvpBaseView;
import net.obdatix.obdatix.ui.about.AboutActivity;
import net.obdatix.obdatix.ui.device.add.AddFailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** BaseFragment's creation chain, as the add-device failure page goes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTest {

    /** The failure page, noting each hook and what it saw. */
    public static class RecordingAddFailFragment extends AddFailFragment {
        final List<String> calls = new ArrayList<>();
        Activity activityAtAttach;
        Activity activityAtInitHolder;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Read after super.onAttach, so it shows mActivity is already set when onAttach
            // returns; onAttach itself is not put in calls.
            activityAtAttach = mActivity;
        }

        @Override
        public MvpBasePresenter createPresenter() {
            calls.add("createPresenter");
            return super.createPresenter();
        }

        @Override
        public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            calls.add("getCreateContentView");
            return super.getCreateContentView(inflater, container, savedInstanceState);
        }

        @Override
        public void initHolder(View view) {
            calls.add("initHolder");
            // Recorded before super, showing mActivity is already the host by the time views are
            // bound.
            activityAtInitHolder = mActivity;
            super.initHolder(view);
        }

        @Override
        public void bindListener(View view) {
            calls.add("bindListener");
            super.bindListener(view);
        }

        @Override
        public void initData() {
            calls.add("initData");
            super.initData();
        }

        @Override
        public void onResume() {
            calls.add("onResume");
            super.onResume();
        }
    }

    public interface HomeLikeView extends MvpBaseView<Object> {
    }

    public static class HomeLikePresenter extends MvpBasePresenter<HomeLikeView> {
        public HomeLikePresenter(HomeLikeView view) {
            // The view is attached at construction, so getView returns the fragment as soon as
            // createPresenter returns.
            attachView(view);
        }
    }

    /** A generic subclass on the home tab's layout, which has the contentView swipe layout. */
    public static class HomeLikeFragment extends BaseFragment<SwipeRefreshLayout, Object, HomeLikeView, HomeLikePresenter>
            implements HomeLikeView {
        /**
         * Taken in initData from the base's presenter field; non-null proves createPresenter's
         * result was stored before initData.
         */
        HomeLikePresenter presenterAtInitData;
        /**
         * Request codes in the order onActivityResult received them.
         */
        final List<Integer> results = new ArrayList<>();

        @Override
        public HomeLikePresenter createPresenter() {
            return new HomeLikePresenter(this);
        }

        @Override
        public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // fragment_bulb_home holds a view with id contentView, which the test expects the base
            // to expose as contentView, typed by the first type argument.
            return inflater.inflate(R.layout.fragment_bulb_home, container, false);
        }

        @Override
        public void bindListener(View view) {
        }

        @Override
        public void initData() {
            presenterAtInitData = presenter;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            results.add(requestCode);
        }
    }

    private static ActivityController<AboutActivity> host() {
        // setup() brings the host to resumed, so a fragment committed into it runs through
        // onResume at once.
        return Robolectric.buildActivity(AboutActivity.class).setup();
    }

    @Test
    public void createViewRunsTheHooksInOrderBeforeResume() {
        AboutActivity activity = host().get();
        RecordingAddFailFragment fragment = new RecordingAddFailFragment();

        // commitNow runs the transaction synchronously, so by the next line every hook up to
        // onResume has run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(Arrays.asList("createPresenter", "getCreateContentView", "initHolder", "bindListener",
                "initData", "onResume"), fragment.calls);
        assertSame(activity, fragment.activityAtAttach);
        assertSame(activity, fragment.activityAtInitHolder);
        // fragment_add_fail has no contentView, and a raw subclass no presenter.
        assertNull(fragment.contentView);
        assertNull(fragment.presenter);
    }

    @Test
    public void contentViewPresenterAndDetach() {
        ActivityController<AboutActivity> controller = host();
        HomeLikeFragment fragment = new HomeLikeFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The base's contentView must be the very view inflated with that id.
        assertSame(fragment.getView().findViewById(R.id.contentView), fragment.contentView);
        assertNotNull(fragment.presenterAtInitData);
        HomeLikePresenter presenter = fragment.presenter;
        assertSame(fragment, presenter.getView());

        // Pausing, stopping and destroying the host takes the fragment through its destroy too.
        controller.pause().stop().destroy();
        // After the fragment is destroyed its presenter calls back nothing.
        assertNull(presenter.getView());
    }

    @Test
    public void activityResultsReachTheFragments() {
        AboutActivity activity = host().get();
        HomeLikeFragment fragment = new HomeLikeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // SceneEditActivity is started by the activity with request code 24.
        activity.onActivityResult(24, Activity.RESULT_OK, null);

        // The activity's own onActivityResult is called directly, and the fragment must receive 24
        // exactly once and unchanged.
        assertEquals(Arrays.asList(24), fragment.results);
    }
}
