/*
 * Decides whether the app runs on the official channel by comparing the shared BaseInfo.gChannelId
 * with "1"; a null channel counts as not official.
 */
package com.obmenia.connect;

import com.obmenia.sdk.net.status.BaseInfo;

public class ConnectSDK {

    /**
     * The official channel is "1", the default of BaseInfo.gChannelId.
     */
    public static boolean isOfficial() {
        return "1".equals(BaseInfo.gChannelId);
    }
}
