/*
 * Downloads one URL into a file named parent + name + TEMP_SUFFIX on the shared pool. It resumes
 * from the temp file's length with an HTTP Range request and drops the suffix by rename when the
 * stream ends. downLoad finds the file on the caller's thread, and the pooled task then connects,
 * writes bytes at the resume offset and reports progress about every two seconds. It finishes with
 * downLoadSucceed or downFailed with a FailedType. Subclasses supply the parent path and the
 * DownResultInter, and all callbacks run on a pool thread.
 */
package com.cytania.game.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class DownLoadImpl implements DownLoadInter {

    private static final String TAG = DownLoadImpl.class.getSimpleName();
    /**
     * In milliseconds, and applied only to connecting; reads use the connection's default timeout.
     */
    private int timeOut = 15000;

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public void downLoad(String downLoadUrl, boolean reDown) {
        // getFileByUrl returns null only for an empty URL or a file that could not be created.
        File file = this.getFileByUrl(downLoadUrl, reDown);
        if (file == null) {
            getDownResultInter().downFailed(DownResultInter.FailedType.FILE_NOT_FIND);
            return;
        }
        getExecutors().execute(() -> {
            InputStream is = null;
            RandomAccessFile saveFile = null;
            try {
                /*
                 * curFileLength：指定下载开始的位置
                 */
                long curFileLength = Math.max(0, file.length()-10L);
                Log.e(TAG, "当前文件大小：" + curFileLength);
                URL url;
                url = new URL(downLoadUrl);
                Log.i(TAG, "downLoadUrl:" + downLoadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Asks for an uncompressed body, so that Content-Length and the Range offset both
                // count file bytes.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestProperty("Range", "bytes=" + curFileLength + "-");
                conn.setConnectTimeout(timeOut);
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Only 200 and 206 are accepted; any other code, e.g. 416, ends as NETWORK_ERROR.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        curFileLength = 0; // the server ignored the range and sends the whole file
                    }
                    // "rw" creates the file if needed and keeps its bytes, and the seek makes
                    // writes overwrite from the resume offset.
                    saveFile = new RandomAccessFile(file, "rw");//打开文件
                    saveFile.seek(curFileLength);//跳过已下载的字节
                    byte[] buffer = new byte[10 * 1024];
                    // 读取到的数据长度
                    int len;
                    // The content length covers only this response, e.g. start 4990 plus 5010
                    // remaining gives 10000.
                    long fileLength = curFileLength + conn.getContentLength();
                    Log.e(TAG, "待下载文件大小：" + fileLength);
                    is = conn.getInputStream();
                    long total = curFileLength;
                    // Times are in whole seconds, and the "> 1" check reports when the clock has
                    // moved at least 2 seconds; lastTotal is the byte count since the last report
                    // and is passed as the speed.
                    long lastTime = System.currentTimeMillis() / 1000L;
                    long lastTotal = 0;
                    while ((len = is.read(buffer)) != -1) {
                        saveFile.write(buffer, 0, len);//保存文件
                        total += len;
                        lastTotal += len;
                        long curTime = System.currentTimeMillis() / 1000L;
                        if (curTime - lastTime > 1) {
                            // Counts the resumed bytes too, e.g. total 2500 of 10000 gives 25.
                            int progress = (int) (total / (float) fileLength * 100);
                            getDownResultInter().downLoadProgress(total, fileLength, progress, lastTotal);
                            Log.e(TAG, "每秒钟下载的字节数:" + lastTotal + " 进度：" + progress);
                            lastTime = curTime;
                            lastTotal = 0;
                        }
                    }
                    // String.replace removes every ".temp" in the absolute path, not only the
                    // trailing suffix.
                    if (FileUtils.fileRename(file.getAbsolutePath(), file.getAbsolutePath().replace(TEMP_SUFFIX, ""))) {
                        Log.e(TAG, "下载完成：curFileLength=" + total + "FileLength=" + file.length()
                                + "totalLength=" + fileLength);
                        getDownResultInter().downLoadSucceed();
                    } else {
                        Log.e(TAG, "下载完成,重命名失败：curFileLength=" + total + "FileLength=" + file.length()
                                + "totalLength=" + fileLength);
                        getDownResultInter().downFailed(DownResultInter.FailedType.RENAME_FAILED);
                    }
                } else {
                    getDownResultInter().downFailed(DownResultInter.FailedType.NETWORK_ERROR);
                    Log.e(TAG, "网络请求失败ResponseCode：" + responseCode);
                }
            } catch (MalformedURLException e) {
                getDownResultInter().downFailed(DownResultInter.FailedType.URL_ERROR);
            } catch (FileNotFoundException e) {
                getDownResultInter().downFailed(DownResultInter.FailedType.FILE_NOT_FIND);
            } catch (IOException e) {
                getDownResultInter().downFailed(DownResultInter.FailedType.IO_ERROR);
            } finally {
                if (saveFile != null) {
                    try {
                        saveFile.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    @Override
    public ThreadPoolExecutor getExecutors() {
        return ExecutorsUtils.getInstance().getThreadPoolExecutor();
    }

    /**
     * The name is everything after the last '/', so a URL ending in "/game.zip" gives parent +
     * "game.zip.temp"; parent must end with a separator.
     */
    public File getFileByUrl(String downLoadUrl, boolean reDown) {
        if (!TextUtils.isEmpty(downLoadUrl)) {
            String fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
            File file = new File(getParentFilePath() + fileName + TEMP_SUFFIX);
            // A missing file is created only when reDown is set; otherwise the File is returned as
            // is, "rw" later tries to create it, and a missing directory ends as FILE_NOT_FIND.
            if (!file.exists() && reDown) {
                if (FileUtils.createFileByFile(file)) {
                    return file;
                } else {
                    return null;
                }
            }
            return file;
        }
        return null;
    }
}
