/*
 * Requests auth, start and renew tokens and user time through CloudGameInfoRepository. Each
 * success is posted to its own UnPeekLiveData, which callers read through the LiveData getters
 * instead of getting return values. Auth and start token requests also hand the caller's invoker
 * to the repository. A failed renew request retries itself after a delay, sharing one counter
 * across attempts.
 */
package com.xj.cloud.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.cloud.data.model.entity.AuthTokenEntity
import com.xj.cloud.data.model.entity.ReNewTokenEntity
import com.xj.cloud.data.model.entity.StartTokenEntity
import com.xj.cloud.data.model.entity.UserTimeEntity
import com.xj.cloud.data.repository.CloudGameInfoRepository
import com.xj.common.utils.XjLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *
 * 【配置云游戏信息】
 *
 * */
class LauncherCloudGameViewModel : BaseViewModel() {
    private val repository = CloudGameInfoRepository(this)

    private val authTokenLiveData = UnPeekLiveData<AuthTokenEntity>()
    private val startTokenLiveData = UnPeekLiveData<StartTokenEntity>()
    private val reNewTokenLiveData = UnPeekLiveData<ReNewTokenEntity>()
    private val userTimeLiveData = UnPeekLiveData<UserTimeEntity>()

    /**
     * Renew retries since the last renew success. It is reset to 0 on success and stops growing at
     * 10.
     */
    private var retryCount = 0




    fun requestUserTime() {
        repository.checkUserTimer {
            userTimeLiveData.postValue(it)
        }
    }

    fun requestAuthToken(session: String, cloudId: String, invoker: (String?) -> Unit) {
        repository.getAutoToken(session, cloudId, invoker) { authTokenLiveData.postValue(it) }
    }

    fun getAuthTokenLiveData(): LiveData<AuthTokenEntity> = authTokenLiveData

    fun getReNewTokenLiveData(): LiveData<ReNewTokenEntity> = reNewTokenLiveData

    fun getStartTokenLiveData(): LiveData<StartTokenEntity> = startTokenLiveData

    fun getUserTimeLiveData(): LiveData<UserTimeEntity> = userTimeLiveData

    fun requestReNewToken(lastDeadLine: String, session: String, queueId: String) {
        XjLog.h("LauncherCloudGameViewModel", "RENEW_TOKEN ============= 开始请求续时 token ==============")
        // errorInv schedules a retry with the same three arguments. Success clears retryCount, so
        // a later failure gets a fresh set of 10 retries.
        repository.getReNewToken(lastDeadLine, session, queueId, errorInv = { retryReNewToken(lastDeadLine, session, queueId) }) {
            XjLog.h("LauncherCloudGameViewModel", "RENEW_TOKEN ============= 请求续时 token 成功==============")
            retryCount = 0
            reNewTokenLiveData.postValue(it)
        }
    }

    private fun retryReNewToken(lastDeadLine: String, session: String, queueId: String) {
        // Counting from 0, the tenth failure raises retryCount to 10 and still retries. The
        // eleventh failure returns here, so at most 10 retries follow the first request.
        if (retryCount == 10) return
        retryCount++
        viewModelScope.launch(Dispatchers.IO) {
            // Waits 5000 ms before requesting again. The coroutine runs in viewModelScope, so a
            // pending retry is cancelled when the view model is cleared.
            delay(5000)
            XjLog.h("LauncherCloudGameViewModel", "RENEW_TOKEN ============= 续时失败 重启请求 token ==============")
            requestReNewToken(lastDeadLine, session, queueId)
        }
    }


    fun requestStartToken(session: String, gameId: String, invoker: (String?) -> Unit) {
        repository.getStartToken(session, gameId, invoker) { startTokenLiveData.postValue(it) }
    }
}
