/*
 * Lets the host report whether the ad's bid won or lost.
 */
package com.kwai.network.sdk.loader.common.interf;

public interface IKwaiBidController {
    void sendBidWin();

    void sendBidLose();
}
