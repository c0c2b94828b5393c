package com.garvalin.mobilejet.widget.time;

/**
 * Wheel scrolled listener interface.
 * <p> <code>onScrollingStarted</code> is invoked when wheel scroll is started.
 * <code>onScrollingFinished</code> is invoked when wheel scroll is finished (stopped).
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    public void onScrollingStarted(WheelView wheel);
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    public void onScrollingFinished(WheelView wheel);
}
