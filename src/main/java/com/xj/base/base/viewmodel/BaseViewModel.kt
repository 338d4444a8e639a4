package com.xj.base.base.viewmodel

import androidx.lifecycle.ViewModel

/**
 * View model of the screens built on BaseVmActivity/BaseVmFragment. Screens with no state of
 * their own use it as it is, so it can be made by ViewModelProvider.
 */
open class BaseViewModel : ViewModel()
