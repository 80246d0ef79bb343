package com.zero.xbzx.module.common.presenter

import android.os.Bundle
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.group.list.GroupListLoader
import com.zero.xbzx.module.grouplist.view.BaseGroupListFragment

/** Searches the student's groups by name as the text changes; pulling up loads the next page. */
abstract class SearchGroupActivity<V : BaseGroupListFragment> : AppBaseActivity<V, GroupListLoader>() {
    private var keyword = ""

    abstract override fun getDataBinder(): GroupListLoader

    /** Asks for the page after the last group shown. */
    abstract fun loadNextPage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate.setupList({ text ->
            keyword = text
            loadGroups(0)
        }, { loadNextPage() })
        loadGroups(0)
    }

    /** Loads the groups updated before [updateTime]; 0 starts from the newest. */
    fun loadGroups(updateTime: Long) {
        mBinder.load(keyword, updateTime, PAGE_SIZE)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
