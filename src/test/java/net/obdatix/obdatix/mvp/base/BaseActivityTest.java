/*
 * Drives BaseActivity's creation and fragment helpers through the About screen under Robolectric,
 * with a plain Application in place of the app's own. A recording subclass appends each hook's
 * name before calling super, so a single create() shows the order in which onCreate calls the
 * hooks and what existed at each step. Other tests use the stock screen to check the sub-page
 * header and back control. A subclass that names a fragment container checks addFragment and
 * removeAllFragment, including a call after destroy.
 */
package net.obdatix.obdatix.mvp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.ui.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BaseActivity's onCreate, as the About screen goes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /** The About screen, noting each hook as the base calls it. */
    public static class RecordingAboutActivity extends AboutActivity {
        /**
         * Hook names in the order the calls began, since each override appends before it
         * delegates.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The header view as initHolder found it; non-null proves the layout was set before that
         * hook.
         */
        View headerAtInitHolder;

        @Override
        protected int getContentViewId() {
            calls.add("getContentViewId");
            return super.getContentViewId();
        }

        @Override
        public MvpBasePresenter createPresenter() {
            calls.add("createPresenter");
            return super.createPresenter();
        }

        @Override
        protected void initHolder() {
            calls.add("initHolder");
            // The layout is set by now: the header is there to be filled.
            headerAtInitHolder = findViewById(R.id.tv_sub_title);
            super.initHolder();
        }

        @Override
        protected void handleIntent(Intent intent) {
            calls.add("handleIntent");
            super.handleIntent(intent);
        }

        @Override
        protected void initListener() {
            calls.add("initListener");
            super.initListener();
        }

        @Override
        protected void initData() {
            calls.add("initData");
            super.initData();
        }
    }

    @Test
    public void onCreateRunsTheHooksInOrder() {
        // create() alone runs only onCreate, so every recorded hook comes from it and none from
        // start or resume.
        RecordingAboutActivity activity = Robolectric.buildActivity(RecordingAboutActivity.class).create().get();

        // getContentViewId comes before initHolder, consistent with the header being found there,
        // and createPresenter runs between them.
        assertEquals(Arrays.asList("getContentViewId", "createPresenter", "initHolder", "handleIntent",
                "initListener", "initData"), activity.calls);
        assertTrue(activity.headerAtInitHolder != null);
        // A raw subclass has no presenter.
        assertNull(activity.presenter);
        // The version line is filled during onCreate; only its suffix is checked.
        assertTrue(((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString().endsWith(" v1.6.5"));
    }

    @Test
    public void subPageTitleWithBackFillsTheHeaderAndBackFinishes() {
        // setup() runs create through resume, so the title set during creation is on screen.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(activity.getString(R.string.about),
                ((TextView) activity.findViewById(R.id.tv_sub_title)).getText().toString());
        View back = activity.findViewById(R.id.ll_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        // A click on the back control must finish the activity.
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subPageTitleWithoutBackHidesTheBackControl() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // Called after setup, so it replaces the title already set and hides back.
        activity.setSubPageTitle("Help", false);

        assertEquals("Help", ((TextView) activity.findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_back).getVisibility());
    }

    /** The About screen with a fragment container, as AddBulbActivity or WindStudioActivity have. */
    public static class ContainerAboutActivity extends AboutActivity {
        @Override
        protected int getFragmentContentId() {
            // The window's content frame, so added fragments go into the activity's root
            // container.
            return android.R.id.content;
        }
    }

    @Test
    public void addFragmentCommitsIntoTheContainerAndRemoveAllFragmentTakesItOut() {
        ContainerAboutActivity activity = Robolectric.buildActivity(ContainerAboutActivity.class).setup().get();
        Fragment fragment = new Fragment();

        activity.addFragment(fragment);
        // Not at once: WindStudioActivity fills its list after addFragment, before the view is made.
        assertFalse(fragment.isAdded());
        // Idling the main looper runs the pending transaction; after that the fragment is the
        // first in the manager and sits in that container.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fragment, activity.getSupportFragmentManager().getFragments().get(0));
        assertEquals(android.R.id.content, fragment.getId());

        activity.removeAllFragment();
        // Removal is deferred as well, so the looper is idled again before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void destroyWithoutPresenterAndRemoveAllFragmentAfterIt() {
        // MainActivity calls removeAllFragment after super.onDestroy.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().destroy().get();

        // The test passes if this call throws nothing on a destroyed activity that has no
        // presenter.
        activity.removeAllFragment();
    }
}
