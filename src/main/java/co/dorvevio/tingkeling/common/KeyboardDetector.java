/*
 * Infers soft-keyboard visibility from changes in a view's height, reported through a global
 * layout listener. The first nonzero height is kept as the baseline. Each later change sets the
 * state to SHOW if the view got shorter or HIDE if it got taller, notifies the listener, and
 * becomes the new baseline.
 */
package co.dorvevio.tingkeling.common;

import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardDetector {

    public interface OnKeyboardStateChangeListener {
        public void onChange(int state);
    }

    public static final byte KEYBOARD_STATE_SHOW    = 0x01;
    public static final byte KEYBOARD_STATE_HIDE    = 0x02;

    private int mState              = KEYBOARD_STATE_HIDE;
    private int mPrevHeight         = -1;
    private View mTargetView        = null;
    private OnKeyboardStateChangeListener mOnKeyboardStateChangeListener = null;

    public KeyboardDetector(View v) {
        // With a null view no listener is registered, so the state stays HIDE permanently.
        if (null==v) { return; }

        mTargetView = v;
        mTargetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = mTargetView.getHeight();
                // Zero heights and unchanged heights are ignored, so repeated layouts with no size
                // change raise no callback.
                if (0==h || mPrevHeight==h) {
                    return;
                }

                if(mPrevHeight==-1) {
                    mPrevHeight= h;
                } else {
                    // the view shrinks when the keyboard appears
                    mState = (mPrevHeight>h)? KEYBOARD_STATE_SHOW: KEYBOARD_STATE_HIDE;

                    if (null != mOnKeyboardStateChangeListener) {
                        mOnKeyboardStateChangeListener.onChange(mState);
                    }

                    mPrevHeight = h;
                }
            }
        });
    }

    public boolean isShow() {
        return (KEYBOARD_STATE_SHOW==mState);
    }

    public boolean isHide() {
        return (KEYBOARD_STATE_HIDE==mState);
    }

    public void setOnKeyBoardChangeListener(OnKeyboardStateChangeListener l) {
        mOnKeyboardStateChangeListener = l;
    }
}
