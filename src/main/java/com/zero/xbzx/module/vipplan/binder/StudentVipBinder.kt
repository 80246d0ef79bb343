package com.zero.xbzx.module.vipplan.binder

import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.vipuser.view.StudentVipViewDelegate

/** Loads the VIP page: the student's super-VIP state and the teachers who answer VIP questions, a page at a time. */
class StudentVipBinder : BasePresenter<StudentVipViewDelegate, PayApi>() {
    private var education: String? = null
    private var reloading = false

    override fun createApi(): PayApi = RetrofitHelper.create(PayApi::class.java)

    override fun attachView(view: StudentVipViewDelegate) {
        super.attachView(view)
        view.onReload = { reloading = true; load(education) }
    }

    fun load(education: String?) {
        this.education = education
        view?.setEducation(education)
        request(api.queryAccountAndVip(true), { response -> view?.showVip(response.result?.vipUser) },
            { message, _ -> view?.showToast(message) })
        val page = if (reloading) 1 else (view?.page ?: 0) + 1
        reloading = false
        request(RetrofitHelper.create(StudentActivityApi::class.java).recommendListApi(page, null, null),
            { response -> view?.showTeachers(response.result.orEmpty(), page) },
            { message, _ -> view?.showTeachersError(message) })
    }
}
