package com.zero.xbzx.module.group.list

import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.module.grouplist.view.BaseGroupListFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Finds the student's groups by name off the main thread, a page at a time, and shows them in the view. */
abstract class GroupListLoader : DataBinder<BaseGroupListFragment, Unit> {
    private var view: BaseGroupListFragment? = null
    private var loading: Disposable? = null

    /** Groups whose name holds [keyword], updated before [createTime] (all when 0 or less), newest first. */
    abstract fun queryGroups(keyword: String, createTime: Long, limit: Int): List<AoGroup>?

    fun load(keyword: String, createTime: Long, limit: Int) {
        loading?.dispose()
        loading = Observable.fromCallable { queryGroups(keyword, createTime, limit).orEmpty() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { groups -> view?.showGroups(groups, createTime <= 0) }
    }

    override fun attachView(view: BaseGroupListFragment) {
        this.view = view
    }

    override fun detachView() {
        loading?.dispose()
        view = null
    }
}
