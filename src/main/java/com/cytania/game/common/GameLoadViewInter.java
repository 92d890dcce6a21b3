/*
 * Callbacks that a download-and-load flow calls to drive the loading screen, from dot animation
 * through retry.
 */
package com.cytania.game.common;

public interface GameLoadViewInter {

    void startBottomPointAnimation();

    void stopBottomPointAnimation();

    void downingZip(int progress, long curFileLength, long fileLength, long speed);

    void downZipFailed();

    void downZipSucceed();

    void startLoadingGame();

    void loadGameSucceed();

    void reloadDown();

}
