/*
 * Shows the about screen with a sub-page header and a version label. The label is set to a fixed
 * string rather than a value read at runtime, and start opens the screen from any Context.
 */
package net.obdatix.obdatix.ui.about;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseActivity;

public class AboutActivity extends BaseActivity {


    private TextView tvAppVersion;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initHolder() {
        setSubPageTitle(getString(R.string.about), true);
        tvAppVersion = (TextView) findViewById(R.id.tv_app_version);

        tvAppVersion.setText("DoHome v1.6.5");
    }


    @Override
    protected void initData() {

    }


    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
}
