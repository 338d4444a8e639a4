package com.veltetro.movingrtc.interfaces.epic

/**
 * Has no members, so implementing it adds no obligations.
 */
interface IEpicPaaS {

}
