package com.zero.xbzx.download

import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.config.CommonConfig
import com.zero.xbzx.greendao.gen.CommonConfigDao

/**
 * 通用配置存储工具类
 *
 * 提供统一的键值对存储功能，支持int、long、String、boolean等多种数据类型。
 * 底层使用GreenDao数据库进行数据持久化。
 *
 * 主要作用：
 * 1. 存储应用的各种配置信息
 * 2. 提供统一的配置读写接口
 * 3. 支持多种数据类型的存储和读取
 * 4. 数据持久化，应用重启后仍然保留
 */
object CommonConfigStore {

    /**
     * 获取int类型的配置值
     *
     * @param key 配置项的键名
     * @param default 默认值，当找不到对应键时返回
     * @return 对应键的int值，如果不存在则返回默认值
     */
    fun getInt(key: String, default: Int): Int {
        // 从数据库查询配置项
        val configInDb: CommonConfig? = GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .queryBuilder()
            .where(CommonConfigDao.Properties.Name.eq(key))
            .build()
            .unique()
        // 如果找到配置项则返回其值，否则返回默认值
        return if (configInDb != null) {
            // unique() returns null when no row has this name; GreenDao throws when more than one
            // row matches. A found row always yields its int field, even if it was written by
            // another put method. The default applies only when no row exists.
            configInDb.intValue
        } else {
            default
        }
    }

    /**
     * 获取long类型的配置值
     *
     * @param key 配置项的键名
     * @param default 默认值，当找不到对应键时返回
     * @return 对应键的long值，如果不存在则返回默认值
     */
    fun getLong(key: String, default: Long): Long {
        // 从数据库查询配置项
        val commonConfig = GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .queryBuilder()
            .where(CommonConfigDao.Properties.Name.eq(key))
            .build()
            .unique()
        // 如果找到配置项则返回其值，否则返回默认值
        return if (commonConfig != null) {
            // Same rule as getInt: the default is returned only for a missing row, never for a row
            // stored under another type.
            commonConfig.getLongValue()
        } else default
    }

    /**
     * 获取String类型的配置值
     *
     * @param key 配置项的键名
     * @param defaultValue 默认值，当找不到对应键时返回
     * @return 对应键的String值，如果不存在则返回默认值
     */
    fun getString(key: String, defaultValue: String): String {
        // 从数据库查询配置项
        val configInDb: CommonConfig? = GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .queryBuilder()
            .where(CommonConfigDao.Properties.Name.eq(key))
            .build()
            .unique()
        // 如果找到配置项且值不为空则返回其值，否则返回默认值
        return configInDb?.stringValue ?: defaultValue
    }

    /**
     * 获取boolean类型的配置值
     *
     * @param key 配置项的键名
     * @param default 默认值，当找不到对应键时返回
     * @return 对应键的boolean值，如果不存在则返回默认值
     */
    fun getBoolean(key: String, default: Boolean): Boolean {
        // 从数据库查询配置项
        val configInDb: CommonConfig? = GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .queryBuilder()
            .where(CommonConfigDao.Properties.Name.eq(key))
            .build()
            .unique()
        // 如果找到配置项则返回其值，否则返回默认值
        return if (configInDb != null) {
            // A row written by putInt, putLong or putString under this key still counts as found,
            // so the default is not used.
            configInDb.booleanValue
        } else {
            default
        }
    }

    /**
     * 存储int类型的配置值
     *
     * @param key 配置项的键名
     * @param value 要存储的int值
     */
    fun putInt(key: String, value: Int) {
        // 创建配置对象并插入或替换到数据库
        val config = CommonConfig(key, value)
        // insertOrReplace replaces a row with the same primary key instead of failing. Every read
        // and write in this object queries the database synchronously on the caller's thread.
        GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .insertOrReplace(config)
    }

    /**
     * 存储long类型的配置值
     *
     * @param key 配置项的键名
     * @param value 要存储的long值
     */
    fun putLong(key: String, value: Long) {
        // 创建配置对象并插入或替换到数据库
        val config = CommonConfig(key, value)
        GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .insertOrReplace(config)
    }

    /**
     * 存储String类型的配置值
     *
     * @param key 配置项的键名
     * @param value 要存储的String值
     */
    fun putString(key: String, value: String) {
        // 创建配置对象并插入或替换到数据库
        val config = CommonConfig(key, value)
        GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .insertOrReplace(config)
    }

    /**
     * 存储boolean类型的配置值
     *
     * @param key 配置项的键名
     * @param value 要存储的boolean值
     */
    fun putBoolean(key: String, value: Boolean) {
        // 创建配置对象并插入或替换到数据库
        val config = CommonConfig(key, value)
        GreenDaoManager.getInstance()
            .daoSession
            .commonConfigDao
            .insertOrReplace(config)
    }
}
