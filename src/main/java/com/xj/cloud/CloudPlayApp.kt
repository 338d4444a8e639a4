/*
 * Prepares the libraries once at app start: Utils gets the application, which
 * CloudGameSettingDataHelper needs for its preference store, and the network library and streaming
 * SDK get the server addresses (the SDK also its WebSocket one).
 */
package com.xj.cloud

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.drake.net.NetConfig
import com.veltetro.movingrtc.TYMovingManager
import com.xj.common.service.LandscapeLauncherNavService

/** Initialises what the code needs before use; server addresses come from res/values/config.xml. */
class CloudPlayApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        NetConfig.initialize(getString(R.string.game_server_http_url), this)
        TYMovingManager.init(this)
            .setWssConnectUrl(getString(R.string.game_server_wss_url))
            .setServerAddress(getString(R.string.game_server_http_url))
            .bulid()
        LandscapeLauncherNavService.register()
    }
}
