/*
 * Stores the list of host configurations as one JSON string in shared preferences, with entries
 * told apart by hostId. Each write method reads the whole list, changes it and writes it all back
 * through saveAllConfig.
 */
package com.xj.psplay.ui.utils

import android.util.Log

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken
import com.xj.psplay.ui.entity.HostsEntity

object PSStreamConfigHelper {

    private const val SP_NAME = "PSStreamConfig"
    private const val LOCAL_REGISTER_CONFIG = "LocalRegisterConfig"

    fun getAllConfig(): MutableList<HostsEntity> {
        SPUtils.getInstance(SP_NAME).getString(LOCAL_REGISTER_CONFIG, "")?.let {
            val configDao: MutableList<HostsEntity>? =
                GsonUtils.fromJson<MutableList<HostsEntity>>(
                    it,
                    object : TypeToken<List<HostsEntity>>() {}.type
                )
            // A null parse falls back to a new empty list, so callers get a list they can modify
            // and save back.
            return configDao ?: arrayListOf()
        }
        return arrayListOf()
    }



    /**
     * Decodes the full list on each call and returns the first entry with that hostId, or null.
     */
    fun getKeyConfig(hostId: String): HostsEntity? {
        return getAllConfig().find { it.hostId == hostId }
    }

    fun saveAllConfig(configList: MutableList<HostsEntity>) {
        SPUtils.getInstance(SP_NAME).put(LOCAL_REGISTER_CONFIG, GsonUtils.toJson(configList))
    }

    fun deleteAllConfig() {
        SPUtils.getInstance(SP_NAME).remove(LOCAL_REGISTER_CONFIG)
    }

    fun saveConfig(config: HostsEntity) {
        val currentConfigs = getAllConfig()
        // Upsert: the first entry with the same hostId is replaced in place, otherwise the config
        // is appended.
        val existingIndex = currentConfigs.indexOfFirst { it.hostId == config.hostId }

        if (existingIndex != -1) {
            // 如果已存在相同地址的配置，则更新该配置
            currentConfigs[existingIndex] = config
        } else {
            // 如果不存在相同地址的配置，则添加新配置
            currentConfigs.add(config)
        }

        saveAllConfig(currentConfigs)
    }

    /**
     * Unlike saveConfig, an unknown hostId leaves storage untouched.
     */
    fun updateConfig(config: HostsEntity) {
        val currentConfigs = getAllConfig()
        val existingIndex = currentConfigs.indexOfFirst { it.hostId == config.hostId }

        if (existingIndex != -1) {
            currentConfigs[existingIndex] = config
            saveAllConfig(currentConfigs)
        }
    }

    fun deleteConfig(hostId: String) {
        val currentConfigs = getAllConfig()

        // Drops every entry with this hostId; a smaller size is how a removal is detected.
        val newConfigs = currentConfigs.filter {
            it.hostId != hostId // 排除需要删除的元素
        }.toMutableList() // 将结果转换为可变列表

        // 检查是否真的有元素被删除
        if (newConfigs.size < currentConfigs.size) {
            // 找到了匹配项并已删除，保存更新后的列表
            saveAllConfig(newConfigs)
        } else {
            // 没有找到匹配项，不执行保存操作
            Log.d("deleteConfig", "未找到指定地址的配置，不进行保存: $hostId")
        }
    }

}
