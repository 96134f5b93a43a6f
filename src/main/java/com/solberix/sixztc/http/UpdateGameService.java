/*
 * Queues one file download per update entry into a local gamezip folder, then starts the queue
 * with one listener shared by all tasks. Each task is tagged with its GameUpdateEntity so the
 * listener can tell which entry a callback belongs to. Existing files are downloaded again, and
 * each task retries up to two times.
 */
package com.solberix.sixztc.http;

import android.content.Context;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.entity.GameUpdateEntity;

import java.util.List;

public class UpdateGameService {
    private static List<GameUpdateEntity> downlistArr;

    /**
     * 检测并下载文件
     *
     * @param updateEntities 下载列表
     * @param listener      listener
     */
    public static void checkAndDown(Context context, List<GameUpdateEntity> updateEntities, FileDownloadListener listener) {
        // Kept in a static field; each call replaces the list from the previous call.
        downlistArr = updateEntities;
        // FileDownloader must be set up with a context before getImpl is used.
        FileDownloader.setup(context);
        String zipFilePath = AppConfig.getFullLocalPath("/gamezip/");
        //step 1下载需要更新的zip包
        if (downlistArr != null && downlistArr.size() > 0) {
            //保存下载的文件
            for (int i = 0; i < downlistArr.size(); i++) {
                GameUpdateEntity gameUpdateEntity = downlistArr.get(i);
                String url = gameUpdateEntity.getUrl();
                // The file name is the text after the last slash, so ".../a/game1.zip" gives
                // "game1.zip".
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                //add download task
                FileDownloader.getImpl().create(url)
                        .setPath(zipFilePath + fileName)
                        .setForceReDownload(true)
                        .setListener(listener)
                        .setAutoRetryTimes(2)
                        .setTag(gameUpdateEntity)
                        .asInQueueTask()
                        .enqueue();
            }
        }
        // 启动下载
        FileDownloader.getImpl().start(listener, true);
    }
}
