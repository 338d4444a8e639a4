/*
 * Wraps four cloud-game backend POST calls, each launched in the given view model's network scope.
 * Each call sends a JSON body containing UserManager.token, waits for the typed response, and
 * passes it to the caller's block. Where an errorInv callback is given, failures are routed to it.
 */
package com.xj.cloud.data.repository

import androidx.lifecycle.scopeNetLife
import com.drake.net.Post
import com.drake.net.scope.AndroidScope
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.cloud.data.model.entity.AuthTokenEntity
import com.xj.cloud.data.model.entity.ReNewTokenEntity
import com.xj.cloud.data.model.entity.StartTokenEntity
import com.xj.cloud.data.model.entity.UserTimeEntity
import com.xj.common.user.UserManager
import kotlinx.coroutines.Deferred

/**
 * vm supplies the coroutine scope from which every request here is launched.
 */
class CloudGameInfoRepository(val vm: BaseViewModel) {

    fun getReNewToken(
        lastDeadline: String,
        session: String,
        queueId: String,
        errorInv: () -> Unit, block: (ReNewTokenEntity) -> Unit
    ) = vm.scopeNetLife {
        // Post starts the request as a Deferred, and await suspends until the body is parsed into
        // ReNewTokenEntity.
        val async: Deferred<ReNewTokenEntity> = Post<ReNewTokenEntity>("cloud/game/renew_token") {
            json(
                mapOf(
                    "lastDeadline" to lastDeadline,
                    "queue_id" to queueId,
                    "token" to UserManager.token,
                    "session" to session
                )
            )
        }
        async.await().let {
            block(it)
        }
    }.catch {
        // The throwable is discarded, so callers only learn that renewal failed, not why.
        errorInv()
    }

    fun getAutoToken(
        session: String,
        cloud_game_id: String,
        errorInv: (String?) -> Unit,
        block: (AuthTokenEntity) -> Unit
    ) = vm.scopeNetLife {
        val async: Deferred<AuthTokenEntity> = Post<AuthTokenEntity>("cloud/game/auth_token") {
            json(
                mapOf(
                    "token" to UserManager.token,
                    "session" to session,
                    "user" to UserManager.uid,
                    "app_id" to cloud_game_id
                )
            )
        }
        async.await().let {
            block(it)
        }
    }.catch {
        // it.message.toString() turns a null message into the text "null", so errorInv always
        // receives a non-null string.
        errorInv(it.message.toString())
    }

    fun getStartToken(
        session: String,
        gameId: String,
        errorInv: (String?) -> Unit,
        block: (StartTokenEntity) -> Unit
    ):AndroidScope {
        // The AndroidScope is returned explicitly so callers can hold on to it, for example to
        // cancel the start request.
        return vm.scopeNetLife {
            val async: Deferred<StartTokenEntity> = Post<StartTokenEntity>("cloud/game/start_token") {
                json(
                    mapOf(
                        "game_id" to gameId,
                        "token" to UserManager.token,
                        "session" to session
                    )
                )
            }
            async.await().let {
                block(it)
            }
        }.catch {
            errorInv(it.message.toString())
        }
    }


    fun checkUserTimer(block: (UserTimeEntity) -> Unit) = vm.scopeNetLife {
        // Only the token is sent, and no catch handler is attached, so block is not called when
        // the request fails.
        val async: Deferred<UserTimeEntity> = Post<UserTimeEntity>("/cloud/game/check_user_timer") {
            json(
                mapOf(
                    "token" to UserManager.token
                )
            )
        }
        async.await().let {
            block(it)
        }
    }
}
