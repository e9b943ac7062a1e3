/*
 * Performs the network work behind the bulb menu and reports results through
 * OnManagerRequestListener. Rename and unbind each send one request and report only when the HTTP
 * call succeeds with a body whose ret is "1". Any other outcome, including a network failure,
 * produces no callback. firmwareUpgrade fetches the firmware description for a device type and
 * maps its two image URLs to files in a folder per version under the given cache directory. It
 * reports at once when both files exist, or downloads the missing ones and reports once both local
 * paths are set. onDetach clears the listener so late responses are dropped.
 */
package net.obdatix.obdatix.dialog;

import java.io.File;
import java.io.IOException;

import net.obdatix.obdatix.bean.BeanFirmware;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.request.BulbRequestCentre;
import net.obdatix.obdatix.request.RetrofitManager;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.SDCardUtil;
import net.obdatix.obdatix.util.StringUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BulbManagerDialogPresenter {
  /**
   * Becomes null after onDetach. Every callback checks it before reporting.
   */
  private OnManagerRequestListener listener;

  public BulbManagerDialogPresenter(OnManagerRequestListener listener) {
    this.listener = listener;
  }

  public void renameDevice(Account account, MyBulb bulb, String newBulbName) {
    BulbRequestCentre.requestRenameDevice(account, bulb, newBulbName,
        new Callback<Result>() {
          @Override public void onResponse(Call<Result> call, Response<Result> response) {
            if (listener != null && response.isSuccessful() && response.body() != null && "1".equals(response.body().getRet())) {
              listener.onRenameDeviceSucceed(newBulbName);
            }
          }

          @Override public void onFailure(Call<Result> call, Throwable t) {
          }
        });
  }

  public void unbindDevice(Account account, MyBulb bulb) {
    BulbRequestCentre.requestUnbindDevice(account.getOpen_id(), account.getToken(), bulb,
        new Callback<Result>() {
          @Override public void onResponse(Call<Result> call, Response<Result> response) {
            if (listener != null && response.isSuccessful() && response.body() != null && "1".equals(response.body().getRet())) {
              listener.onUnBindBulbSucceed();
            }
          }

          @Override public void onFailure(Call<Result> call, Throwable t) {
          }
        });
  }

  /**
   * cachFilePath is the root folder. Images go to cachFilePath/<ver>/<last URL segment>: with
   * version 1.2 and a URL ending in /fw_a.bin, the file is cachFilePath/1.2/fw_a.bin.
   */
  public void firmwareUpgrade(String cachFilePath, String deviceType){

    RetrofitManager.getInstance().obdaTixApi().firmware_upgrade(deviceType).enqueue(new Callback<BeanFirmware>() {
      @Override public void onResponse(Call<BeanFirmware> call, Response<BeanFirmware> response) {
          if (!response.isSuccessful() || response.body() == null) {
            LogUtil.e("Version", "error");
            return;
          }
          LogUtil.d("Version", response.body().getVer());
          // A new BeanFirmware carries the version. Its url1 and url2 are later filled with local
          // file paths rather than the server URLs, and the OTA step reads those paths.
          BeanFirmware beanFirmware = new BeanFirmware();
          beanFirmware.setVer(response.body().getVer());
          String url1 = response.body().getUrl1();
          String url2 = response.body().getUrl2();
          String fileName1 = url1.substring(url1.lastIndexOf("/") + 1);
          String fileName2 = url2.substring(url2.lastIndexOf("/") + 1);

          LogUtil.d("Version", fileName1);
          LogUtil.d("Version", fileName2);
          try{
            File updatePath = new File(cachFilePath + File.separator + beanFirmware.getVer());
            File firware1 = new File(cachFilePath + File.separator + beanFirmware.getVer() + File.separator + fileName1);
            File firware2 = new File(cachFilePath + File.separator + beanFirmware.getVer() + File.separator + fileName2);

            // Canonical paths resolve ".." segments and links. Any folder or file that resolves
            // outside the cache folder is rejected with no callback. The update folder may equal
            // the base folder only when the version adds no path segment.
            String basePath = new File(cachFilePath).getCanonicalPath();
            String updateDir = updatePath.getCanonicalPath();
            if ((!updateDir.equals(basePath) && !isInsideDir(basePath, updatePath))
                || !isInsideDir(basePath, firware1) || !isInsideDir(basePath, firware2)) {
              LogUtil.e("Version", "error");
              return;
            }

            if(!updatePath.exists()) {
              updatePath.mkdirs();
            }

            LogUtil.d("Version", firware1.getPath());
            LogUtil.d("Version", firware2.getPath());
            if (firware1.exists() && firware2.exists()) {
              beanFirmware.setUrl1(firware1.getPath());
              beanFirmware.setUrl2(firware2.getPath());
              if (listener != null) {
                listener.onDownLoadFirmwareSucceed(beanFirmware);
              }
            } else {
              // Each missing file gets its own download. A file already on disk has its path set
              // in this same pass, so the download completion check can find both paths filled.
              if(!firware1.exists()) {
                downloadFirmware(beanFirmware, response.body().getUrl1(), firware1.getPath(), 1);
              } else {
                beanFirmware.setUrl1(firware1.getPath());
              }

              if(!firware2.exists()) {
                downloadFirmware(beanFirmware, response.body().getUrl2(),
                    firware2.getPath(), 2);
              } else {
                beanFirmware.setUrl2(firware2.getPath());
              }
            }
          }catch (Exception e) {
            // An IOException from resolving canonical paths, or any other exception, is printed
            // and no callback is made.
            e.printStackTrace();
          }
      }

      @Override public void onFailure(Call<BeanFirmware> call, Throwable t) {

      }
    });
  }
    /**
     * fileType picks which path is filled: 1 sets url1 and 2 sets url2. Whichever download
     * finishes with both paths non-empty calls the listener. A failed write or HTTP error leaves
     * its path empty, so no callback is made.
     */
    private void downloadFirmware(BeanFirmware beanFirmware, String url, String filePath, int fileType){
      RetrofitManager.getInstance().obdaTixApi().download_firmware(url).enqueue(new Callback<ResponseBody>() {
        @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          if (response.isSuccessful()) {
            boolean writeSucss = SDCardUtil.writeFileToSDCard(response.body(), filePath);
            if (writeSucss) {
              if (1 == fileType) {
                LogUtil.d("Version", "File1Done");
                beanFirmware.setUrl1(filePath);
              } else if (2 == fileType) {
                LogUtil.d("Version", "File2Done");
                beanFirmware.setUrl2(filePath);
              }
              if (!StringUtil.isEmpty(beanFirmware.getUrl1()) && !StringUtil.isEmpty(beanFirmware.getUrl2())) {
                if (listener != null) {
                  listener.onDownLoadFirmwareSucceed(beanFirmware);
                }
                LogUtil.d("Version", "下载成功");
              }
            }
          } else {
            LogUtil.d("Version", "下载失败");
          }
        }

        @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
          LogUtil.e("Version", "error");
        }
      });
    }

  /**
   * Adding the separator stops sibling names from matching. With base /cache, /cache/abc/x passes,
   * but /cacheX/y does not, because it doesn't start with /cache/.
   */
  private static boolean isInsideDir(String basePath, File file) throws IOException {
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return file.getCanonicalPath().startsWith(prefix);
  }

  /**
   * Called from the fragment's onDestroy.
   */
  public void onDetach() {
    listener = null;
  }

  public interface OnManagerRequestListener {
    void onRenameDeviceSucceed(String newBulbName);

    void onUnBindBulbSucceed();

    void onDownLoadFirmwareSucceed(BeanFirmware firmware);
  }
}
