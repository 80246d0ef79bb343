/*
 * QuestionPayApi and the small model classes carry the data for paying a question. PayBinder, a
 * presenter for QuestionPayDelegate, loads the balance, the cards and the answer methods, and then
 * pays. QuestionPayActivity's pay button is enabled once [loaded] has counted [pendingLoads] down
 * from 3. The balance, the card pair (cards, then the star card) and the methods each count once,
 * and a card failure also counts. Every way of paying ends in the private [pay], which sends one
 * request whose way field says how the question is paid. A failed payment sent with a password
 * forgets that password, so the next coin payment asks for it again.
 */
package com.zero.xbzx.module.chat.data

import android.app.Activity
import android.app.Dialog
import com.zero.xbzx.api.chat.model.AskQuestionParams
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.money.BuyGiftRecordApi
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.api.pay.model.VoucherInfo
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.PasswordEncoder
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.PasswordDialog
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.module.chat.view.QuestionPayDelegate
import com.zero.xbzx.module.question.presenter.QuestionPayActivity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The Retrofit endpoints behind PayBinder's api: methods and starCard fill the page, and pay makes
 * the payment.
 */
interface QuestionPayApi {
    @GET("xueba/question/methods")
    fun methods(@Query("subject") subject: String?): Observable<ResultResponse<List<AnswerMethod>>>

    @GET("xueba/pay/starCard")
    fun starCard(): Observable<ResultResponse<StarCard>>

    /** [way] 0 coins, 1 voucher, 2 question or star card, 4 select-teacher card. */
    @FormUrlEncoded
    @POST("xueba/question/pay")
    fun pay(
        @Field("groupId") groupId: String?, @Field("methodId") methodId: String, @Field("way") way: Int,
        @Field("voucherId") voucherId: String?, @Field("cardId") cardId: String?,
        @Field("teacherCardId") teacherCardId: String?, @Field("teacher") teacher: String?,
        @Field("password") password: String?
    ): Observable<ResultResponse<Boolean>>
}

/** A way of answering (1 text, 2 voice, 3 video, ...) and its price in hundredths of a coin. */
class AnswerMethod {
    var id: String = ""
    var value: Int = 0
    var name: String? = null
    var price: Int = 0
}

/**
 * loadCardInfo keeps a star card only while [expireTime] is later than the current time in
 * milliseconds.
 */
class StarCard {
    var id: String? = null
    var expireTime: Long = 0
}

/** The first usable question card: [limit] uses in all, [total] already used; [isNewFlag] when none is used yet. */
class QuestionCard(val id: String?, val limit: Int, val total: Int, val isNewFlag: Boolean)

/** Pay-password settings: [version] above 0 asks for the password unless [isClosePay] (password-free) is on. */
class PayPasswordConfig(var version: Int, var isClosePay: Boolean)

class PayBinder : BasePresenter<QuestionPayDelegate, QuestionPayApi>() {
    /** Loads still to come before paying is allowed: the balance, the cards and the methods. */
    @JvmField
    var pendingLoads = 3
    /**
     * This is 0 when the account or its amount is missing.
     */
    var balance = 0
        private set
    /**
     * Holds the encoded pay password. checkPassword sets it, and a failed payment that was sent
     * with it clears it.
     */
    var payPassword: String? = null
    var payConfig: PayPasswordConfig? = null
        private set
    var questionCard: QuestionCard? = null
        private set
    /** Uses left on the usable question cards after the first one. */
    var pendingCardCount = 0
        private set
    var starCard: StarCard? = null
        private set
    /**
     * Decides whether checkPassword asks for the existing password or has the student set a new
     * one. It comes from the account in requestBalance and becomes true once checkPassword has set
     * a password.
     */
    private var hasPassword = false

    override fun createApi(): QuestionPayApi = RetrofitHelper.create(QuestionPayApi::class.java)

    private fun loaded(activity: QuestionPayActivity) {
        // For example, with 3 pending, the third finished load brings the count to 0 and enables
        // the button. Any later call takes the count below 0 and enables it again.
        if (--pendingLoads <= 0) activity.setPayButtonEnabled(true)
    }

    /**
     * A refresh does not count down pendingLoads. A failed load does not count down either, so
     * after a failure the button stays disabled until the other loads bring the count to 0.
     */
    fun requestBalance(activity: QuestionPayActivity, refresh: Boolean) {
        request(RetrofitHelper.create(PayApi::class.java).queryAccountAndVip(false), { response ->
            val account = response.result?.account
            balance = account?.amount ?: 0
            // A blank or missing password on the account means the student still has to set one.
            hasPassword = !account?.password.isNullOrBlank()
            // payConfig is set only here, and only when it is still null. Version 1 with
            // password-free off means the password is asked for.
            payConfig = payConfig ?: PayPasswordConfig(1, false)
            if (!refresh) loaded(activity)
        }, { message, _ -> view?.showToast(message) })
    }

    fun loadCardInfo() {
        // Without the cards the page still pays by coins, so a failure only tells and counts as loaded.
        val failed = ErrorCallback { message, _ ->
            view?.showToast(message)
            (view?.context as? QuestionPayActivity)?.let { loaded(it) }
        }
        // The cards are loaded first and the star card only after them. The shared [failed]
        // callback counts the pair as loaded once, whichever of the two requests fails.
        request(RetrofitHelper.create(PayApi::class.java).mYCardList(), { response ->
            val now = System.currentTimeMillis()
            // A card is usable when it has uses left (count > 0) and has not expired. The first
            // usable card is the one offered.
            val usable = response.result.orEmpty().filter { it.count > 0 && it.expireTime > now }
            val first = usable.firstOrNull()
            // For example, total 10 and count 7 gives limit 10 and 3 used. isNewFlag is true only
            // when count equals total.
            questionCard = first?.let { QuestionCard(it.id, it.total, it.total - it.count, it.count == it.total) }
            // For example, with usable counts 7, 5 and 2, the first card offers 7 uses and
            // pendingCardCount is 5 + 2 = 7.
            pendingCardCount = usable.drop(1).sumOf { it.count }
            request(api.starCard(), { star ->
                starCard = star.result?.takeIf { it.expireTime > System.currentTimeMillis() }
                // The buttons are updated only after both the cards and the star card are known.
                view?.updateButtons()
                (view?.context as? QuestionPayActivity)?.let { loaded(it) }
            }, failed)
        }, failed)
    }

    /**
     * Only the subject goes into the request; groupId does not reach it. This load counts toward
     * pendingLoads.
     */
    fun loadTeachers(groupId: String?, subject: String?) {
        request(api.methods(subject), { response ->
            view?.setMethods(response.result.orEmpty())
            (view?.context as? QuestionPayActivity)?.let { loaded(it) }
        }, { message, _ -> view?.showToast(message) })
    }

    fun loadQuestionParams(params: AskQuestionParams) {
        // Same request as loadTeachers, but it does not count toward pendingLoads.
        request(api.methods(params.subjectvalue), { response -> view?.setMethods(response.result.orEmpty()) },
            { message, _ -> view?.showToast(message) })
    }

    /** The student's vouchers, for the voucher picker. */
    fun loadVouchers(onLoaded: (List<VoucherInfo>) -> Unit) {
        // An empty or missing result gives the callback an empty list.
        request(RetrofitHelper.create(BuyGiftRecordApi::class.java).queryMyVoucherList(1),
            { response -> onLoaded(response.result.orEmpty()) }, { message, _ -> view?.showToast(message) })
    }

    /**
     * Pays with coins (way 0) and no password. price and discount are not sent.
     */
    fun payByBalance(activity: Activity, group: AoGroup?, methodId: String, price: Int, discount: Int,
                     voucherId: String?, cardId: String?, username: String?) =
        pay(activity, group, methodId, 0, voucherId, null, cardId, username, null)

    /** Pays with coins and the pay password, asking for it (or to set one first) when it is not known yet. */
    fun payByBalanceWithTeacher(activity: Activity, delegate: QuestionPayDelegate, group: AoGroup?, methodId: String,
                                price: Int, discount: Int, voucherId: String?, cardId: String?, username: String?) {
        val password = payPassword
        // After checkPassword has filled payPassword, the retry calls this method again and takes
        // the first branch.
        if (password != null) pay(activity, group, methodId, 0, voucherId, null, cardId, username, password)
        else checkPassword(delegate, activity) { payByBalanceWithTeacher(activity, delegate, group, methodId, price, discount, voucherId, cardId, username) }
    }

    /** Gets the pay password into [payPassword]: a new one is set on the server first when the student has none. */
    fun checkPassword(delegate: QuestionPayDelegate, activity: Activity, then: () -> Unit) {
        // The delegate asks for the existing password, and the entry is stored encoded without
        // being checked here. A wrong password only shows up as a failed payment, which clears it.
        if (hasPassword) {
            delegate.askPassword(activity) { password -> payPassword = PasswordEncoder.encode(password); then() }
            return
        }
        // With no password yet, the student sets one in PasswordDialog, and it is saved on the
        // server before the payment continues.
        val dialog = PasswordDialog()
        dialog.setListener(object : PasswordDialog.PasswordDialogListener {
            override fun onConfirm(password: String, dialog: Dialog) {
                val encoded = PasswordEncoder.encode(password)
                // The same encoded value goes to the server and into payPassword, so the retry
                // pays with the password that was just set.
                request(RetrofitHelper.create(UserAuthApi::class.java).settingPayPassword(encoded), { _ ->
                    hasPassword = true
                    payPassword = encoded
                    // On failure only a toast is shown and the dialog stays open.
                    dialog.dismiss()
                    then()
                }, { message, _ -> ToastUtils.show(message) })
            }
        })
        dialog.show(activity)
    }

    fun payByVoucher(activity: Activity, group: AoGroup?, methodId: String, voucherId: String?, cardId: String?, username: String?) {
        // Without a voucher this falls back to a coin payment with whatever payPassword holds,
        // which is null if no password has been entered.
        if (voucherId.isNullOrEmpty()) pay(activity, group, methodId, 0, null, null, cardId, username, payPassword)
        else pay(activity, group, methodId, 1, voucherId, null, cardId, username, null)
    }

    /**
     * Pays with way 4, and cardId is sent in the teacherCardId field.
     */
    fun payBySelectedTeacher(activity: Activity, group: AoGroup?, username: String?, cardId: String?, methodId: String) =
        pay(activity, group, methodId, 4, null, null, cardId, username, null)

    /**
     * Pays with way 2: payCardId is the question or star card that pays, and cardId is sent as the
     * teacher card.
     */
    fun payWithCard(group: AoGroup?, methodId: String, payCardId: String?, username: String?, activity: Activity, cardId: String?) =
        pay(activity, group, methodId, 2, null, payCardId, cardId, username, null)

    private fun pay(activity: Activity, group: AoGroup?, methodId: String, way: Int, voucherId: String?,
                    payCardId: String?, teacherCardId: String?, username: String?, password: String?) {
        view?.showLoading()
        request(api.pay(group?.groupId, methodId, way, voucherId, payCardId, teacherCardId, username, password), { _ ->
            view?.hideLoading()
            ToastUtils.show("支付成功")
            EventBus.getInstance().post(BusEvent("student_question_success"))
            // The success event is posted before the page closes.
            activity.finish()
        }, { message, _ ->
            view?.hideLoading()
            // Only payments sent with a password clear it, so after a wrong password the next coin
            // payment asks again.
            if (password != null) payPassword = null
            ToastUtils.show(message)
        })
    }
}
