/*
 * Mirrors the question detail contract with topic-named members and uses the same
 * TopicDetailEntity and AnswerListEntity types. The presenter exposes the topic id and takes page
 * numbers, and the view can switch whether collecting is clickable.
 */
package com.jalnolio.c.qa.contract;

import com.jalnolio.c.qa.model.AnswerListEntity;
import com.jalnolio.c.qa.model.TopicDetailEntity;
import com.jalnolio.lib.base.BasePresenter;
import com.jalnolio.lib.base.BaseView;

public interface TopicDetailContract {

    interface View extends BaseView<Presenter> {

        void showTopicDetail(TopicDetailEntity entity);

        void showError();

        void showMoreAnswer(AnswerListEntity entity);

        void showBanned();

        void onRefreshComplete();

        void switchCollection();

        void switchCollectionClickable(boolean clickable);

        void refreshTopicDetail();

    }

    interface Presenter extends BasePresenter {

        int getTopicId();

        void getTopicDetail();

        void getAnswerList(int page);

        void collectTopic();

    }

}
