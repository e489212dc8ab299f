/*
 * Loads paged question lists for one list view, filtered by category and sort order. Each request
 * runs on the IO scheduler and its result arrives on the main thread. subscribe() asks the view to
 * refresh, and each request's subscription is held in a shared CompositeSubscription that
 * unsubscribe() clears. The page number decides whether the view replaces or extends its list.
 */
package com.jalnolio.c.qa.presenter;

import android.support.annotation.NonNull;

import com.jalnolio.c.NetworkService;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.contract.QaListContract;
import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.lib.RxBus;
import com.jalnolio.lib.net.HttpResult;
import com.jalnolio.lib.net.RequestFactory;
import com.jalnolio.lib.util.LogUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QaListPresenter implements QaListContract.Presenter {
    @NonNull private final QaListContract.View mQaListView;
    @NonNull private CompositeSubscription mSubscriptions;
    private RxBus rxBus;

    public QaListPresenter(@NonNull QaListContract.View qaListView) {
        mQaListView = qaListView;
        mSubscriptions = new CompositeSubscription();

        mQaListView.setPresenter(this);
        rxBus = RxBus.getInstance();
    }

    @Override
    public void subscribe() {
        mQaListView.refreshQaList();
    }

    @Override
    public void unsubscribe() {
        // clear() cancels pending requests while keeping the composite usable for the next
        // getQuestionList.
        mSubscriptions.clear();
    }

    @Override
    public void getQuestionList(int categoryId, int sort ,int page) {
        // The second argument is fixed at 1; only category, sort and page come from the caller.
        Subscription questionListSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getQuestionList(CC.getUCode(), 1, categoryId, sort, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<QuestionListEntity>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The indicator stops on both paths, here before the error view is shown.
                        mQaListView.onRefreshComplete();
                        LogUtils.e(e.getMessage(), e);
                        mQaListView.showError();
                    }

                    @Override
                    public void onNext(HttpResult<QuestionListEntity> questionListHttpResult) {
                        mQaListView.onRefreshComplete();
                        QuestionListEntity questionList = questionListHttpResult.getData();
                        // Page 1 replaces the list, and any other number, including 0 or
                        // negatives, appends: getQuestionList(c, s, 1) ends in showQuestionList,
                        // and getQuestionList(c, s, 3) ends in showMoreQuestionList.
                        if (page == 1) {
                            mQaListView.showQuestionList(questionList);
                        } else {
                            mQaListView.showMoreQuestionList(questionList);
                        }
                    }
                });
        mSubscriptions.add(questionListSubscription);
    }
}
