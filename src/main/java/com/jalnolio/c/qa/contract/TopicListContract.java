package com.jalnolio.c.qa.contract;

import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.lib.base.BasePresenter;
import com.jalnolio.lib.base.BaseView;

public interface TopicListContract {

    interface View extends BaseView<Presenter> {

        void showTopicList(QuestionListEntity entity);

        void showError();

        void showMoreTopicList(QuestionListEntity entity);

        void onRefreshComplete();

        void refreshTopicList();

    }

    interface Presenter extends BasePresenter {

        /**
         * Takes only a page number, unlike the question list, so no category or sort order is
         * passed.
         */
        void getTopicList(int page);

    }

}
