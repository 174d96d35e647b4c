/*
 * Uploads one LogsBean per start request on the IntentService worker thread. postLog puts the bean
 * in an intent under "logs", and onHandleIntent reads it back and hands it to LogPoster.
 */
package com.weather.spt.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.weather.spt.bean.LogsBean;
import com.weather.spt.request.LogPoster;
import com.weather.spt.util.Logger;

public class PostLogService extends IntentService {

    public static void postLog(Context context, LogsBean logsBean) {
        Intent intent = new Intent(context, PostLogService.class);
        // Read back with getSerializableExtra, so LogsBean must be Serializable.
        intent.putExtra("logs", logsBean);
        context.startService(intent);
    }

    public PostLogService() {
        super("PostLogService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("PostLogService", "onHandleIntent");
        LogPoster logPoster = new LogPoster();
        LogsBean logsBean = (LogsBean) intent.getSerializableExtra("logs");
        logPoster.post(logsBean);
    }
}
