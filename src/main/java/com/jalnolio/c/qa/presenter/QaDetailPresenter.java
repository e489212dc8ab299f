/*
 * Drives the detail screen of one question, identified by the id given to the constructor. It
 * loads the question detail and pages of its answers, and marks the question as collected. Each
 * request reads the current user code from CC, runs on the IO scheduler and reports to the view on
 * the main thread. Each subscription is kept in one CompositeSubscription that unsubscribe()
 * clears. Load failures stop the view's refresh indicator and then show either the banned state or
 * a generic error. Collection failures only re-enable the collection control, and a successful
 * collection also resets CC's refresh time for MCInterlocutionFragment.
 */
package com.jalnolio.c.qa.presenter;

import android.support.annotation.NonNull;

import com.jalnolio.c.NetworkService;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.contract.QaDetailContract;
import com.jalnolio.c.qa.model.AnswerListEntity;
import com.jalnolio.c.qa.model.TopicDetailEntity;
import com.jalnolio.c.view.personal.fragment.MCInterlocutionFragment;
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

public class QaDetailPresenter implements QaDetailContract.Presenter {
    @NonNull private final QaDetailContract.View mQaDetailView;
    @NonNull private CompositeSubscription mSubscriptions;
    private RxBus rxBus;
    /**
     * Fixed for the presenter's life; every request in this class sends it as the question id.
     */
    private int mQuestionId;

    public QaDetailPresenter(@NonNull QaDetailContract.View qaDetailView, int id) {
        mQaDetailView = qaDetailView;
        mSubscriptions = new CompositeSubscription();

        mQaDetailView.setPresenter(this);
        rxBus = RxBus.getInstance();
        mQuestionId =id;
    }
    @Override
    public void subscribe() {
        // Leaves the first load to the view's refresh instead of requesting here.
        mQaDetailView.refreshQuestionDetail();
    }

    @Override
    public void unsubscribe() {
        // clear() cancels in-flight requests but, unlike unsubscribe(), leaves the composite open
        // for later requests.
        mSubscriptions.clear();
    }

    @Override
    public int getQuestionId() {
        return mQuestionId;
    }

    @Override
    public void getQaDetail() {
        Subscription topicDetailSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getTopicDetail(CC.getUCode(), mQuestionId)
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
                        LogUtils.e(e.getMessage(), e);
                        mQaDetailView.onRefreshComplete();
                        // An ApiException whose code is not 200003 matches neither branch, so the
                        // view gets only onRefreshComplete and no error display.
                        if(e instanceof ApiException){
                            // 200003: user is banned from the community
                            if(((ApiException)e).getCode() == 200003){
                                mQaDetailView.showBanned();
                            }
                        }else{
                            mQaDetailView.showError();
                        }
                    }

                    @Override
                    public void onNext(HttpResult<TopicDetailEntity> topicDetailEntityHttpResult) {
                        mQaDetailView.onRefreshComplete();
                        TopicDetailEntity topicDetailEntity = topicDetailEntityHttpResult.getData();
                        mQaDetailView.showQaDetail(topicDetailEntity);
                    }
                });
        mSubscriptions.add(topicDetailSubscription);
    }

    @Override
    public void collectQuestion() {
        Subscription collectSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .collectQuestion(CC.getUCode(), mQuestionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {
                        // Runs only after a successful stream, since RxJava never calls
                        // onCompleted after onError; a failed collection leaves the refresh time
                        // untouched.
                        CC.resetRefreshTime(MCInterlocutionFragment.class);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.getMessage(), e);
                        // Makes the collection control clickable again so the user can retry; the
                        // collection state itself is not switched on failure.
                        mQaDetailView.switchCollectionClickable(true);
                    }

                    @Override
                    public void onNext(HttpResult<String> collectResult) {
                        // The toast text is the data string returned by the server, not a fixed
                        // message.
                        ToastUtil.show(collectResult.getData());
                        mQaDetailView.switchCollection();
                    }
                });
        mSubscriptions.add(collectSubscription);
    }

    @Override
    public void getAnswerList(int pageIndex) {
        Subscription answerListSubscription = RequestFactory.getNetworkService(NetworkService.class)
                .getAnswerList(CC.getUCode(), mQuestionId, pageIndex)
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
                        mQaDetailView.onRefreshComplete();
                        LogUtils.e(e.getMessage(), e);
                        if(e instanceof ApiException){
                            // Same split as in getQaDetail: only code 200003 shows the banned
                            // state, other API codes show nothing beyond ending the refresh, and
                            // non-API errors show the generic error.
                            if(((ApiException)e).getCode() == 200003){
                                mQaDetailView.showBanned();
                            }
                        }else{
                            mQaDetailView.showError();
                        }
                    }
                    @Override
                    public void onNext(HttpResult<AnswerListEntity> answerListEntityHttpResult) {
                        mQaDetailView.onRefreshComplete();
                        AnswerListEntity answerListEntity = answerListEntityHttpResult.getData();
                        // Every page, including the first, goes to showMoreAnswer; pageIndex is
                        // not checked here, unlike in the list presenters.
                        mQaDetailView.showMoreAnswer(answerListEntity);
                    }
                });
        mSubscriptions.add(answerListSubscription);
    }
}
