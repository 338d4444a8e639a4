/*
 * Gives the home screen the discovered consoles. The DiscoveryManager lives as long as this
 * ViewModel and is disposed when it is cleared.
 */
package com.xj.psplay.ui.home.vm

import androidx.lifecycle.LiveData
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.psplay.discovery.DiscoveryManager
import com.xj.psplay.lib.DiscoveryHost

class HomePSVM : BaseViewModel() {
    val discoveryManager = DiscoveryManager()

    val displayHosts: LiveData<List<DiscoveryHost>> get() = discoveryManager.discoveredHosts

    override fun onCleared() {
        super.onCleared()
        discoveryManager.dispose()
    }
}
