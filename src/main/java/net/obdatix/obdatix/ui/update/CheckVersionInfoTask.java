/*
 * Checks a fixed server address for a newer app build on a background thread and, when one exists,
 * offers it in a bottom sheet. doInBackground fetches the reply body, and onPostExecute hands it
 * to parseJson. parseJson compares the server version with the installed versionCode, stores the
 * download URL in a static field and opens the sheet. The sheet's buttons route to onClick: update
 * starts DownloadApkService with that URL, and cancel writes false under ISCHECK through
 * MainActivity's editor. With mShowProgressDialog false the check runs quietly, with no spinner
 * and no failure or up-to-date toasts.
 */
package net.obdatix.obdatix.ui.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;
import net.obdatix.obdatix.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionInfoTask extends AsyncTask<Void, Void, String> implements View.OnClickListener {
    private static final String VERSION_INFO_URL = "https://updates.example/upgrade/app.php?app_type=android";
    /**
     * Static, so every instance shares it; parseJson sets it just before showDialog, and the
     * update button reads it later.
     */
    private static String DOWNLOAD_URL;
    private static final String TAG = "CheckVersionInfoTask";
    private ProgressDialog dialog;
    //是否显示ProgressDialog
    private boolean mShowProgressDialog;
    private Context mContext;
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the spinner is showing while the request
        // is in flight.
        if (mShowProgressDialog) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("");
            dialog.show();
        }
    }

    public CheckVersionInfoTask(Context context, boolean showDialog) {
        mContext = context;
        mShowProgressDialog = showDialog;
    }

    @Override
    protected String doInBackground(Void... params) {
        String versionInfo = getVersionInfo(VERSION_INFO_URL);
        return versionInfo;
    }

    @Override
    protected void onPostExecute(String string) {
        // dialog exists only when mShowProgressDialog was true, hence the null check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A null or empty body means the request failed; only a check that asked for the dialog
        // reports that to the user.
        if (!TextUtils.isEmpty(string)) {
            parseJson(string);
        } else if (mShowProgressDialog) {
            Toast.makeText(mContext, mContext.getString(R.string.update_check_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the body line by line and joins the lines without separators into one string; any
     * exception is logged and leaves the result null.
     */
    public String getVersionInfo(String address) {
        String result = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            inputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
        } catch (Exception e) {
            Log.e(TAG, "http post error");
        } finally {
            // Each close is guarded on its own, so a failing reader close still lets the stream
            // close and the connection disconnect.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    private void parseJson(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            String url = jsonObject.getString("url");
            String code = jsonObject.getString("ver");
            // The ver string is flattened into an integer by removing dots and dropping the first
            // character, so for example v1.2.3 becomes v123, then 123, which is compared against
            // the installed versionCode.
            String str = code.replace(".", "");
            String serverCode = str.substring(1);
            int currentVersionCode = getCurrentVersionCode();
            int parseServerCode = Integer.parseInt(serverCode);
            // Only a strictly greater server number opens the sheet; an equal one counts as up to
            // date.
            if (parseServerCode > currentVersionCode) {
                DOWNLOAD_URL = url;
                showDialog();
            } else {
                if (mShowProgressDialog) {
                    Toast.makeText(mContext, mContext.getString(R.string.update_already_new), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            Log.i("message", "----" + string);
            Log.e(TAG, "parse json error");
        }
    }

    public int getCurrentVersionCode() {
        // Stays 0 if the package lookup fails, which makes any positive server number look newer.
        int versionCode = 0;
        try {

            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public void showDialog() {
        bottomSheetDialog = new BottomSheetDialog(mContext);
        View sheetView = View.inflate(mContext, R.layout.bottomsheet_update, null);
        Button btUpdate = (Button) sheetView.findViewById(R.id.bt_update);
        Button btCancel = (Button) sheetView.findViewById(R.id.bt_cancel);
        // Both buttons share this task's onClick, which tells them apart by view id.
        btUpdate.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

    }

    private void goToDownloadApk(String url) {
        Intent intent = new Intent(mContext, DownloadApkService.class);
        intent.putExtra("apkUrl", url);
        mContext.startService(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                bottomSheetDialog.dismiss();
                // commit writes the preference synchronously before returning.
                MainActivity.editor.putBoolean("ISCHECK", false).commit();
                break;
            case R.id.bt_update:
                goToDownloadApk(DOWNLOAD_URL);
                ToastUtil.showLongToast(mContext, R.string.update_tip);
                bottomSheetDialog.dismiss();
                break;
        }
    }
}
