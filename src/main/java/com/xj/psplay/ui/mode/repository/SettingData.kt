/*
 * Builds the fixed lists of rows for a settings screen: a section-title list, plus one list of
 * entries each for the basic, streaming and export/import sections. Every function creates a fresh
 * mutable list and resolves each label through StringUtils.getString at call time. So the text
 * follows the current string resources, and a caller can change its copy without affecting later
 * calls. The object keeps no state, and ids restart at 1 in every list.
 */
package com.xj.psplay.ui.mode.repository

import com.blankj.utilcode.util.StringUtils
import com.xj.language.R
import com.xj.psplay.ui.mode.entity.BasicSettingEntity
import com.xj.psplay.ui.mode.entity.SettingTitleFocusEntity

object SettingData {
    /**
     * 基础数据
     */
    fun getBasicSettingDataList(): MutableList<BasicSettingEntity> {
        // Holds seven rows with ids 1 to 7, each with a title and a tips text. Some rows reuse the
        // title/des variables and others pass the strings inline, which gives the same result.
        val list = mutableListOf<BasicSettingEntity>()
        var title = StringUtils.getString(R.string.psstream_swap_button)
        var des = StringUtils.getString(R.string.psstream_swap_button_tips)
        // The first argument is a fixed id, not a list position.
        list.add(BasicSettingEntity(1, title, des))
        list.add(BasicSettingEntity(2, StringUtils.getString(R.string.psstream_on_screen_controls), StringUtils.getString(R.string.psstream_on_screen_controls_tips)))
        list.add(BasicSettingEntity(3, StringUtils.getString(R.string.psstream_touchpad_only), StringUtils.getString(R.string.psstream_touchpad_only_tips)))
        title = StringUtils.getString(R.string.psstream_vibration)
        des = StringUtils.getString(R.string.psstream_vibration_tips)
        list.add(BasicSettingEntity(4, title, des))
        title = StringUtils.getString(R.string.psstream_somatosensory)
        des = StringUtils.getString(R.string.psstream_somatosensory_tips)
        list.add(BasicSettingEntity(5, title, des))
        list.add(BasicSettingEntity(6, StringUtils.getString(R.string.psstream_log_verbose), StringUtils.getString(R.string.psstream_log_verbose_tips)))
        list.add(BasicSettingEntity(7, StringUtils.getString(R.string.psstream_logs), StringUtils.getString(R.string.psstream_logs_tips)))
        return list
    }

    /**
     * 导入导出
     */
    fun getExportImportDataListDataList(): MutableList<BasicSettingEntity> {
        // Holds two rows, ids 1 and 2, each with a title and a tips text; the list order follows
        // the ids.
        val list = mutableListOf<BasicSettingEntity>()
        var title = StringUtils.getString(R.string.psstream_export_settings)
        var des = StringUtils.getString(R.string.psstream_export_settings_tips)
        list.add(BasicSettingEntity(1, title, des))
        title = StringUtils.getString(R.string.psstream_import_settings)
        des = StringUtils.getString(R.string.psstream_import_settings_tips)
        list.add(BasicSettingEntity(2, title, des))
        return list
    }


    /**
     * Builds four streaming rows, ids 1 to 4, through the title-only constructor, so none of these
     * entries is given a tips text here.
     */
    fun getStreamSettingDataList(): MutableList<BasicSettingEntity> {
        val list = mutableListOf<BasicSettingEntity>()
        var title = StringUtils.getString(R.string.psstream_resolution)
        list.add(BasicSettingEntity(1, title))

        title = StringUtils.getString(R.string.psstream_frame_rate)
        list.add(BasicSettingEntity(2, title))

        title = StringUtils.getString(R.string.psstream_encoding_method)
        list.add(BasicSettingEntity(3, title))

        title = StringUtils.getString(R.string.psstream_code_rate)
        list.add(BasicSettingEntity(4, title))
        return list
    }


    /**
     * 标题数据
     */
    fun getTitleDataList(): MutableList<SettingTitleFocusEntity> {
        val list = mutableListOf<SettingTitleFocusEntity>()
        var title = StringUtils.getString(R.string.psstream_basic_settings)
        // Only the first title starts selected; it is highlighted once the list takes focus.
        list.add(SettingTitleFocusEntity(1, title, isFocus = true, selectStatus = 2))
        title = StringUtils.getString(R.string.psstream_streaming_settings)
        // The remaining titles take the constructor defaults for focus and selection, and their
        // ids continue from 1 up to 3.
        list.add(SettingTitleFocusEntity(2, title))
        list.add(SettingTitleFocusEntity(3, StringUtils.getString(R.string.psstream_export_import_settings)))
        return list
    }
}
