package com.jalnolio.c;

import com.jalnolio.c.qa.model.AnswerListEntity;
import com.jalnolio.c.qa.model.QARecommendEntity;
import com.jalnolio.c.qa.model.QaHomeEntity;
import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.c.qa.model.TopicDetailEntity;
import com.jalnolio.lib.net.HttpResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 问答的接口(RequestFactory.getNetworkService 创建),路径相对于 Config.SERVER_IP
 */
public interface NetworkService {

    /**
     * 问答首页:热门话题、分类、标签、推荐问题
     */
    @FormUrlEncoded
    @POST("qa/question/home")
    Observable<HttpResult<QaHomeEntity>> getQuestionHome(@Field("ucode") String ucode);

    /**
     * 推荐问题,分页
     */
    @FormUrlEncoded
    @POST("qa/question/recommend")
    Observable<HttpResult<List<QARecommendEntity>>> getRecommendQaList(@Field("ucode") String ucode, @Field("p") int page);

    /**
     * 问题列表,type 1 问题,按分类和排序
     */
    @FormUrlEncoded
    @POST("qa/question/list")
    Observable<HttpResult<QuestionListEntity>> getQuestionList(@Field("ucode") String ucode, @Field("type") int type,
                                                               @Field("category_id") int categoryId, @Field("sort") int sort,
                                                               @Field("p") int page);

    /**
     * 话题列表,type 2
     */
    @FormUrlEncoded
    @POST("qa/question/list")
    Observable<HttpResult<QuestionListEntity>> getTopicList(@Field("ucode") String ucode, @Field("type") int type,
                                                            @Field("p") int page);

    /**
     * 问题或话题详情
     */
    @FormUrlEncoded
    @POST("qa/question/detail")
    Observable<HttpResult<TopicDetailEntity>> getTopicDetail(@Field("ucode") String ucode, @Field("question_id") int id);

    /**
     * 回答列表,分页
     */
    @FormUrlEncoded
    @POST("qa/answer/list")
    Observable<HttpResult<AnswerListEntity>> getAnswerList(@Field("ucode") String ucode, @Field("question_id") int id,
                                                           @Field("p") int page);

    /**
     * 收藏或取消收藏,返回提示文字
     */
    @FormUrlEncoded
    @POST("qa/question/collect")
    Observable<HttpResult<String>> collectQuestion(@Field("ucode") String ucode, @Field("question_id") int id);

    /**
     * 点赞或取消点赞一个回答,返回提示文字
     */
    @FormUrlEncoded
    @POST("qa/answer/support")
    Observable<HttpResult<String>> supportQuestion(@Field("ucode") String ucode, @Field("answer_id") int answerId);
}
