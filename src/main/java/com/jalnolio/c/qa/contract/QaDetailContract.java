/*
 * Pairs a detail view with its presenter. The presenter exposes the question id as an int and
 * takes page numbers for answer lists, while the view receives a TopicDetailEntity and pages of
 * AnswerListEntity.
 */
package com.jalnolio.c.qa.contract;

import com.jalnolio.c.qa.model.AnswerListEntity;
import com.jalnolio.c.qa.model.TopicDetailEntity;
import com.jalnolio.lib.base.BasePresenter;
import com.jalnolio.lib.base.BaseView;

public interface QaDetailContract {

    interface View extends BaseView<Presenter> {

        void showQaDetail(TopicDetailEntity entity);

        void showError();

        void showMoreAnswer(AnswerListEntity entity);

        void showBanned();

        void onRefreshComplete();

        void switchCollection();

        void switchCollectionClickable(boolean clickable);

        void refreshQuestionDetail();

    }

    interface Presenter extends BasePresenter {

        int getQuestionId();

        void getQaDetail();

        /**
         * The caller supplies the page number, because the interface holds no paging state.
         */
        void getAnswerList(int page);

        void collectQuestion();

    }

}
