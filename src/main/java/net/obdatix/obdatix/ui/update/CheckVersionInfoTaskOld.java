package net.obdatix.obdatix.ui.update;

import android.content.Context;

/**
 * The check MainActivity starts by itself: CheckVersionInfoTask, unless the user cancelled its
 * prompt before ("ISCHECK" false in prefs "checkVersion"); then it neither asks the server nor shows
 * anything.
 */
public class CheckVersionInfoTaskOld extends CheckVersionInfoTask {
    private boolean isCheck;

    public CheckVersionInfoTaskOld(Context context, boolean showDialog) {
        this(context, showDialog, context.getSharedPreferences("checkVersion", Context.MODE_PRIVATE).getBoolean("ISCHECK", true));
    }

    private CheckVersionInfoTaskOld(Context context, boolean showDialog, boolean isCheck) {
        super(context, showDialog && isCheck);
        this.isCheck = isCheck;
    }

    @Override
    protected String doInBackground(Void... params) {
        return isCheck ? super.doInBackground(params) : null;
    }
}
