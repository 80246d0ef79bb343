/*
 * Reads two JSON configs saved in StudentPrefs and parses them with the shared Gson instance.
 * Saving the recharge config is delegated to StudentPrefs.
 */
package com.zero.xbzx.download

import com.zero.xbzx.api.studygroup.model.RechargeServiceBean
import com.zero.xbzx.api.tw.TwConfig
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.module.login.model.StudentPrefs

/**
 * 服务配置提供者
 *
 * 读取和保存本地存储的充值服务配置与TW配置，使用GsonCreator解析JSON。
 */
class ServiceConfigProvider {

    /**
     * These members are called on the class itself, without an instance.
     */
    companion object {

        /**
         * 获取充值服务配置
         *
         * @return 充值服务配置对象，解析失败时返回null
         */
        fun getRechargeService(): RechargeServiceBean? {
            val configJson = StudentPrefs.getMainActivityConfig()
            // Any parse exception, such as one from malformed JSON, is swallowed and becomes null.
            // A null stored string also gives null, because Gson returns null for null input.
            return try {
                val gson = GsonCreator.getGson()
                gson.fromJson(configJson, RechargeServiceBean::class.java)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * 获取TW配置
         *
         * @return TW配置对象，解析失败时返回null
         */
        fun getTwConfig(): TwConfig? {
            // Follows the same pattern as getRechargeService, applied to the TW config string.
            val twJson = StudentPrefs.getTwActivityConfig()
            return try {
                val gson = GsonCreator.getGson()
                gson.fromJson(twJson, TwConfig::class.java)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * 保存充值服务配置
         *
         * @param config 充值服务配置对象
         */
        fun saveRechargeService(config: RechargeServiceBean) {
            StudentPrefs.saveMainActivityConfig(config)
        }

    }

}
