/*
 * Posts requests to three PS5 endpoints and passes each decoded response entity to a callback
 * supplied by the caller. Each method returns its network coroutine scope so the caller can keep
 * or cancel the request.
 */
package com.xj.psplay.ui.register.vm

import androidx.lifecycle.scopeNetLife
import com.drake.net.Post
import com.drake.net.scope.NetCoroutineScope
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.psplay.ui.entity.ConnectTypeEntity
import com.xj.psplay.ui.entity.PSInfoEntity

class RegisterNicknamePSNVM:BaseViewModel() {
    //获取PS5连接类型
    fun getPs5ConnectionType(block: (ConnectTypeEntity) -> Unit): NetCoroutineScope {
        // The callback runs only after await yields a parsed entity; if the request throws, the
        // callback is skipped.
        return scopeNetLife {
            block(
                Post<ConnectTypeEntity>("/ps5/get_ps5_connection_type").await()
            )
        }
    }
    //根据在线ID获取PS用户信息
    fun getPSUserID(onlineID:String,block: (PSInfoEntity) -> Unit): NetCoroutineScope {
        return scopeNetLife {
            block(
                Post<PSInfoEntity>("/ps5/get_ps5_user")
                {
                     // Sends a JSON body with the single key online_id, e.g. {"online_id":"abc"}.
                     json(mapOf("online_id" to onlineID))
                }.await()
            )
        }
    }
    //根据重定向code获取PS用户信息
    fun getPSRedirectCode(code:String,block: (PSInfoEntity) -> Unit): NetCoroutineScope {
        return scopeNetLife {
            block(
                Post<PSInfoEntity>("/ps5/get_ps5_user_by_code")
                {
                    // The redirect code goes out as the JSON body {"code": code}.
                    json(mapOf("code" to code))
                }.await()
            )
        }
    }

}
