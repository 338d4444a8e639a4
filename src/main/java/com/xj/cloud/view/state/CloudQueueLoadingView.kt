/*
 * An empty View subclass with only a context constructor.
 */
package com.xj.cloud.view.state

import android.content.Context
import android.view.View

class CloudQueueLoadingView(context: Context) : View(context) {

}
