package com.zero.xbzx.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.zero.xbzx.util.IntentUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Starts Activity [T] with the pairs as Intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) {
    val intent = IntentUtils.putExtras(Intent(this, T::class.java), *pairs)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** Starts Activity [T] from this Fragment with the pairs as Intent extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg pairs: Pair<String, Any?>) {
    startActivity(IntentUtils.putExtras(Intent(requireContext(), T::class.java), *pairs))
}

/** Starts Activity [T] for a result with the pairs as Intent extras. */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg pairs: Pair<String, Any?>) {
    startActivityForResult(IntentUtils.putExtras(Intent(this, T::class.java), *pairs), requestCode)
}

/** Works on the io scheduler and delivers on the main thread. */
fun <T> Observable<T>.schedulerTransform(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Sets this listener on each of [views] that is not null. */
fun View.OnClickListener.setOnClickListeners(vararg views: View?) = IntentUtils.setClickListeners(this, *views)

/** [dp] density-independent pixels in pixels on this context's display. */
fun Context.dp2px(dp: Float): Float = IntentUtils.dpToPx(this, dp)

/** True when this Activity is null, finishing or destroyed. */
fun android.app.Activity?.isActivityInvalid(): Boolean = IntentUtils.isActivityInvalid(this)

/** True when this user is not null and a real account (see UserInfo.isUserInfoValid). */
fun com.zero.xbzx.module.login.model.UserInfo?.isUserInfoValid(): Boolean = this != null && this.isUserInfoValid()
