package com.zero.xbzx.module.evaluation.im

/** Hears changes of the student's question groups (IMProvider's listener registry). */
interface GroupDataCallback<T> {
    fun onSuccess(groupList: List<T>?)
    fun onFailure()
    fun onRefreshList(groupList: List<T>?)
    fun onLoadMore(groupList: List<T>?)
    fun onGroupAdded(group: T?)
    fun onGroupUpdated(group: T?)
    fun onGroupDeleted(group: T?)
}
