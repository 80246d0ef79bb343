package com.zero.xbzx.common.mvp.databind;

import com.zero.xbzx.common.okhttp.result.ResultException;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.utils.ErrorHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the data binders: {@link #getApi()} is made once by {@link #createApi()} (usually
 * {@code RetrofitHelper.create(SomeApi.class)}), and {@link #request}/{@link #subscribe} run a call on
 * the io scheduler and deliver on the main thread. A {@link ResultResponse} whose code is not
 * success goes to the ErrorCallback. Every call still running is disposed when the view is
 * detached, so no callback reaches a view that has gone away.
 *
 * @param <V>   the view delegate
 * @param <Api> the server API
 */
public abstract class BasePresenter<V, Api> implements DataBinder<V, Api> {
    private V view;
    private Api api;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Makes the API this binder calls. */
    protected abstract Api createApi();

    public Api getApi() {
        if (api == null) {
            api = createApi();
        }
        return api;
    }

    /** The attached view, or null once it is detached. */
    public V getView() {
        return view;
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        disposables.clear();
        view = null;
    }

    /** Runs {@code observable}; its item goes to {@code success}, a failure to {@code error}. */
    public <T> void request(Observable<? extends T> observable, SuccessCallback<? super T> success,
                            ErrorCallback error) {
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    if (item instanceof ResultResponse && !((ResultResponse<?>) item).isSuccess()) {
                        ResultResponse<?> response = (ResultResponse<?>) item;
                        ErrorHandler.handle(new ResultException(response.getCode(), response.getMessage()), error);
                    } else if (success != null) {
                        success.onSuccess(item);
                    }
                }, throwable -> ErrorHandler.handle(throwable, error)));
    }

    /** The same as {@link #request}. */
    public <T> void subscribe(Observable<? extends T> observable, SuccessCallback<? super T> success,
                              ErrorCallback error) {
        request(observable, success, error);
    }
}
