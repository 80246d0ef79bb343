package com.zero.xbzx.common.db

import com.zero.xbzx.App
import com.zero.xbzx.common.utils.AppScoped
import com.zero.xbzx.greendao.gen.DaoMaster
import com.zero.xbzx.greendao.gen.DaoSession

/**
 * The app's greenDAO database ("xbzx.db"), opened once through [DaoMaster.DevOpenHelper] on the
 * application context. [daoSession] (also [dao]) gives the DAOs of all entity tables.
 */
class GreenDaoManager private constructor() {

    private val daoMaster: DaoMaster =
        DaoMaster(DaoMaster.DevOpenHelper(App.instance().context, DB_NAME).writableDb)

    val daoSession: DaoSession = daoMaster.newSession()

    fun dao(): DaoSession = daoSession

    companion object {
        const val DB_NAME = "xbzx.db"

        private val current = AppScoped { GreenDaoManager() }

        /** The database of the running Application (a new Application, as in each test, opens its own). */
        @JvmStatic
        fun getInstance(): GreenDaoManager = current.get()
    }
}
