/*
 * An overlay with a progress indicator and an optional lock layer. init posts the child lookup to
 * run after inflation; that step then calls stop to hide everything and gives the lock layer a
 * no-op click listener so it takes in touches. start shows only the progress, and startWithLock
 * also shows the lock layer.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import co.dorvevio.tingkeling.R;

public class LoadingView extends FrameLayout implements View.OnClickListener {

    private FrameLayout lock_view;
    private View progress;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // new Handler() binds to the constructing thread's Looper, so the runnable runs later on
        // that same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                findViews();
                stop();

                // lock device, disable device touch before all progress done!
                if (lock_view != null)
                    lock_view.setOnClickListener(LoadingView.this);
            }
        });

    }

    private void findViews() {

        lock_view = (FrameLayout) findViewById(R.id.lock_view);
        progress = findViewById(R.id.progress);

    }

    /**
     * Calls made before the posted lookup runs only change this view's own visibility, and the
     * posted stop then hides it again.
     */
    public void start() {

        setVisibility(View.VISIBLE);

        if (progress != null)
            progress.setVisibility(View.VISIBLE);

    }

    public void startWithLock() {

        setVisibility(View.VISIBLE);

        if (lock_view != null)
            lock_view.setVisibility(View.VISIBLE);

        if (progress != null)
            progress.setVisibility(View.VISIBLE);

    }

    public void stop() {

        setVisibility(View.GONE);

        if (lock_view != null)
            lock_view.setVisibility(View.GONE);

        if (progress != null)
            progress.setVisibility(View.GONE);

    }

    // lock_view 的點擊不做任何事, 只用來攔截觸控
    @Override
    public void onClick(View v) {
    }

}
