/*
 * The contract DownLoadImpl fills in: start a download, and supply the pool, the target directory
 * and the result callback.
 */
package com.cytania.game.download;

import java.util.concurrent.ThreadPoolExecutor;

public interface DownLoadInter {
    String TEMP_SUFFIX = ".temp";

    void downLoad(String downLoadUrl, boolean reDown);

    ThreadPoolExecutor getExecutors();

    String getParentFilePath();

    DownResultInter getDownResultInter();
}
