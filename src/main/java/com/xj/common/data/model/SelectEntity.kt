package com.xj.common.data.model

/** A list entry with a selection state (0 none, 1 selected, 2 selected while focus is elsewhere). */
open class SelectEntity {
    open var id: Int = 0
    var selectStatus: Int = 0
}
