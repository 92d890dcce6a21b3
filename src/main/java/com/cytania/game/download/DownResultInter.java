package com.cytania.game.download;

public interface DownResultInter {

    void downLoadSucceed();

    /**
     * progress is a percent; speed is the number of bytes received since the previous report.
     */
    void downLoadProgress(long curFileLength, long fileLength, int progress, long speed);

    void downFailed(FailedType failedType);

    enum FailedType {
        FILE_NOT_FIND,//文件未找到
        HTTPS_EXCEPTION,//https 异常
        URL_ERROR,//url 异常
        IO_ERROR,//io 异常
        NETWORK_ERROR,//网络请求失败
        RENAME_FAILED//重命名失败
    }
}
