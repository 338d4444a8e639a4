package com.xj.base.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** Adds [fragment] into the container [containerId] and shows it alone there. */
fun addFragmentToContainer(containerId: Int, fragmentManager: FragmentManager, fragment: Fragment) {
    val transaction = fragmentManager.beginTransaction()
    for (added in fragmentManager.fragments) {
        if (added.id == containerId) transaction.hide(added)
    }
    transaction.add(containerId, fragment, fragment.javaClass.name)
    transaction.commitAllowingStateLoss()
}

fun FragmentManager.hideAllFragments() {
    val transaction = beginTransaction()
    for (fragment in fragments) {
        transaction.hide(fragment)
    }
    transaction.commitAllowingStateLoss()
}

/** Shows [fragment] and hides the other fragments of its container. */
fun FragmentManager.showHideFragment(fragment: Fragment) {
    val transaction = beginTransaction()
    for (added in fragments) {
        if (added !== fragment && added.id == fragment.id) transaction.hide(added)
    }
    transaction.show(fragment)
    transaction.commitAllowingStateLoss()
}

fun FragmentActivity.showHideFragment(fragment: Fragment) {
    supportFragmentManager.showHideFragment(fragment)
}

/**
 * Adds [fragments] into the container [containerId] and shows the one at [showIndex]; the
 * others stay hidden until shown with showHideFragment.
 */
fun FragmentActivity.c(containerId: Int, showIndex: Int, vararg fragments: Fragment) {
    val transaction = supportFragmentManager.beginTransaction()
    fragments.forEachIndexed { index, fragment ->
        transaction.add(containerId, fragment, fragment.javaClass.name)
        if (index != showIndex) transaction.hide(fragment)
    }
    transaction.commitAllowingStateLoss()
}
