/*
 * Loads paged topic lists for one list view, with each request on the IO scheduler and the result
 * on the main thread. subscribe() asks the view to refresh, and every request's subscription is
 * kept in one CompositeSubscription that unsubscribe() clears. The page number picks between
 * replacing and extending the view's list.
 */
package com.jalnolio.c.qa.presenter;

import android.support.annotation.NonNull;

import com.jalnolio.c.NetworkService;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.contract.TopicListContract;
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

public class TopicListPresenter implements TopicListContract.Presenter {
    @NonNull private final TopicListContract.View mTopicListView;
    @NonNull private CompositeSubscription mSubscriptions;
    private RxBus rxBus;

    public TopicListPresenter(@NonNull TopicListContract.View topicListView) {
        mTopicListView = topicListView;
        mSubscriptions = new CompositeSubscription();

        mTopicListView.setPresenter(this);
        rxBus = RxBus.getInstance();
    }


    @Override
    public void subscribe() {
        mTopicListView.refreshTopicList();
    }

    @Override
    public void unsubscribe() {
        // clear() cancels pending requests but keeps the composite open for later getTopicList
        // calls.
        mSubscriptions.clear();
    }

    @Override
    public void getTopicList(int page) {
        // The second argument is fixed at 2; only the page comes from the caller. The result is
        // read as a QuestionListEntity, the same model the question list uses.
        Subscription topicListSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getTopicList(CC.getUCode(), 2, page)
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
                        // Both outcomes stop the refresh indicator first.
                        mTopicListView.onRefreshComplete();
                        LogUtils.e(e.getMessage(), e);
                        mTopicListView.showError();
                    }

                    @Override
                    public void onNext(HttpResult<QuestionListEntity> topicEntityHttpResult) {
                        mTopicListView.onRefreshComplete();
                        QuestionListEntity topicEntity = topicEntityHttpResult.getData();
                        // Page 1 replaces the list and any other value appends: getTopicList(1)
                        // ends in showTopicList, and getTopicList(2) ends in showMoreTopicList.
                        if (page == 1) {
                            mTopicListView.showTopicList(topicEntity);
                        } else {
                            mTopicListView.showMoreTopicList(topicEntity);
                        }
                    }
                });
        mSubscriptions.add(topicListSubscription);
    }
}
