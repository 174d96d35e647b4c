/*
 * execute starts a new named thread per call. A write stores the bean and ends silently, while a
 * read fetches the bean and posts the outcome to the main thread through a Handler on the main
 * looper. The callback is read at delivery, so one set after execute but before delivery is still
 * used.
 */
package com.weather.spt.storage;

import android.os.Handler;
import android.os.Looper;

import com.weather.spt.bean.WeatherBean;

/**
 * Reads (mode 0) or writes (mode 1) the cached weather of one area on a worker thread. A read
 * reports to the callback on the main thread: the cached bean, or a failure (with no throwable
 * when nothing is cached).
 */
public class WeatherCacheTask {
    public static final int MODE_READ = 0;
    public static final int MODE_WRITE = 1;

    private final int mode;
    private final String code;
    private final WeatherStorage storage;
    private final WeatherBean bean;
    private Callback callback;

    public interface Callback {
        void onCacheLoaded(WeatherBean weatherBean);

        void onCacheFailed(int errorCode, Throwable throwable);
    }

    public WeatherCacheTask(int mode, String code, WeatherStorage storage) {
        this(mode, code, storage, null);
    }

    public WeatherCacheTask(int mode, String code, WeatherStorage storage, WeatherBean bean) {
        this.mode = mode;
        this.code = code;
        this.storage = storage;
        this.bean = bean;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Can be called from any thread, since the Handler is bound to the main looper rather than the
     * caller's.
     */
    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any mode other than MODE_WRITE is treated as a read.
                    if (mode == MODE_WRITE) {
                        storage.write(code, bean);
                        return;
                    }
                    final WeatherBean cached = storage.read(code);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && cached != null) {
                                callback.onCacheLoaded(cached);
                            } else if (callback != null) {
                                // The error code passed is the mode itself, 0 here; a null
                                // throwable marks a cache miss rather than a failure.
                                callback.onCacheFailed(mode, null);
                            }
                        }
                    });
                } catch (final RuntimeException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCacheFailed(mode, e);
                            }
                        }
                    });
                }
            }
        }, "WeatherCacheTask").start();
    }
}
