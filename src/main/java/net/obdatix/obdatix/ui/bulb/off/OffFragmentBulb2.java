/*
 * Off-screen image for a second bulb type. It has no switch of its own: outside code calls bulbOn
 * and bulbOff to flip the image's selected state. Selected shows the off state and unselected
 * shows the on state.
 */
package net.obdatix.obdatix.ui.bulb.off;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.util.LogUtil;

public class OffFragmentBulb2 extends BaseFragment {
    private ImageView ivBulbState;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_off_white, container, false);
    }

    @Override
    public void initHolder(View inflateView) {
        super.initHolder(inflateView);
        // Stays null until this runs, which is why bulbOn and bulbOff check it.
        ivBulbState = (ImageView) inflateView.findViewById(R.id.iv_bulb_state);

    }

    @Override
    public void bindListener(View inflateView) {
    }

    @Override
    public void initData() {
    }

    public void bulbOn() {
        // Calls made before the view is inflated are ignored instead of throwing.
        if (ivBulbState != null)
            ivBulbState.setSelected(false);
    }

    public void bulbOff() {
        // Selected is the off appearance, the reverse of bulbOn.
        if (ivBulbState != null)
         ivBulbState.setSelected(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("testGzj","--OFF--onResume---");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("testGzj","--OFF--onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("testGzj","--OFF--onDestroy---");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("testGzj","--OFF--onDetach---");
    }
}
