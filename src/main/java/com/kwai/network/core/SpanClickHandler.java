package com.kwai.network.core;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Forwards a click on the span to the callback, but only when the span carries an action and a
 * callback was supplied; otherwise the click is tracked as an invalid action.
 */
public class SpanClickHandler extends ClickableSpan {
    public final SpanInfo spanInfo;
    public final BridgeInfo bridgeInfo;
    public final HandlerInfo handlerInfo;
    public final ActionCallback callback;

    public SpanClickHandler(ClickContext clickContext, SpanInfo spanInfo, BridgeInfo bridgeInfo,
                     HandlerInfo handlerInfo, ActionCallback callback) {
        this.spanInfo = spanInfo;
        this.bridgeInfo = bridgeInfo;
        this.handlerInfo = handlerInfo;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        SpanActionInfo spanActionInfo = spanInfo.info;
        // A null action or a null callback is tracked as an invalid action and calls nothing.
        if (spanActionInfo.action != null && callback != null) {
            // The first argument is always 0 here; the bridge info and action are passed through
            // unchanged.
            callback.onAction(0, bridgeInfo, spanActionInfo.action);
        } else {
            TrackReporter.track(
                    handlerInfo, "key =  " + bridgeInfo.key + " invalid action =  onClick");
        }
    }
}
