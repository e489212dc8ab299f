/*
 * Declares a set of named actions as methods. Each method pairs an ACTION name with arguments
 * bound through PARAM or FILE names, and returns an ITask typed to the result it expects, drawn
 * from the entity, model and qa.model classes. Java interface methods have no bodies, so this type
 * holds no state and does no work; whatever implements it in the engine package gives each call
 * its behavior. The name each argument travels under is the annotation value, not the Java
 * parameter name. Arguments are positional, so swapping two String arguments still compiles but
 * binds each value to the other's name.
 */
package com.jalnolio.c;

import com.jalnolio.c.entity.AccountRemoveEntity;
import com.jalnolio.c.entity.AppInit;
import com.jalnolio.c.entity.BindMobile;
import com.jalnolio.c.entity.BssInfo;
import com.jalnolio.c.entity.BuildingSiteDetail;
import com.jalnolio.c.entity.BuildingSiteList;
import com.jalnolio.c.entity.BuildingSites;
import com.jalnolio.c.entity.CameraToken;
import com.jalnolio.c.entity.CaseComments;
import com.jalnolio.c.entity.CaseList;
import com.jalnolio.c.entity.CaseListFilters;
import com.jalnolio.c.entity.CaseListParticulars;
import com.jalnolio.c.entity.ChangeAvatarResult;
import com.jalnolio.c.entity.Cheif4CartInfo;
import com.jalnolio.c.entity.ChiefBox;
import com.jalnolio.c.entity.ChiefEvaluateInfo;
import com.jalnolio.c.entity.ChiefInfoEvaluate;
import com.jalnolio.c.entity.ChiefInfoSynopsisBox;
import com.jalnolio.c.entity.ChiefListBox;
import com.jalnolio.c.entity.ChiefSchedule;
import com.jalnolio.c.entity.ChiefScreen;
import com.jalnolio.c.entity.CityData;
import com.jalnolio.c.entity.CollectionCaseResult;
import com.jalnolio.c.entity.CollectionChiefResult;
import com.jalnolio.c.entity.ContractDetailV2;
import com.jalnolio.c.entity.ContractItem;
import com.jalnolio.c.entity.DecorationSchedule;
import com.jalnolio.c.entity.Dissatisfied;
import com.jalnolio.c.entity.DynamicComment;
import com.jalnolio.c.entity.DynamicConfig;
import com.jalnolio.c.entity.EvaluateComment;
import com.jalnolio.c.entity.EvaluateConfigResult;
import com.jalnolio.c.entity.EvaluateLabelAllList;
import com.jalnolio.c.entity.EvaluateListResult;
import com.jalnolio.c.entity.FinishedCaseInfoList;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.HouseDesignResult;
import com.jalnolio.c.entity.Keywords;
import com.jalnolio.c.entity.MeasureEntry;
import com.jalnolio.c.entity.NearbyChiefs;
import com.jalnolio.c.entity.NodeApply;
import com.jalnolio.c.entity.NodeCompletion;
import com.jalnolio.c.entity.NodeContract;
import com.jalnolio.c.entity.NodeEntry;
import com.jalnolio.c.entity.NodeMeasure;
import com.jalnolio.c.entity.PayLink;
import com.jalnolio.c.entity.PayLinkParams;
import com.jalnolio.c.entity.PerfectInformationOfRegister;
import com.jalnolio.c.entity.QuotationResult;
import com.jalnolio.c.entity.RecommendCaseInfoList;
import com.jalnolio.c.entity.ReferRecord;
import com.jalnolio.c.entity.RenameResult;
import com.jalnolio.c.entity.ReplyInfoList;
import com.jalnolio.c.entity.ServerPicInfo;
import com.jalnolio.c.entity.SignContractDetail;
import com.jalnolio.c.entity.SysMessages;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.entity.UserState;
import com.jalnolio.c.entity.ViewScore;
import com.jalnolio.c.entity.nearbyBuildingSiteFilter;
import com.jalnolio.c.model.Advert;
import com.jalnolio.c.qa.model.QuestionAddEntity;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.qa.model.QuestionCategoryEntity;
import com.jalnolio.c.qa.model.QuestionListEntity;
import com.talmevan.engine.ITask;
import com.talmevan.engine.api.ACTION;
import com.talmevan.engine.api.FILE;
import com.talmevan.engine.api.PARAM;

import java.io.File;
import java.util.List;

/**
 * The action string identifies each call, and it can differ from the method name, as with
 * getChiefIcon, getState and getMeasureStatistics. Most actions take ucode, but the ones that sit
 * before login or outside it take devicetoken, mobile or unique_cart instead.
 */
public interface IAPI {
    /**
     * Both arguments carry no optional flag. The result is a List of DynamicComment rather than a
     * wrapper object, unlike getCaseComments, which returns CaseComments.
     */
    @ACTION("app.customer.CommentDynamic")
    public ITask<List<DynamicComment>> CommentDynamic(@PARAM("ucode") String ucode,
            @PARAM("dynamic_id") String dynamic_id);

    /**
     * Takes only ucode and returns CaseListFilters. Nothing declared here ties these filters to
     * caseList, whose only free-form filter input is its optional param string.
     */
    @ACTION("app.customer.caseListScreen")
    public ITask<CaseListFilters> caseListScreen(@PARAM("ucode") String ucode);

    // 申请
    @ACTION("app.customer.DecorationApply")
    public ITask<NodeApply> DecorationApply(@PARAM("ucode") String ucode);

    // 竣工
    @ACTION("app.customer.DecorationCompletion")
    public ITask<NodeCompletion> DecorationCompletion(@PARAM("ucode") String ucode,
            @PARAM("address_id") String address_id, @PARAM(value = "p", optional = true) String p,
            @PARAM(value = "dynamic_num", optional = true) String dynamic_num);

    // 合同
    @ACTION("app.customer.DecorationContract")
    public ITask<NodeContract> DecorationContract(@PARAM("ucode") String ucode,
            @PARAM(value = "address_id", optional = true) String address_id,
            @PARAM(value = "p", optional = true) String p, @PARAM(value = "dynamic_num", optional = true) String dynamic_num,
            @PARAM(value = "contract_id", optional = true) String contract_id);

    // 量房数据
    @ACTION("app.customer.DecorationMeasure")
    public ITask<NodeMeasure> DecorationMeasure(@PARAM("ucode") String ucode,
            @PARAM(value = "address_id", optional = true) String address_id);

    // 排期查询
    @ACTION("app.customer.DecorationSchedule")
    public ITask<DecorationSchedule> DecorationSchedule(@PARAM("ucode") String ucode);

    /**
     * Takes no ucode, and every argument is marked optional. p and page_size are primitive int, so
     * they can never be null, and a caller must pass some number such as 0 even when meaning to
     * leave them out. caseList, by contrast, takes its p as a required String.
     */
    @ACTION("app.customer.accomplishCaseLists")
    public ITask<FinishedCaseInfoList> accomplishCaseLists(@PARAM(value = "longitude", optional = true) String longitude,
            @PARAM(value = "latitude", optional = true) String latitude,
            @PARAM(value = "chief_id", optional = true) String chief_id,
            @PARAM(value = "p", optional = true) int p,
            @PARAM(value = "page_size", optional = true) int page_size,
            @PARAM(value = "city_code", optional = true) String city_code,
            @PARAM(value = "city_name", optional = true) String city_name);

    /**
     * Three required Strings and no ucode. chief_id is a String here, while chiefnocertified takes
     * chief_id as an int. unique_cart is the same name used by chiefCartList, delChiefCart,
     * clearChiefCart, getChiefList, getRecommendChief, getStarChief and orderChief.
     */
    @ACTION("app.customer.addChiefCart")
    public ITask<String> addChiefCart(@PARAM("chief_id") String chief_id,
            @PARAM("unique_cart") String unique_cart, @PARAM("place") String place);

    /**
     * Takes no arguments and returns the Advert model, the only result type here drawn from the
     * model package.
     */
    @ACTION("app.customer.advers")
    public ITask<Advert> advers();

    /**
     * The only action under the app.system prefix. It takes just ucode and returns AppInit.
     */
    @ACTION("app.system.init")
    public ITask<AppInit> appSystemInit(@PARAM("ucode") String ucode);

    /**
     * ucode comes last, after mobile and sms_code, unlike most calls, where it comes first. All
     * three are Strings, so an order slip still compiles.
     */
    @ACTION("app.customer.bindMobile")
    public ITask<BindMobile> bindMobile(@PARAM("mobile") String mobile, @PARAM("sms_code") String sms_code,
                                        @PARAM("ucode") String ucode);

    /**
     * All three arguments are required, including p, which is a String here, where the paged chief
     * calls take an int.
     */
    @ACTION("app.customer.bssinfo")
    public ITask<BssInfo> bssinfo(@PARAM("ucode") String ucode,
            @PARAM("contract") String contract,
            @PARAM("p") String p);

    /**
     * Coordinates travel as Strings, not doubles, and no ucode is sent. The order is longitude,
     * latitude, then building_site_id.
     */
    @ACTION("app.customer.buildingSiteDetail")
    public ITask<BuildingSiteDetail> buildingSiteDetail(@PARAM("longitude") String longitude,
                                                        @PARAM("latitude") String latitude,
                                                        @PARAM("building_site_id") String building_site_id);

    /**
     * Takes only ucode and returns a CameraToken.
     */
    @ACTION("app.customer.cGetMonitorToken")
    public ITask<CameraToken> cGetMonitorToken(@PARAM("ucode") String ucode);

    /**
     * The Java parameter is named params, but it is bound as pay_link_params. doConfirmSigning
     * returns a PayLinkParams object while this takes a plain String, and nothing in this
     * interface converts one into the other.
     */
    @ACTION("app.customer.cGetPayLink")
    public ITask<PayLink> cGetPayLink(@PARAM("ucode") String ucode, @PARAM("pay_link_params") String params);

    /**
     * Takes only ucode and returns AccountRemoveEntity.
     */
    @ACTION("app.customer.cancelaccount")
    public ITask<AccountRemoveEntity> cancelaccount(@PARAM("ucode") String ucode);

    /**
     * Every argument is marked optional except pid and reply_id, which set optional = false
     * explicitly. Even a top-level comment must therefore still pass values for those two.
     */
    @ACTION("app.customer.caseComment")
    public ITask<String> caseComment(@PARAM(value = "ucode",optional = true) String ucode, @PARAM(value = "case_id",optional = true) String case_id,
            @PARAM(value = "content",optional = true) String content, @PARAM(value = "pid",optional = false) String pid,
            @PARAM(value = "reply_id",optional = false) String reply_id);

    /**
     * ucode and p are required, with p as a String, and page_size is optional. city, chief_id,
     * param and with_space are optional filters.
     */
    @ACTION("app.customer.caseList")
    public ITask<CaseList> caseList(@PARAM("ucode") String ucode, @PARAM(value = "city",optional = true) String city, @PARAM("p") String p,
            @PARAM(value = "page_size",optional = true) String page_size,
            @PARAM(value = "chief_id",optional = true) String chief_id,
            @PARAM(value = "param",optional = true) String param,
            @PARAM(value = "with_space",optional = true) String with_space);

    /**
     * case_id comes before ucode, the reverse of the usual order. Both are Strings, so swapping
     * them compiles.
     */
    @ACTION("app.customer.caseListparticulars")
    public ITask<CaseListParticulars> caseListparticulars(@PARAM("case_id") String case_id,
            @PARAM("ucode") String ucode);

    /**
     * The image file is bound under the name data through FILE, the same name that uploadpic and
     * uploadpicV2 use.
     */
    @ACTION("app.customer.changeAvatar")
    public ITask<ChangeAvatarResult> changeAvatar(@PARAM("ucode") String ucode,
            @FILE("data") File file);

    /**
     * Both passwords go as plain String parameters beside ucode, and the result is a bare String,
     * not an entity.
     */
    @ACTION("app.customer.changePWD")
    public ITask<String> changePWD(@PARAM("ucode") String ucode,
            @PARAM("old_password") String old_password,
            @PARAM("new_password") String new_password);

    /**
     * Takes ucode and chief_id, both required Strings, and returns a bare String.
     */
    @ACTION("app.customer.checkApplyChiefTimeLimit")
    public ITask<String> checkApplyChiefTimeLimit(@PARAM("ucode") String ucode,
                                                  @PARAM("chief_id") String chief_id);

    /**
     * Keyed by devicetoken rather than ucode. Like noLoginDeviceToken, it can be called without a
     * logged-in user.
     */
    @ACTION("app.captcha.check")
    public ITask<String> checkCaptcha(@PARAM("devicetoken") String devicetoken,
                                      @PARAM("captcha_code") String captcha_code);

    /**
     * Both quota_id and afw_quota_id are required, even though only one of them might be in use.
     */
    @ACTION("app.customer.checkquotation")
    public ITask<QuotationResult> checkquotation(@PARAM("ucode") String ucode,
                                                 @PARAM("quota_id") String quota_id,
                                                 @PARAM("afw_quota_id") String afw_quota_id);

    /**
     * unique_cart comes before ucode. delChiefCart and clearChiefCart take the cart without any
     * ucode.
     */
    @ACTION("app.customer.chiefCartList")
    public ITask<Cheif4CartInfo> chiefCartList(@PARAM("unique_cart") String unique_cart,
            @PARAM("ucode") String ucode);

    /**
     * Both arguments are optional, so the signature alone does not force either id to be present.
     */
    @ACTION("app.customer.chiefEvaluateInfo")
    public ITask<ChiefEvaluateInfo> chiefEvaluateInfo(
            @PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "evaluate_id",optional = true) String evaluate_id);

    /**
     * Every argument is optional. p and page_size are primitive ints placed last, so omitting them
     * still means passing a number. The four location fields match chiefInfoSynopsis.
     */
    @ACTION("app.customer.chiefInfoBuildingSite")
    public ITask<BuildingSiteList> chiefInfoBuildingSite(
            @PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "chief_id",optional = true) String chief_id,
            @PARAM(value = "longitude",optional = true) String longitude,
            @PARAM(value = "latitude",optional = true) String latitude,
            @PARAM(value = "city_code",optional = true) String city_code,
            @PARAM(value = "city_name",optional = true) String city_name,
            @PARAM(value = "p", optional = true) int p,
            @PARAM(value = "page_size", optional = true) int page_size);

    /**
     * The attribute order inside PARAM, optional before value, makes no difference to a Java
     * annotation. The binding is the same as in the other calls.
     */
    @ACTION("app.customer.chiefInfoCase")
    public ITask<RecommendCaseInfoList> chiefInfoCase(
            @PARAM(optional = true, value = "ucode") String ucode,
            @PARAM(optional = true, value = "chief_id") String chief_id,
            @PARAM(value = "p", optional = true) int p,
            @PARAM(value = "page_size", optional = true) int page_size);

    /**
     * key is optional here, and evaluateList takes an optional key as well. Paging again uses
     * primitive int p and page_size.
     */
    @ACTION("app.customer.chiefInfoEvaluate")
    public ITask<ChiefInfoEvaluate> chiefInfoEvaluate(
            @PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "chief_id",optional = true) String chief_id,
            @PARAM(value = "p", optional = true) int p,
            @PARAM(value = "page_size", optional = true) int page_size,
            @PARAM(value = "key", optional = true) String key);

    /**
     * Six optional Strings, with the same location fields as chiefInfoBuildingSite, but with no
     * paging.
     */
    @ACTION("app.customer.chiefInfoSynopsis")
    public ITask<ChiefInfoSynopsisBox> chiefInfoSynopsis(
            @PARAM(value = "ucode", optional = true) String ucode,
            @PARAM(value = "chief_id", optional = true) String chief_id,
            @PARAM(value = "longitude", optional = true) String longitude,
            @PARAM(value = "latitude", optional = true) String latitude,
            @PARAM(value = "city_code", optional = true) String city_code,
            @PARAM(value = "city_name", optional = true) String city_name);

    /**
     * chief_id is a primitive int here, so it can't be null or empty, unlike the String chief_id
     * most other calls take.
     */
    @ACTION("app.customer.chiefnocertified")
    public ITask<String> chiefnocertified(@PARAM("chief_id") int chief_id);

    /**
     * Takes only unique_cart, with no ucode or chief_id, so it acts on the cart as a whole rather
     * than on one chief.
     */
    @ACTION("app.customer.clearChiefCart")
    public ITask<String> clearChiefCart(@PARAM("unique_cart") String unique_cart);

    /**
     * All five arguments are optional. It takes both comment_id and id, plus case_id, and
     * replyList reads replies by comment_id.
     */
    @ACTION("app.customer.commentReply")
    public ITask<String> commentReply(@PARAM(value = "ucode",optional = true) String ucode,
                                      @PARAM(value = "comment_id",optional = true) String comment_id,
                                      @PARAM(value = "id",optional = true) String id,
                                      @PARAM(value = "content",optional = true) String content,
                                      @PARAM(value = "case_id",optional = true) String case_id);

    /**
     * All six arguments are required Strings, among them city_code, which commitDynamic also
     * needs.
     */
    @ACTION("app.customer.commitComment")
    public ITask<String> commitComment(@PARAM("ucode") String ucode,
            @PARAM("contract_id") String contract_id,
            @PARAM("dynamic_id") String dynamic_id,
            @PARAM("chief_id") String chief_id,
            @PARAM("city_code") String city_code,
            @PARAM("comment_desc") String comment_desc);

    /**
     * ucode, contract_id, node_id, chief_id and city_code are required. label_id, pic_url and
     * comment_desc are optional. pic_url is a single String, so several pictures would have to be
     * packed into it by the caller.
     */
    @ACTION("app.customer.commitDynamic")
    public ITask<String> commitDynamic(@PARAM("ucode") String ucode,
            @PARAM("contract_id") String contract_id,
            @PARAM("node_id") String node_id,
            @PARAM("chief_id") String chief_id,
            @PARAM("city_code") String city_code,
            @PARAM(value = "label_id",optional = true) String label_id,
            @PARAM(value = "pic_url", optional = true) String pic_url,
            @PARAM(value = "comment_desc", optional = true) String comment_desc);

    /**
     * Twelve arguments, all optional. The five ratings, quality, manner, schedule, manage and
     * accurate, travel as Strings, so a caller converts scores, e.g. 5 becomes "5". images and
     * label_id are single Strings. It returns NodeEntry, as nodeEvaluate does.
     */
    @ACTION("app.customer.completionEvaluate")
    public ITask<NodeEntry> completionEvaluate(@PARAM(value = "ucode",optional = true) String ucode,
                                               @PARAM(value = "contract_id",optional = true) String contract_id,
                                               @PARAM(value = "chief_id",optional = true) String chief_id,
                                               @PARAM(value = "quality",optional = true) String quality,
                                               @PARAM(value = "manner",optional = true) String manner,
                                               @PARAM(value = "schedule",optional = true) String schedule,
                                               @PARAM(value = "manage",optional = true) String manage,
                                               @PARAM(value = "accurate",optional = true) String accurate,
                                               @PARAM(value = "content",optional = true) String content,
                                               @PARAM(value = "images",optional = true) String images,
                                               @PARAM(value = "label_id",optional = true) String label_id,
                                               @PARAM(value = "evaluate_id",optional = true) String evaluate_id);

    /**
     * contract_id is a String here, while contractDetailV2 takes int ids and returns a single
     * ContractDetailV2 instead of a list.
     */
    @ACTION("app.customer.contractDetail")
    public ITask<List<ContractItem>> contractDetail(@PARAM("ucode") String ucode,
            @PARAM("contract_id") String contract_id);

    /**
     * All five ids are primitive int and required, so a missing id must be sent as a number such
     * as 0. They are positional and of the same type, so swapping order_id and measure_id
     * compiles.
     */
    @ACTION("app.customer.contractDetailV2")
    public ITask<ContractDetailV2> contractDetailV2(@PARAM("ucode") String ucode,
            @PARAM("contract_id") int contract_id,
            @PARAM("order_id") int order_id,
            @PARAM("measure_id") int measure_id,
            @PARAM("chief_id") int chief_id,
            @PARAM("address_id") int address_id);

    /**
     * Removes by chief_id and unique_cart, with no ucode, the same two names addChiefCart takes,
     * without place.
     */
    @ACTION("app.customer.delChiefCart")
    public ITask<String> delChiefCart(@PARAM("chief_id") String chief_id,
            @PARAM("unique_cart") String unique_cart);

    /**
     * Shares its shape, ucode plus an id String, with sysMsgIsRead. Only the action differs, so
     * picking the wrong method changes what is done to the same id.
     */
    @ACTION("app.customer.delSysMsg")
    public ITask<String> delSysMsg(@PARAM("ucode") String ucode, @PARAM("id") String id);

    /**
     * Both ucode and city_code are required, and it returns Dissatisfied.
     */
    @ACTION("app.customer.dissatisfiedMeasure")
    public ITask<Dissatisfied> dissatisfiedMeasure(@PARAM("ucode") String ucode,
            @PARAM("city_code") String city_code);

    /**
     * __version is a required primitive int that travels beside contract_id and optional_service.
     * The result is a PayLinkParams object, not a String.
     */
    @ACTION("app.customer.doConfirmSigning")
    public ITask<PayLinkParams> doConfirmSigning(@PARAM("ucode") String ucode,
            @PARAM("contract_id") String contract_id,
            @PARAM("__version") int __version,
            @PARAM("optional_service") String optional_service);

    /**
     * Only ucode is required. The three profile answers are optional Strings. perfectInformation
     * reads the matching PerfectInformationOfRegister under a differently cased action name.
     */
    @ACTION("app.customer.doPerfectInformation")
    public ITask<String> doPerfectInformation(@PARAM("ucode") String ucode,
            @PARAM(value = "hobby_style", optional = true) String hobby_style,
            @PARAM(value = "family_room", optional = true) String family_room,
            @PARAM(value = "decoration_stage", optional = true) String decoration_stage);

    /**
     * All six arguments are optional, and p and page_size are Strings here, unlike the int paging
     * in chiefInfoEvaluate.
     */
    @ACTION("app.customer.evaluateList")
    public ITask<EvaluateListResult> evaluateList(
            @PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "chief_id",optional = true) String chief_id,
            @PARAM(value = "mode",optional = true) String mode,
            @PARAM(value = "key",optional = true) String key,
            @PARAM(value = "p",optional = true) String p,
            @PARAM(value = "page_size",optional = true) String page_size);

    /**
     * Takes no ucode. Identity rests on mobile plus sms_code, the same pair bindMobile uses, and
     * sendSMS takes an sms_type.
     */
    @ACTION("app.customer.findPWD")
    public ITask<String> findPWD(@PARAM("mobile") String mobile,
            @PARAM("password") String password,
            @PARAM("sms_code") String sms_code);

    /**
     * Both arguments are required, and it returns DynamicConfig for the given contract.
     */
    @ACTION("app.customer.foundDynamic")
    public ITask<DynamicConfig> foundDynamic(@PARAM("ucode") String ucode,
            @PARAM("contract_id") String contract_id);

    /**
     * Note the order: page_size comes before p, the reverse of most paged calls. Both are optional
     * Strings.
     */
    @ACTION("app.customer.getCaseComments")
    public ITask<CaseComments> getCaseComments(@PARAM("ucode") String ucode,
            @PARAM("case_id") String case_id, @PARAM(value = "page_size",optional = true) String page_size,
            @PARAM(value = "p",optional = true) String p);

    /**
     * The method name and the action differ: this calls app.captcha.chiefconf and returns a bare
     * String.
     */
    @ACTION("app.captcha.chiefconf")
    public ITask<String> getChiefIcon();

    /**
     * Only listorder carries no optional flag. Paging goes by offset rather than p, and
     * unique_cart can be passed through.
     */
    @ACTION("app.customer.getChiefList")
    public ITask<ChiefListBox> getChiefList(@PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "offset",optional = true) String offset,
            @PARAM(value = "city_code",optional = true) String city_code,
            @PARAM("listorder") String listorder,
            @PARAM(value = "label",optional = true) String label,
            @PARAM(value = "chief_name",optional = true) String chief_name,
            @PARAM(value = "chief_id",optional = true) String chief_id,
            @PARAM(value = "unique_cart",optional = true) String unique_cart,
            @PARAM(value = "search",optional = true) String search);

    /**
     * Takes no arguments and returns a List of ChiefScreen.
     */
    @ACTION("app.customer.getChiefScreen")
    public ITask<List<ChiefScreen>> getChiefScreen();

    /**
     * Takes no arguments and returns CityData.
     */
    @ACTION("app.customer.getCity")
    public ITask<CityData> getCity();

    /**
     * Takes only ucode and returns every evaluation label in one EvaluateLabelAllList.
     */
    @ACTION("app.customer.getEvaluateLabel")
    public ITask<EvaluateLabelAllList> getEvaluateLabel(@PARAM("ucode") String ucode);

    /**
     * ucode and city_code are required. Longitude and latitude are optional Strings.
     */
    @ACTION("app.customer.getHome")
    public ITask<Homepage> getHome(@PARAM("ucode") String ucode, @PARAM("city_code") String city_code,
            @PARAM(value = "longitude",optional = true) String longitude,
            @PARAM(value = "latitude",optional = true) String latitude);

    /**
     * The action is measureStatistics, without the get prefix. client_date is a String, so the
     * caller chooses its format.
     */
    @ACTION("app.customer.measureStatistics")
    public ITask<String> getMeasureStatistics(@PARAM("ucode") String ucode,
            @PARAM("house_num") String house_num,
            @PARAM("work_order_id") String work_order_id,
            @PARAM("client_date") String client_date);

    /**
     * city_code and unique_cart are required and chief_id is optional. It shares the ChiefBox
     * result with getStarChief.
     */
    @ACTION("app.customer.getRecommendChief")
    public ITask<ChiefBox> getRecommendChief(@PARAM(value = "chief_id",optional = true) String chief_id,
                                             @PARAM("city_code") String city_code,
                                             @PARAM("unique_cart") String unique_cart);

    /**
     * offset is required and count is optional. This is offset-and-count paging rather than p and
     * page_size.
     */
    @ACTION("app.customer.getStarChief")
    public ITask<ChiefBox> getStarChief(@PARAM("offset") String offset,
                                        @PARAM(value = "count",optional = true) String count,
                                        @PARAM("city_code") String city_code,
                                        @PARAM("unique_cart") String unique_cart);

    /**
     * The action is getstate, in lower case, while the method is getState.
     */
    @ACTION("app.customer.getstate")
    public ITask<UserState> getState(@PARAM("ucode") String ucode);

    /**
     * Takes no arguments and returns HouseDesignResult.
     */
    @ACTION("app.customer.houseDesign")
    public ITask<HouseDesignResult> houseDesign();

    /**
     * All five arguments are required Strings: mobile, password, two device tokens and place. It
     * returns UserInfo, as the other login calls and orderChief do.
     */
    @ACTION("app.customer.lejuLogin")
    public ITask<UserInfo> lejuLogin(@PARAM("mobile") String mobile,
            @PARAM("password") String password,
            @PARAM("devicetoken") String devicetoken,
            @PARAM("umeng_devicetoken") String umeng_devicetoken,
            @PARAM("place") String place);

    /**
     * sms_code is optional here, and plat is required. Unlike the login calls, it takes no place.
     */
    @ACTION("app.customer.lejuRegister")
    public ITask<UserInfo> lejuRegister(@PARAM("mobile") String mobile,
            @PARAM("password") String password,
            @PARAM("plat") String plat,
            @PARAM(value = "sms_code",optional = true) String sms_code,
            @PARAM("devicetoken") String devicetoken,
            @PARAM("umeng_devicetoken") String umeng_devicetoken);

    /**
     * Same shape as lejuLogin, with sms_code in place of password.
     */
    @ACTION("app.customer.lejuSMSLogin")
    public ITask<UserInfo> lejuSMSLogin(@PARAM("mobile") String mobile,
            @PARAM("sms_code") String sms_code,
            @PARAM("devicetoken") String devicetoken,
            @PARAM("umeng_devicetoken") String umeng_devicetoken,
            @PARAM("place") String place);

    /**
     * All three arguments are required. It returns EvaluateComment, while
     * measurementEvaluateSubmit returns MeasureEntry.
     */
    @ACTION("app.customer.measurementEvaluate")
    public ITask<EvaluateComment> measurementEvaluate(@PARAM("ucode") String ucode,
                                                      @PARAM("comment") String comment,
                                                      @PARAM("mode") String mode);

    /**
     * The Java parameter itemId is bound as item_id. chief_id is required even though it sits
     * among optional arguments, so it has to be supplied in its position.
     */
    @ACTION("app.customer.measurementEvaluateSubmit")
    public ITask<MeasureEntry> measurementEvaluateSubmit(@PARAM("ucode") String ucode,
                                                          @PARAM(value = "content" ,optional = true) String content,
                                                          @PARAM(value = "images" ,optional = true) String images,
                                                          @PARAM(value = "score" ,optional = true) String score,
                                                          @PARAM("chief_id") String chief_id,
                                                          @PARAM(value = "label_id" ,optional = true) String label_id,
                                                          @PARAM(value = "mode" ,optional = true) String mode,
                                                          @PARAM(value = "item_id" ,optional = true) String itemId);

    /**
     * Takes only ucode and returns EvaluateConfigResult.
     */
    @ACTION("app.customer.measurementNoEvaluate")
    public ITask<EvaluateConfigResult> measurementNoEvaluate(@PARAM("ucode") String ucode);

    /**
     * Uses the customer.ask prefix rather than app.customer. type and p are ints and required.
     */
    @ACTION("customer.ask.myquestionanswer")
    public ITask<List<QuestionAnswerEntity>> myquestionanswer(@PARAM("ucode") String ucode, @PARAM("type") int type, @PARAM("p") int p);

    /**
     * Paging here uses page_num, not p. The four location fields are required, and the filter and
     * sort values are optional Strings.
     */
    @ACTION("app.customer.nearbyBuildingSite")
    public ITask<BuildingSites> nearbyBuildingSite(@PARAM("longitude") String longitude,
                                                   @PARAM("latitude") String latitude,
                                                   @PARAM("city_code") String city_code,
                                                   @PARAM("city_name") String city_name,
                                                   @PARAM(value = "page_size", optional = true) String page_size,
                                                   @PARAM(value = "page_num", optional = true) String page_num,
                                                   @PARAM(value = "stage_filter", optional = true) String stage_filter,
                                                   @PARAM(value = "house_type_filter", optional = true) String house_type_filter,
                                                   @PARAM(value = "sort_by", optional = true) String sort_by);

    /**
     * The return type's class name begins in lower case and matches the method name exactly. It
     * takes no arguments.
     */
    @ACTION("app.customer.nearbyBuildingSiteFilter")
    public ITask<nearbyBuildingSiteFilter> nearbyBuildingSiteFilter();

    /**
     * All four location fields are required Strings, and it returns NearbyChiefs.
     */
    @ACTION("app.customer.nearbyChief")
    public ITask<NearbyChiefs> nearbyChief(@PARAM("longitude") String longitude,
            @PARAM("latitude") String latitude,
            @PARAM("city_code") String city_code,
            @PARAM("city_name") String city_name);

    /**
     * Takes only a devicetoken, with no ucode.
     */
    @ACTION("app.customer.noLoginDeviceToken")
    public ITask<String> noLoginDeviceToken(@PARAM("devicetoken") String devicetoken);

    /**
     * All eight arguments are optional. A single score String replaces the five separate ratings
     * of completionEvaluate, and both return NodeEntry.
     */
    @ACTION("app.customer.nodeEvaluate")
    public ITask<NodeEntry> nodeEvaluate(@PARAM(value = "ucode",optional = true) String ucode,
                                         @PARAM(value = "score",optional = true) String score,
                                         @PARAM(value = "chief_id",optional = true) String chief_id,
                                         @PARAM(value = "contract_id",optional = true) String contract_id,
                                         @PARAM(value = "node_id",optional = true) String node_id,
                                         @PARAM(value = "label_id",optional = true) String label_id,
                                         @PARAM(value = "images",optional = true) String images,
                                         @PARAM(value = "content",optional = true) String content);

    /**
     * Fifteen arguments. Six of them carry optional = true: ucode, code, hand_city_name, mobile,
     * chief_id and user_name. The other nine have no flag. Many are adjacent Strings, so
     * positional slips compile silently. It returns UserInfo, like the login calls.
     */
    @ACTION("app.customer.orderChief")
    public ITask<UserInfo> orderChief(
            @PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "code",optional = true) String code,
            @PARAM(value = "hand_city_name",optional = true) String hand_city_name,
            @PARAM(value = "mobile",optional = true) String mobile,
            @PARAM("city_code") String city_code,
            @PARAM(value = "chief_id",optional = true) String chief_id,
            @PARAM(value = "user_name",optional = true) String user_name,
            @PARAM("devicetoken") String devicetoken,
            @PARAM("umeng_devicetoken") String umeng_devicetoken,
            @PARAM("plat") String plat,
            @PARAM("mode") String mode,
            @PARAM("contract_id") String contract_id,
            @PARAM("unique_cart") String unique_cart,
            @PARAM("location") String location,
            @PARAM("user_place") String user_place);

    /**
     * Both arguments are optional. It returns a bare String.
     */
    @ACTION("app.customer.orderChiefCode")
    public ITask<String> orderChiefCode(
            @PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "mobile",optional = true) String mobile);

    /**
     * Both arguments are required Strings, and it returns SignContractDetail.
     */
    @ACTION("app.customer.ownersigncontract")
    public ITask<SignContractDetail> ownersigncontract(@PARAM("ucode") String ucode,
            @PARAM("contract_id") String contract_id);

    /**
     * The action is spelled PerfectInformation with a capital P. The write side is
     * doPerfectInformation.
     */
    @ACTION("app.customer.PerfectInformation")
    public ITask<PerfectInformationOfRegister> perfectInformation(@PARAM("ucode") String ucode);

    /**
     * All four arguments are required. changes is a single String, so several changes would be
     * packed into it by the caller.
     */
    @ACTION("app.customer.pick")
    public ITask<String> pick(@PARAM("ucode") String ucode, @PARAM("measure_id") String measure_id,
            @PARAM("chief_id") String chief_id, @PARAM("changes") String changes);

    /**
     * categories_id is a String here, while questionlist takes category_id as an int.
     */
    @ACTION("customer.ask.questionadd")
    public ITask<QuestionAddEntity> questionAdd(@PARAM("ucode") String ucode, @PARAM("categories_id") String categories_id,
                                                @PARAM("description") String description,
            @PARAM("pic_url") String pic_url);

    /**
     * question_id is a primitive int, so it cannot be left out or null.
     */
    @ACTION("customer.ask.questionanswer")
    public ITask<String> questionAnswer(@PARAM("ucode") String ucode, @PARAM("question_id") int question_id,
            @PARAM("description") String description, @PARAM("pic_url") String pic_url);

    /**
     * Takes ucode and an int type, and returns a List of QuestionCategoryEntity.
     */
    @ACTION("customer.ask.questioncategory")
    public ITask<List<QuestionCategoryEntity>> questionCategory(@PARAM("ucode") String ucode, @PARAM("type") int type);

    /**
     * source_type, source_id and mode are ints. uccollection takes its mode as a String, so the
     * two cannot share a mode value without conversion.
     */
    @ACTION("customer.ask.questioncollection")
    public ITask<String> questioncollection(@PARAM("ucode") String ucode, @PARAM("source_type") int source_type,
                                            @PARAM("source_id") int source_id, @PARAM("mode") int mode);

    /**
     * ucode and an int p are required. It returns a List of QuestionAnswerEntity, the same type as
     * myquestionanswer.
     */
    @ACTION("customer.ask.questioncollectionlist")
    public ITask<List<QuestionAnswerEntity>> questioncollectionlist(@PARAM("ucode") String ucode,
                                                                    @PARAM("p") int p);

    /**
     * All seven arguments are required. type, category_id and p are ints, while search, sort and
     * label_type are Strings.
     */
    @ACTION("customer.ask.questionlist")
    public ITask<QuestionListEntity> questionlist(@PARAM("ucode") String ucode,
            @PARAM("type") int type,
            @PARAM("search") String search,
            @PARAM("category_id") int category_id,
            @PARAM("sort") String sort,
            @PARAM("label_type") String label_type,
            @PARAM("p") int p);

    /**
     * contract_id is an int here, unlike most calls. img_list is a single String, so several
     * images would be packed into it by the caller.
     */
    @ACTION("app.customer.referCommit")
    public ITask<String> referCommit(@PARAM("ucode") String ucode,
            @PARAM("img_list") String img_list,
            @PARAM("contract_id") int contract_id,
            @PARAM("content") String content);

    /**
     * Pages by last_time rather than by a page number. The caller passes a time value from the
     * previous page, and page_size is optional.
     */
    @ACTION("app.customer.referRecord")
    public ITask<List<ReferRecord>> referRecord(@PARAM("ucode") String ucode,
            @PARAM("contract_id") int contract_id,
            @PARAM("last_time") String last_time,
            @PARAM(value = "page_size", optional = true) String page_size);

    /**
     * The id is an int, unlike the String ids in commentReply.
     */
    @ACTION("app.customer.referReply")
    public ITask<String> referReply(@PARAM("ucode") String ucode,
            @PARAM("id") int id,
            @PARAM("content") String content);

    /**
     * username comes before ucode. Both are Strings, so swapping them compiles.
     */
    @ACTION("app.customer.rename")
    public ITask<RenameResult> rename(@PARAM("username") String username, @PARAM("ucode") String ucode);

    /**
     * All four arguments are optional, with page_size before p, the same as in getCaseComments.
     */
    @ACTION("app.customer.replyList")
    public ITask<ReplyInfoList> replyList(@PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "comment_id",optional = true) String comment_id,
            @PARAM(value = "page_size",optional = true) String page_size,
            @PARAM(value = "p",optional = true) String p);

    /**
     * The first four arguments are required, with paging by page_num. type and xid are optional.
     * It shares the BuildingSites result with nearbyBuildingSite.
     */
    @ACTION("app.customer.searchBuildingSiteResult")
    public ITask<BuildingSites> searchBuildingSiteResult(@PARAM("keyword") String keyword,
            @PARAM("city_code") String city_code,
            @PARAM("city_name") String city_name,
            @PARAM("page_num") String page_num,
            @PARAM(value = "type", optional = true) String type,
            @PARAM(value = "xid", optional = true) String xid);

    /**
     * All four arguments are required. search_type is a String.
     */
    @ACTION("app.customer.searchKeywordAssociation")
    public ITask<Keywords> searchKeywordAssociation(@PARAM("keyword") String keyword,
            @PARAM("city_code") String city_code,
            @PARAM("city_name") String city_name,
            @PARAM("search_type") String search_type);

    /**
     * ucode is optional, so a code can be requested before login. sms_type picks the purpose of
     * the message.
     */
    @ACTION("app.customer.sendSMS")
    public ITask<String> sendSMS(@PARAM("mobile") String mobile,
                                 @PARAM("sms_type") String sms_type,
                                 @PARAM(value = "ucode",optional = true) String ucode);

    /**
     * Takes ucode and a new password. Unlike changePWD, no old password is required.
     */
    @ACTION("app.customer.setPWD")
    public ITask<String> setPWD(@PARAM("ucode") String ucode, @PARAM("password") String password);

    /**
     * dynamic_status is a String alongside dynamic_id. All three arguments are required.
     */
    @ACTION("app.customer.solicit")
    public ITask<String> solicit(@PARAM("ucode") String ucode,
            @PARAM("dynamic_id") String dynamic_id,
            @PARAM("dynamic_status") String dynamic_status);

    /**
     * All three arguments are required. job_id is the only place this name appears.
     */
    @ACTION("app.customer.stopOrder")
    public ITask<String> stopOrder(@PARAM("ucode") String ucode,
            @PARAM("job_id") String job_id,
            @PARAM("chief_id") String chief_id);

    /**
     * Same shape as delSysMsg: ucode plus an id String.
     */
    @ACTION("app.customer.sysMsgIsRead")
    public ITask<String> sysMsgIsRead(@PARAM("ucode") String ucode, @PARAM("id") String id);

    /**
     * All three arguments are optional. Paging goes by up_time plus page_size rather than a page
     * number.
     */
    @ACTION("app.customer.sysMsgList")
    public ITask<SysMessages> sysMsgList(@PARAM(value = "ucode",optional = true) String ucode,
                                         @PARAM(value = "up_time",optional = true) String up_time,
                                         @PARAM(value = "page_size",optional = true) String page_size);

    /**
     * Only mode carries no optional flag. type picks what mark_id refers to.
     */
    @ACTION("app.customer.uccollection")
    public ITask<String> uccollection(@PARAM(value = "ucode",optional = true) String ucode,
            @PARAM(value = "type",optional = true) String type,
            @PARAM(value = "mark_id",optional = true) String mark_id,
            @PARAM("mode") String mode);

    /**
     * ucode and type are required, and paging is optional. It differs from uccollectionlistchief
     * only in its action and its result type.
     */
    @ACTION("app.customer.uccollectionlistcase")
    public ITask<CollectionCaseResult> uccollectionlistcase(@PARAM("ucode") String ucode,
            @PARAM("type") String type,
            @PARAM(value = "p",optional = true) String p,
            @PARAM(value = "page_size",optional = true) String page_size);

    /**
     * Same arguments as uccollectionlistcase, but it returns CollectionChiefResult.
     */
    @ACTION("app.customer.uccollectionlistchief")
    public ITask<CollectionChiefResult> uccollectionlistchief(@PARAM("ucode") String ucode,
            @PARAM("type") String type,
            @PARAM(value = "p",optional = true) String p,
            @PARAM(value = "page_size",optional = true) String page_size);

    /**
     * Returns a bare String, while uploadpicV2 sends the same FILE name data to a different action
     * and returns ServerPicInfo.
     */
    @ACTION("app.upload.uploadpic")
    public ITask<String> uploadpic(@FILE("data") File file);

    /**
     * The file is bound as data under the app.upload.pic action. The result is a ServerPicInfo
     * object rather than a String.
     */
    @ACTION("app.upload.pic")
    public ITask<ServerPicInfo> uploadpicV2(@FILE("data") File file);

    /**
     * The same three required arguments as pick, without changes.
     */
    @ACTION("app.customer.urge")
    public ITask<String> urge(@PARAM("ucode") String ucode, @PARAM("measure_id") String measure_id,
                              @PARAM("chief_id") String chief_id);

    /**
     * All four arguments are required Strings, and it returns ChiefSchedule.
     */
    @ACTION("app.customer.viewSchedule")
    public ITask<ChiefSchedule> viewSchedule(@PARAM("ucode") String ucode,
            @PARAM("order_id") String order_id,
            @PARAM("chief_id") String chief_id,
            @PARAM("address_id") String address_id);

    /**
     * Takes a dynamic_markid String beside ucode, and returns ViewScore.
     */
    @ACTION("app.customer.viewScore")
    public ITask<ViewScore> viewScore(@PARAM("ucode") String ucode,
            @PARAM("dynamic_markid") String dynamic_markid);

    /**
     * weibo_param is a single String. The caller packs the sign-in data into it before the call.
     */
    @ACTION("app.customer.weiboLogin")
    public ITask<UserInfo> weiboLogin(@PARAM("weibo_param") String weibo_param,
            @PARAM("devicetoken") String devicetoken,
            @PARAM("umeng_devicetoken") String umeng_devicetoken,
            @PARAM("place") String place);

}
