/*
 * Loads the Q&A home data and pages of recommended questions for one home view. Each request runs
 * on the IO scheduler and delivers its result on the Android main thread. The constructor
 * registers itself with the view, and subscribe() asks the view to refresh. Data reaches the view
 * through getQaHome and getRecommendQaList. Every request's subscription goes into one shared
 * CompositeSubscription, so unsubscribe() can cancel all in-flight calls at once.
 */
package com.jalnolio.c.qa.presenter;

import android.support.annotation.NonNull;

import com.jalnolio.c.NetworkService;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.contract.QAHomeContract;
import com.jalnolio.c.qa.model.QARecommendEntity;
import com.jalnolio.c.qa.model.QaHomeEntity;
import com.jalnolio.lib.RxBus;
import com.jalnolio.lib.net.HttpResult;
import com.jalnolio.lib.net.RequestFactory;
import com.jalnolio.lib.util.LogUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QAHomePresenter implements QAHomeContract.Presenter {
    @NonNull private final QAHomeContract.View mQAHomeView;
    /**
     * Holds the subscription of each request this presenter starts, until unsubscribe clears them.
     */
    @NonNull private CompositeSubscription mSubscriptions;
    private RxBus rxBus;

    public QAHomePresenter(@NonNull QAHomeContract.View qaHomeView) {
        mQAHomeView = qaHomeView;
        mSubscriptions = new CompositeSubscription();

        // The view receives the presenter here, after mQAHomeView and mSubscriptions are already
        // assigned.
        mQAHomeView.setPresenter(this);
        rxBus = RxBus.getInstance();
    }

    @Override
    public void subscribe() {
        // No request is made here; the first load is left to the view's refresh.
        mQAHomeView.refreshQaHome();
    }

    @Override
    public void unsubscribe() {
        // clear(), unlike unsubscribe(), cancels pending requests without making the composite
        // reject requests added later, so the view can subscribe again.
        mSubscriptions.clear();
    }

    @Override
    public void getQaHome() {
        Subscription qaHomeSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getQuestionHome(CC.getUCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<QaHomeEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The refresh indicator is stopped before the error view is shown, so it
                        // does not keep spinning after a failure.
                        mQAHomeView.onRefreshComplete();
                        LogUtils.e(e.getMessage(), e);
                        mQAHomeView.showError();
                    }

                    @Override
                    public void onNext(HttpResult<QaHomeEntity> qaHomeEntityHttpResult) {
                        QaHomeEntity qaHomeEntity = qaHomeEntityHttpResult.getData();
                        mQAHomeView.onRefreshComplete();
                        mQAHomeView.showQaHome(qaHomeEntity);
                    }
                });
        mSubscriptions.add(qaHomeSubscription);
    }

    @Override
    public void getRecommendQaList(int page) {
        Subscription getRecommendListSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getRecommendQaList(CC.getUCode(), page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<List<QARecommendEntity>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the refresh indicator stops; the list already shown
                        // stays, and no error view appears, unlike in getQaHome.
                        mQAHomeView.onRefreshComplete();
                        LogUtils.e(e.getMessage(), e);

                    }

                    @Override
                    public void onNext(HttpResult<List<QARecommendEntity>> qaLists) {
                        List<QARecommendEntity> recommendList = qaLists.getData();
                        mQAHomeView.onRefreshComplete();
                        mQAHomeView.updateQaList(recommendList);
                    }
                });
        mSubscriptions.add(getRecommendListSubscription);
    }
}
