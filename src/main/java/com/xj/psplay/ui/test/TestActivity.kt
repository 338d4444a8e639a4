/*
 * Activity that shows no layout; on create it only obtains the settings view model.
 */
package com.xj.psplay.ui.test

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.xj.psplay.ui.setting.PsSettingVM

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isChangingConfigurations
        // The provider keeps this instance across configuration changes.
        var set = ViewModelProvider(this).get(
            PsSettingVM::class.java
        )
    }
}
