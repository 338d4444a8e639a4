/*
 * Declares a class whose body and companion object have no members.
 */
package com.veltetro.movingrtc.virtualhandle

class VirtualHandleOperator {
    companion object {

    }


}
