/*
 * Holds the settings screen's data: at construction it copies the title, basic, stream and
 * export/import lists from SettingData into private ArrayLists. Callers get those same lists back
 * through read-only List types, so each getter call returns the same instance. The screen sets the
 * two focus flags to steer focus between panes. The string fields hold the default stream
 * settings.
 */
package com.xj.psplay.ui.setting

import com.blankj.utilcode.util.ActivityUtils
import com.drake.channel.sendEvent
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.psplay.common.Preferences
import com.xj.psplay.ui.event.RestConfigEvent
import com.xj.psplay.ui.mode.entity.BasicSettingEntity
import com.xj.psplay.ui.mode.entity.SettingTitleFocusEntity
import com.xj.psplay.ui.mode.repository.SettingData

class PsSettingVM : BaseViewModel() {

    private val mTitleDataList = ArrayList<SettingTitleFocusEntity>()
    private val _basicSettingDataList = ArrayList<BasicSettingEntity>()
    private val _streamSettingDataList = ArrayList<BasicSettingEntity>()
    private val _exportImportDataList = ArrayList<BasicSettingEntity>()

    var streamSettingFragmentHasFocus: Boolean = false  //在流设置界面时，左侧是否有焦点，有则右侧列表获取焦点
    var bitrateInputEtFocus: Boolean = false  //在流比特率输入界面时，左侧是否有焦点


    /**
     * Each list is filled once here, so later changes in SettingData only show up in a newly
     * created view model.
     */
    init {
        mTitleDataList.clear()
        mTitleDataList.addAll(SettingData.getTitleDataList())

        _basicSettingDataList.clear()
        _basicSettingDataList.addAll(SettingData.getBasicSettingDataList())

        _streamSettingDataList.clear()
        _streamSettingDataList.addAll(SettingData.getStreamSettingDataList())

        _exportImportDataList.clear()
        _exportImportDataList.addAll(SettingData.getExportImportDataListDataList())
    }

    fun getTitleDataList(): List<SettingTitleFocusEntity> {
        return mTitleDataList
    }


    val basicSettingDataList: List<BasicSettingEntity> get() = _basicSettingDataList

    fun getExportImportDataListDataList(): List<BasicSettingEntity> {
        return _exportImportDataList
    }

    fun getStreamSettingDataList(): List<BasicSettingEntity> {
        return _streamSettingDataList
    }


    /**
     * Only posts RestConfigEvent on the channel; any resetting is done by whoever subscribes to
     * that event.
     */
    fun reset() {
        sendEvent(RestConfigEvent())
    }

    /**
     * Lazy, so the top activity is read on first access rather than when the view model is
     * created.
     */
    private val preferences: Preferences by lazy { Preferences(ActivityUtils.getTopActivity()) }
    /**
     * Defaults are kept as strings, for example bitRate "15000".
     */
    var resolution = "1080P"      // 分辨率
    var frameRate = "60"          //帧率
    var encodingType = "H265"     //编码
    var bitRate = "15000"        //比特率

}
