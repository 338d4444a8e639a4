package com.xj.common.view

/** A list that tracks its selected row apart from view focus. */
interface SelectRecyclerView {
    var mCurrentSelectPosition: Int
    var mAdapterCount: Int
}
