/*
 * A concrete downloader that supplies only the target directory and the result callback, both
 * fixed at construction, while DownLoadImpl does the transfer.
 */
package com.cytania.game.download;

public class DownLoadGameZip extends DownLoadImpl {

    private final String parentFilePath;
    private final DownResultInter downResultInter;

    public DownLoadGameZip(String parentFilePath, DownResultInter downResultInter) {
        this.parentFilePath = parentFilePath;
        this.downResultInter = downResultInter;
    }

    @Override
    public String getParentFilePath() {
        return parentFilePath;
    }


    @Override
    public DownResultInter getDownResultInter() {
        return downResultInter;
    }

}
