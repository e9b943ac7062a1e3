/*
 * Samples the microphone at 8000 Hz as 16-bit PCM on a background thread and reports a loudness
 * figure in decibels to a listener about five times a second. getNoiseLevel creates the
 * AudioRecord, stores it in the shared static field and starts the thread. stop clears the running
 * flag, stops and releases the recorder, and nulls the field. The thread takes the class lock
 * before starting and before each read, and quits once the field no longer holds its own recorder,
 * so a stop under the same lock ends the loop.
 */
package net.obdatix.obdatix.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import net.obdatix.obdatix.listener.AudioRecordListener;

public class AudioRecordUtil {
    private static final String TAG = "AudioRecord";//调试用的TAG
    private static AudioRecord mAudioRecord;//声明 AudioRecord 对象

    private static final int SAMPLE_RATE_IN_HZ = 8000;//AudioRecord的采样频率,8000目前是通用的采样频率
    /**
     * Computed once when the class loads, from the rate, mono channel and 16-bit encoding.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);//根据采样率，采样精度，单双声道来得到frame的大小。
    private static volatile boolean isGetVoiceRun;//是否正在录音

    /**
     * 获取噪音平均值
     *
     * @param audioRecordListener 实时返回噪音数值
     */
    public static void getNoiseLevel(final AudioRecordListener audioRecordListener) {
        // A second call while a session runs returns without creating another recorder.
        if (isGetVoiceRun) {
            Log.e(TAG, "还在录着呢");
            return;
        }
        //配置AudioRecord
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,//从麦克风采集声音数据
                SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);

        final AudioRecord record = mAudioRecord;
        isGetVoiceRun = true;//开始录音
        new Thread(new Runnable() {
            @Override
            public void run() {

                int r = 0;
                synchronized (AudioRecordUtil.class) {
                    // If stop ran before this thread got the lock, the field is already null, so
                    // the thread exits without starting the recorder.
                    if (record != mAudioRecord) return;
                    record.startRecording();
                }
                short[] buffer = new short[BUFFER_SIZE];
                while (isGetVoiceRun) {

                    //r是实际读取的数据长度，一般而言r会小于buffer的长度
                    synchronized (AudioRecordUtil.class) {
                        if (record != mAudioRecord) break;
                        r = record.read(buffer, 0, BUFFER_SIZE);
                    }

                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算
                    for (int i = 0; i < r; i++) {
                        // Example: samples 100 and -100 give v = 20000 and r = 2, so mean = 10000
                        // and volume = 10 * log10(10000) = 40.
                        v += buffer[i] * buffer[i];
                    }
                    //平方和除以数据总长度，得到音量大小。
                    double mean = v / (double) r;
                    double volume = 10 * Math.log10(mean);

                    // When read returns 0 or a negative code, mean is not a real level, so the
                    // callback is skipped.
                    if(audioRecordListener != null && r > 0) {
                        audioRecordListener.onMicVolume(volume);
                    }


                    //大概一秒五次
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * A static synchronized method locks the class object, the same lock the recording thread uses
     * around start and read.
     */
    public static synchronized void stop() {
        if (mAudioRecord != null) {
            isGetVoiceRun = false;
            //取消录音
            mAudioRecord.stop();
            //释放资源
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }


}
