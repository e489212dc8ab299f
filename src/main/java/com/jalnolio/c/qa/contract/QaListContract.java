/*
 * Declares a list view that takes QuestionListEntity results for a first load and for more items,
 * and a presenter whose single request carries a category, a sort and a page.
 */
package com.jalnolio.c.qa.contract;

import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.lib.base.BasePresenter;
import com.jalnolio.lib.base.BaseView;

public interface QaListContract {

    interface View extends BaseView<Presenter> {

        void showQuestionList(QuestionListEntity entity);

        void showError();

        void showMoreQuestionList(QuestionListEntity entity );

        void onRefreshComplete();

        void refreshQaList();

    }

    interface Presenter extends BasePresenter {

        /**
         * categoryId and sortId are ints, matching the types of category_id in
         * QuestionCategoryEntity and sort_id in SortEntity.
         */
        void getQuestionList(int categoryId, int sortId, int page );

    }

}
