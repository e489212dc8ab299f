/*
 * Drives the detail screen of one topic whose id is given to the constructor. It loads the topic
 * detail and pages of its answers, and collects the topic. Each request uses the current user code
 * from CC, runs on the IO scheduler and calls back the view on the main thread. Every subscription
 * joins one CompositeSubscription that unsubscribe() clears. Load failures stop the refresh
 * indicator, then show the banned state for API code 200003 or a generic error for non-API errors.
 * Collection failures re-enable the collection control.
 */
package com.jalnolio.c.qa.presenter;

import android.support.annotation.NonNull;

import com.jalnolio.c.NetworkService;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.contract.TopicDetailContract;
import com.jalnolio.c.qa.model.AnswerListEntity;
import com.jalnolio.c.qa.model.TopicDetailEntity;
import com.jalnolio.hive.util.ToastUtil;
import com.jalnolio.lib.ApiException;
import com.jalnolio.lib.RxBus;
import com.jalnolio.lib.net.HttpResult;
import com.jalnolio.lib.net.RequestFactory;
import com.jalnolio.lib.util.LogUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TopicDetailPresenter implements TopicDetailContract.Presenter {
    @NonNull
    private final TopicDetailContract.View mTopicDetailView;
    @NonNull
    private CompositeSubscription mSubscriptions;
    private RxBus rxBus;
    private int mId;
    /**
     * Sent as the id in every request here, including the detail, answer and collection calls.
     */
    private int mTopicId;

    public TopicDetailPresenter(@NonNull TopicDetailContract.View topicDetailView, @NonNull int topicId) {
        mTopicDetailView = topicDetailView;
        mSubscriptions = new CompositeSubscription();

        mTopicDetailView.setPresenter(this);
        rxBus = RxBus.getInstance();

        mTopicId = topicId;
    }

    @Override
    public int getTopicId() {
        return mTopicId;
    }

    @Override
    public void subscribe() {
        // The first load is left to the view's refresh; nothing is requested here.
        mTopicDetailView.refreshTopicDetail();
    }

    @Override
    public void unsubscribe() {
        // clear() cancels in-flight requests and leaves the composite accepting new ones, so the
        // screen can subscribe again.
        mSubscriptions.clear();
    }

    @Override
    public void getAnswerList(int pageIndex) {
        Subscription answerListSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getAnswerList(CC.getUCode(), mTopicId, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<AnswerListEntity>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mTopicDetailView.onRefreshComplete();
                        LogUtils.e(e.getMessage(), e);
                        if(e instanceof ApiException){
                            // 200003: user is banned from the community
                            if(((ApiException)e).getCode() == 200003){
                                mTopicDetailView.showBanned();
                            }
                        }else{
                            // Any error that is not an ApiException shows the generic error; an
                            // ApiException with another code shows nothing beyond ending the
                            // refresh.
                            mTopicDetailView.showError();
                        }
                    }

                    @Override
                    public void onNext(HttpResult<AnswerListEntity> answerListEntityHttpResult) {
                        mTopicDetailView.onRefreshComplete();
                        AnswerListEntity answerListEntity = answerListEntityHttpResult.getData();
                        // Every page, the first included, is passed to showMoreAnswer; pageIndex
                        // only selects what the server returns.
                        mTopicDetailView.showMoreAnswer(answerListEntity);
                    }
                });
        mSubscriptions.add(answerListSubscription);
    }

    @Override
    public void collectTopic() {
        // Topics are collected through the same collectQuestion service call, with mTopicId as the
        // id; unlike on the question screen, no refresh time is reset afterwards.
        Subscription collectSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .collectQuestion(CC.getUCode(), mTopicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.getMessage(), e);
                        // Re-enables the collection control so the user can retry; the collected
                        // state is left as it was.
                        mTopicDetailView.switchCollectionClickable(true);
                    }

                    @Override
                    public void onNext(HttpResult<String> collectResult) {
                        // Shows the message string the server returned as data.
                        ToastUtil.show(collectResult.getData());
                        mTopicDetailView.switchCollection();
                    }
                });
        mSubscriptions.add(collectSubscription);
    }

    @Override
    public void getTopicDetail() {
        Subscription topicDetailSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getTopicDetail(CC.getUCode(), mTopicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<TopicDetailEntity>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mTopicDetailView.onRefreshComplete();
                        LogUtils.e(e.getMessage(), e);
                        if(e instanceof ApiException){
                            // Same split as in getAnswerList: code 200003 shows the banned state,
                            // other API codes end at onRefreshComplete, and other errors show the
                            // generic error.
                            if(((ApiException)e).getCode() == 200003){
                                mTopicDetailView.showBanned();
                            }
                        }else{
                            mTopicDetailView.showError();
                        }
                    }

                    @Override
                    public void onNext(HttpResult<TopicDetailEntity> topicDetailEntityHttpResult) {
                        // The indicator is stopped before the detail is shown, matching the error
                        // path, so both outcomes end the refresh.
                        mTopicDetailView.onRefreshComplete();
                        TopicDetailEntity topicDetailEntity = topicDetailEntityHttpResult.getData();
                        mTopicDetailView.showTopicDetail(topicDetailEntity);
                    }
                });
        mSubscriptions.add(topicDetailSubscription);
    }
}
