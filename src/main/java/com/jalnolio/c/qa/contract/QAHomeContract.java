/*
 * Groups a view interface and a presenter interface for a Q&A home screen. The view is bound to
 * this Presenter type through BaseView<Presenter>, and the home data arrives as a QaHomeEntity.
 */
package com.jalnolio.c.qa.contract;

import com.jalnolio.c.qa.model.QARecommendEntity;
import com.jalnolio.c.qa.model.QaHomeEntity;
import com.jalnolio.lib.base.BasePresenter;
import com.jalnolio.lib.base.BaseView;

import java.util.List;

public interface QAHomeContract {

    interface View extends BaseView<Presenter> {

        void showQaHome(QaHomeEntity entity);

        void updateQaList(List<QARecommendEntity> qaRecommendEntity);

        void showError();

        void onRefreshComplete();

        void refreshQaHome();

    }

    interface Presenter extends BasePresenter {

        void getQaHome();

        void getRecommendQaList(int page);

    }

}
