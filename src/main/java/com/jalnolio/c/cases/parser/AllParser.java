/*
 * Turns JSON from the server into the app's model objects: case lists and case details, foreman
 * lists and profiles, cities, quotations with their rooms and items, project status and foreman
 * comments. Every reader uses the org.json opt getters, so a missing or mistyped key gives a
 * default instead of throwing: an empty string, 0, or NaN where optDouble has no fallback. Some
 * methods take the whole response and read its "data" key, while others take an object that is
 * already extracted. Public methods build the top-level object and pass each nested array element
 * to a helper, appending results in array order. No state is shared, and every method is static,
 * so calls need no set order.
 */
package com.jalnolio.c.cases.parser;

import android.text.TextUtils;

import com.jalnolio.c.cases.model.CaseDetail;
import com.jalnolio.c.cases.model.CaseInfo;
import com.jalnolio.c.cases.model.City;
import com.jalnolio.c.cases.model.CommentResult;
import com.jalnolio.c.cases.model.Cost;
import com.jalnolio.c.cases.model.FeedbackInfo;
import com.jalnolio.c.cases.model.Foreman;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.c.cases.model.ForemanV2;
import com.jalnolio.c.cases.model.PriceDetail;
import com.jalnolio.c.cases.model.SpaceInfo;
import com.jalnolio.c.model.ProjectInfo;
import com.jalnolio.c.quote.model.HouseType;
import com.jalnolio.c.quote.model.Quotation;
import com.jalnolio.c.quote.model.QuotationDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static parsers; no method creates or keeps an instance of it.
 */
public class AllParser {

	/**
	 * A response counts as successful only when "result" is exactly 1; a missing key, 0 or any
	 * other number, for example 2, gives false.
	 */
	public static boolean success(JSONObject jo) {
		return jo.optInt("result", 0) == 1;
	}

	//case list parser
	public static ArrayList<CaseInfo> parserCaseInfos(JSONObject jo) {
		// The case list sits under data.case; if data or case is absent the method returns an
		// empty list, never null.
		JSONObject temp = jo.optJSONObject("data");
		ArrayList<CaseInfo> projects = new ArrayList<CaseInfo>();
		if(temp != null) {
			JSONArray array = temp.optJSONArray("case");
			if(array != null) {
				int size = array.length();
				for(int i = 0; i < size; i++) {
					// Each element is handed to parserCaseInfo as it is, so the list keeps the
					// array's order and length.
					projects.add(parserCaseInfo(array.optJSONObject(i)));
				}
			} 
		}
		return projects;
	}	

	/**
	 * jo must not be null, as its fields are read with no check; missing counts such as pic_num or
	 * favour_num become 0 and missing strings become empty.
	 */
	private static CaseInfo parserCaseInfo(JSONObject jo) {
		CaseInfo info = new CaseInfo();
		info.id = jo.optString("id");
		info.name = jo.optString("name");
		info.picURL = jo.optString("pic");
		info.picCount = jo.optInt("pic_num");
		info.likes = jo.optInt("favour_num");
		info.completedOn = jo.optString("completed_date");
		return info;
	}

	
	//case detail parser
	public static CaseDetail parserCaseDetail(JSONObject jo){
		// The returned object is always non-null; when data is missing every field keeps whatever
		// CaseDetail starts it with, and costs is not assigned.
		CaseDetail caseDetail=new CaseDetail();
		JSONObject data = jo.optJSONObject("data");
		if(data != null) {
			caseDetail.name=data.optString("name");
			caseDetail.area=data.optString("area");
			caseDetail.house_type=data.optString("house_type");
			caseDetail.style=data.optString("style");
			caseDetail.chief_id=data.optString("chief_id");
			caseDetail.chief_name=data.optString("chief_name");
			caseDetail.chief_avatar=data.optString("chief_avatar");
			caseDetail.chief_auth=data.optInt("chief_auth");
			caseDetail.share_url=data.optString("share_url");
			// pic_num is kept as text here although the case list reads it as an int; optString
			// turns a JSON number 12 into "12".
			caseDetail.pic_num=data.optString("pic_num");
			caseDetail.favour_num=data.optInt("favour_num");
			caseDetail.district=data.optString("district");
			caseDetail.address=data.optString("address");
			caseDetail.start_date=data.optString("start_date");
			caseDetail.end_date=data.optString("end_date");
			caseDetail.description=data.optString("description");
			caseDetail.is_favour=data.optInt("is_favour");
			caseDetail.phone=data.optString("tel");
			caseDetail.orderCount = data.optInt("cart_num");
			JSONArray designArray=data.optJSONArray("design_images");
			// design_images is only assigned when the array is present, so when the key is absent
			// it keeps its initial value.
			if(designArray!=null){
				caseDetail.design_images=new ArrayList<String>();
				int size = designArray.length();
				for(int i = 0; i < size; i++) {
					caseDetail.design_images.add(designArray.optString(i));
				}
			}
			JSONArray spaceArray=data.optJSONArray("space_info");
			if(spaceArray!=null){
				caseDetail.spaceInfo=new ArrayList<SpaceInfo>();
				int size=spaceArray.length();
				for(int i=0;i<size;i++){
					caseDetail.spaceInfo.add(parserSpaceInfo(spaceArray.optJSONObject(i)));
				}
			}
			// A Cost is attached whenever data exists, even if no price key is sent; its strings
			// then read as empty.
			Cost cost= new Cost();
			caseDetail.costs=cost;
			cost.priceMain=data.optString("major_price");
			cost.priceTotal=data.optString("cost");
			JSONObject otherJO=data.optJSONObject("minor_stuff");
			if(otherJO!=null){
				cost.priceOther=otherJO.optString("price");
				cost.others=otherJO.optString("info");
			}
			
			// Unlike design_images and spaceInfo, details is always a fresh list, empty when
			// major_stuff is missing, so it can be iterated without a null check.
			cost.details=new ArrayList<PriceDetail>();
			JSONArray parserArray=data.optJSONArray("major_stuff");
			if(parserArray!=null){
				int size=parserArray.length();
				for(int i=0;i<size;i++){
					cost.details.add(parserPrice(parserArray.optJSONObject(i)));
				}
			}
				
			// Feedback is grouped in an object keyed "1" to "4"; the four blocks append in that
			// fixed order, so the flat list holds every key-1 entry first, then key 2 and so on. A
			// key that is absent or not an array adds nothing.
			JSONObject feedbackO=data.optJSONObject("user_feedback");
			if(feedbackO!=null){
				caseDetail.feedback=new ArrayList<FeedbackInfo>();
				JSONArray feedbackJA=feedbackO.optJSONArray("1");
				if(feedbackJA!=null){
					for(int i=0;i<feedbackJA.length();i++){
						caseDetail.feedback.add(parserFeedback(feedbackJA.optJSONObject(i)));
					}
				}
				feedbackJA=feedbackO.optJSONArray("2");
				if(feedbackJA!=null){
					for(int i=0;i<feedbackJA.length();i++){
						caseDetail.feedback.add(parserFeedback(feedbackJA.optJSONObject(i)));
					}
				}
				feedbackJA=feedbackO.optJSONArray("3");
				if(feedbackJA!=null){
					for(int i=0;i<feedbackJA.length();i++){
						caseDetail.feedback.add(parserFeedback(feedbackJA.optJSONObject(i)));
					}
				}
				feedbackJA=feedbackO.optJSONArray("4");
				if(feedbackJA!=null){
					for(int i=0;i<feedbackJA.length();i++){
						caseDetail.feedback.add(parserFeedback(feedbackJA.optJSONObject(i)));
					}
				}
			}
			
		}
		return caseDetail;
	}

	//parser ForemanDetail feed
	public static ForemanDetail parserForemanDetail(JSONObject jo){
		// Like parserCaseDetail, this returns a non-null object and leaves every field at its
		// default when data is absent.
		ForemanDetail foremanDetail=new ForemanDetail();
		JSONObject data = jo.optJSONObject("data");
		if(data != null){
			foremanDetail.id=data.optInt("id");
			foremanDetail.ranks=data.optString("ranks");
			foremanDetail.applyNum=data.optInt("apply_num");
			foremanDetail.name=data.optString("name");
			foremanDetail.avatar=data.optString("avatar");
			foremanDetail.auth=data.optInt("auth");
			foremanDetail.tel=data.optString("tel");
			foremanDetail.level=data.optInt("level");
			foremanDetail.workNum=data.optInt("work_num");
			foremanDetail.works=data.optString("works");
			foremanDetail.nativePlace=data.optString("native_place");
			foremanDetail.profession=data.optString("profession");
			foremanDetail.experienceYears=data.optInt("experience_years");
			foremanDetail.style=data.optString("style");
			foremanDetail.team=data.optInt("team");
			foremanDetail.ability=data.optInt("ability");
			foremanDetail.content=data.optString("content");
			foremanDetail.commentCount=data.optInt("comment_count");
			foremanDetail.caseCount=data.optInt("case_count");
			foremanDetail.decoratingCount=data.optInt("decorating_count");
			foremanDetail.applyMode=data.optInt("apply_mode");
			foremanDetail.cartNum=data.optInt("cart_num");
			// Scores use optDouble without a fallback, so a missing score inside service or price
			// becomes NaN rather than 0; an absent service or price object leaves both of its
			// scores at their defaults.
			JSONObject serviceObject=data.optJSONObject("service");
			if(serviceObject!=null){
				foremanDetail.chiefServiceScore=serviceObject.optDouble("chief_service_score");
				foremanDetail.platServiceScore=serviceObject.optDouble("plat_service_score");
			}
			JSONObject priceObject=data.optJSONObject("price");
			if(priceObject!=null){
				foremanDetail.chiefPriceScore=priceObject.optDouble("chief_price_score");
				foremanDetail.platPriceScore=priceObject.optDouble("plat_price_score");
			}
			JSONArray experienceArray=data.optJSONArray("experience");
			if(experienceArray!=null){
				foremanDetail.experience=new ArrayList<String>();
				int size=experienceArray.length();
				for(int i=0;i<size;i++){
					foremanDetail.experience.add(experienceArray.optString(i));
				}
			}
			JSONArray labelArray=data.optJSONArray("label");
			if(labelArray!=null){
				foremanDetail.label=new ArrayList<String>();
				int size=labelArray.length();
				for(int i=0;i<size;i++){
					foremanDetail.label.add(labelArray.optString(i));
				}
			}
			// The three entity lists below use helpers that accept null, so an element that is not
			// an object still adds an empty entity, and each list's size matches its JSON array.
			JSONArray caselistArray=data.optJSONArray("caselist");
			if(caselistArray!=null){
				foremanDetail.caselist=new ArrayList<ForemanDetail.CaselistEntity>();
				int size=caselistArray.length();
				for(int i=0;i<size;i++){
					foremanDetail.caselist.add(parserCaseListInfo(caselistArray.optJSONObject(i)));
				}
			}
			JSONArray decoratinglistArray=data.optJSONArray("decoratinglist");
			if(decoratinglistArray!=null){
				foremanDetail.decoratinglist=new ArrayList<ForemanDetail.DecoratinglistEntity>();
				int size=decoratinglistArray.length();
				for(int i=0;i<size;i++){
					foremanDetail.decoratinglist.add(parserDecoratinglistInfo(decoratinglistArray.optJSONObject(i)));
				}
			}
			JSONArray zxxcArray=data.optJSONArray("zxxc_list");
			if(zxxcArray!=null){
				foremanDetail.zxxcList=new ArrayList<ForemanDetail.ZxxclistEntity>();
				int size=zxxcArray.length();
				for(int i=0;i<size;i++){
					foremanDetail.zxxcList.add(parserZxxcListInfo(zxxcArray.optJSONObject(i)));
				}
			}
		}
		return foremanDetail;
	}
	
	
	//parser foreman decoratinglist
	private static ForemanDetail.DecoratinglistEntity parserDecoratinglistInfo(JSONObject jo){
		// Returns an empty entity for null input instead of failing; numeric fields fall back to
		// 0, so a missing total_amount reads as 0.
		ForemanDetail.DecoratinglistEntity decoratinglistEntity=new ForemanDetail.DecoratinglistEntity();
		if(jo!=null){
			decoratinglistEntity.address=jo.optString("address");
			decoratinglistEntity.room=jo.optInt("room");
			decoratinglistEntity.hall=jo.optInt("hall");
			decoratinglistEntity.toilet=jo.optInt("toilet");
			decoratinglistEntity.totalAmount=jo.optInt("total_amount");
			decoratinglistEntity.area=jo.optInt("area");
			decoratinglistEntity.startDate=jo.optString("start_date");
		}
		return decoratinglistEntity;
	}
	
	//parser foreman caselist
	private static ForemanDetail.CaselistEntity parserCaseListInfo(JSONObject jo){
		// Same null handling as parserDecoratinglistInfo; cost and area are read as ints, so a
		// value sent as 95.5 becomes 95.
		ForemanDetail.CaselistEntity caselistEntity=new ForemanDetail.CaselistEntity();
		if(jo!=null){
			caselistEntity.caseId=jo.optInt("case_id");
			caselistEntity.startDate=jo.optString("start_date");
			caselistEntity.endDate=jo.optString("end_date");
			caselistEntity.picUrl=jo.optString("pic_url");
			caselistEntity.cost=jo.optInt("cost");
			caselistEntity.area=jo.optInt("area");
			caselistEntity.style=jo.optString("style");
			caselistEntity.houseType=jo.optString("house_type");
			caselistEntity.description=jo.optString("description");
		}
		return caselistEntity;
	}

	//parser foreman zxxclist
	private static ForemanDetail.ZxxclistEntity parserZxxcListInfo(JSONObject jo){
		// Null input yields an entity with every field left at its default.
		ForemanDetail.ZxxclistEntity zxxclistEntity=new ForemanDetail.ZxxclistEntity();
		if(jo!=null){
			zxxclistEntity.addTime=jo.optString("add_time");
			zxxclistEntity.picUrl=jo.optString("pic_url");
			zxxclistEntity.summary=jo.optString("summary");
			zxxclistEntity.title=jo.optString("title");
		}
		return zxxclistEntity;
	}
	
	//parser space info
	private static SpaceInfo parserSpaceInfo(JSONObject jo){
		// jo must not be null. Thumbnails are kept as strings in array order, and images is only
		// assigned when thumb_image is an array.
		SpaceInfo spaceInfo=new SpaceInfo();
		spaceInfo.id=jo.optString("id");
		spaceInfo.space=jo.optString("space");
		spaceInfo.description=jo.optString("description");
		JSONArray array=jo.optJSONArray("thumb_image");
		if(array!=null){
			spaceInfo.images=new ArrayList<String>();
			int size=array.length();
			for(int i=0;i<size;i++){
				spaceInfo.images.add(array.optString(i));
			}
		}
		return spaceInfo;
	};
	
	/**
	 * Every field, including num and price, is kept as text, so a JSON number arrives in its
	 * string form; jo must not be null.
	 */
	private static PriceDetail parserPrice(JSONObject jo){
		PriceDetail priceDetail=new PriceDetail();
		priceDetail.major_project=jo.optString("major_project");
		priceDetail.brand=jo.optString("brand");
		priceDetail.size=jo.optString("size");
		priceDetail.num=jo.optString("num");
		priceDetail.buy_mode=jo.optString("buy_mode");
		priceDetail.shop=jo.optString("shop");
		priceDetail.price=jo.optString("price");
		priceDetail.remark=jo.optString("remark");
		return priceDetail;
	};
	
	/**
	 * jo must not be null, as there is no check before the reads; each of the five fields falls
	 * back to an empty string.
	 */
	private static FeedbackInfo parserFeedback(JSONObject jo){
		FeedbackInfo feedback=new FeedbackInfo();
		feedback.access_step=jo.optString("access_step");
		feedback.access_time=jo.optString("access_time");
		feedback.demand_desc=jo.optString("demand_desc");
		feedback.result_desc=jo.optString("result_desc");
		feedback.user_comment=jo.optString("user_comment");
		return feedback;
	};
	
	//foreman list parser
	public static ArrayList<Foreman> parserForemans(JSONObject jo) {
		// Here data is itself the array, unlike the case list where the array sits under
		// data.case; a missing or non-array data gives an empty list.
		JSONArray array = jo.optJSONArray("data");
		ArrayList<Foreman> foremans = new ArrayList<Foreman>();
		if(array != null) {
			int size = array.length();
			for(int i = 0; i < size; i++) {
				foremans.add(parserForeman(array.optJSONObject(i)));
			}
		} 
		return foremans;
	}	

	/**
	 * Maps one city object; en_name is stored as pinyin and cn_name as name.
	 */
	public static City parserCity(JSONObject jo) {
		City info = new City();
		info.shortName = jo.optString("en_short_name");
        info.name = jo.optString("cn_name");
        info.code = jo.optString("city_code");
        info.pinyin = jo.optString("en_name"); 
        return info;
	}
	
	/**
	 * level is kept as text while years and sum_work fall back to 0 when missing; jo must not be
	 * null.
	 */
	private static Foreman parserForeman(JSONObject jo) {
		Foreman info = new Foreman();
		info.id = jo.optString("id");
		info.name = jo.optString("name");
		info.icon = jo.optString("pic_url");
		info.level = jo.optString("level");
		info.serviceAt = jo.optString("service_area");
		info.from = jo.optString("from");
		info.years = jo.optInt("years");
		info.works = jo.optInt("sum_work");
		return info;
	}
    
	//ForemanV2
	public static ForemanV2 parserForemanV2(JSONObject jo) {
		// Takes the foreman object itself, not a response wrapper. ranks is read with optDouble
		// and no fallback, so a missing rank is NaN; the id comes from chief_id, not id.
		ForemanV2 info = new ForemanV2();
		info.name = jo.optString("name");
		info.icon = jo.optString("pic_url");
		info.from = jo.optString("native_place");
		info.years = jo.optInt("year_num");
		info.ranks = jo.optDouble("ranks");
		info.works = jo.optInt("works");
		info.caseCount = jo.optInt("case_count");
		info.commentCount = jo.optInt("comment_count");
		info.isWork = jo.optInt("is_work");
		info.auth = jo.optInt("auth");
		info.id = jo.optString("chief_id");
		JSONArray labelArray=jo.optJSONArray("label");
		if(labelArray!=null){
			info.labels=new ArrayList<String>();
			int size=labelArray.length();
			for(int i=0;i<size;i++){
				info.labels.add(labelArray.optString(i));
			}
		}
		return info;
	}

	/******************************* quotation **************************************/
	
	public static QuotationDetail parserQuotationDetail(JSONObject detailJO) {
		// detailJO is the quotation object itself; rooms is always a non-null list, empty when
		// quotation_house_list is missing.
		QuotationDetail detail = new QuotationDetail();
		detail.quotation = new Quotation();
		detail.quotation.id = detailJO.optString("quotation_id");
		// The float default 0f widens to 0.0, so a missing quote gives a total of 0 rather than
		// NaN.
		detail.total = detailJO.optDouble("quote", 0f);
		detail.quotation.name = detailJO.optString("quotation_name");
		detail.quotation.clientName = detailJO.optString("owner_name");
		
		detail.rooms = new ArrayList<QuotationDetail.Room>();
		JSONArray roomsJA = detailJO.optJSONArray("quotation_house_list");
		if (roomsJA != null) {
			int l = roomsJA.length();
			for (int i = 0; i < l; i++) {
				JSONObject roomJO = roomsJA.optJSONObject(i);
				// Each room element goes to parserRoom4Q, which reads it without a null check, so
				// every element must be an object.
				detail.rooms.add(parserRoom4Q(roomJO));
			}
		}

		return detail;
	}
	
	public static QuotationDetail.Room parserRoom4Q(JSONObject roomJO){
		QuotationDetail.Room room = new QuotationDetail.Room();
		room.name = roomJO.optString("room_name");
		// room_type is passed to HouseType.valueOf as an int, and a missing key passes 0.
		room.type = HouseType.valueOf(roomJO.optInt("room_type"));
		
		room.quote = roomJO.optDouble("room_quote", 0d);
		room.items = new ArrayList<QuotationDetail.RoomItem>();
		JSONArray itemsJA = roomJO.optJSONArray("room_item_list");
		if (itemsJA != null) {
			int m = itemsJA.length();
			// Items are built inline in array order; each missing number falls back to 0, so an
			// item without item_max_price reads as priceMax 0. Each element must be an object, as
			// itemJO is read unchecked.
			for (int x = 0; x < m; x++) {
				JSONObject itemJO = itemsJA.optJSONObject(x);
				QuotationDetail.RoomItem item = new QuotationDetail.RoomItem();
				item.id = itemJO.optString("item_id");
				item.code = itemJO.optString("item_code");
				item.count = itemJO.optDouble("item_num", 0f);
				item.unit = itemJO.optString("item_unit");
				item.price = itemJO.optDouble("item_price", 0d);
				item.priceMax = itemJO.optDouble("item_max_price", 0d);
				item.priceMin = itemJO.optDouble("item_min_price", 0d);
				item.note = itemJO.optString("item_note");
				item.name = itemJO.optString("item_name");
				item.goodsName = itemJO.optString("item_goods_name");
				room.items.add(item);
			}
		}
		
		return room;
	}
	
	/******************************* Project **************************************/

	public static ProjectInfo parserProject(JSONObject obj){
		// Takes the project object directly. Both flags are true only when their key holds exactly
		// 1; a missing key or a 2 gives false.
		ProjectInfo projectInfo=new ProjectInfo();
		projectInfo.title = obj.optString("title");
		projectInfo.foremanName = obj.optString("worker_name");
		projectInfo.foremanTel = obj.optString("worker_tel");
		projectInfo.foremanID = obj.optString("worker_id");
		projectInfo.foremanICON = obj.optString("worker_avatar");
		projectInfo.hasMeasured = obj.optInt("is_measured") == 1;
		projectInfo.designerName = obj.optString("des_name");
		projectInfo.designerTel = obj.optString("des_tel");
		projectInfo.workTime = obj.optString("work_time");
		projectInfo.quotationTitle = obj.optString("offertitle");
		projectInfo.imgTitle = obj.optString("imgtitle");
		projectInfo.hasNewQuotation = obj.optInt("has_new_quotation") == 1;
		projectInfo.quotationID = obj.optString("send_quotation_id");
		// Both maps are created before parsing, so they are non-null and empty when their arrays
		// are missing.
		projectInfo.offerList = new HashMap<String, String>();
		projectInfo.imgList = new HashMap<String, String>();

		JSONArray tmpJA = obj.optJSONArray("offerlist");
		// The null check sits in the loop condition, so a missing offerlist skips the loop.
		// Entries with an empty name or URL are dropped, and a repeated att_name overwrites the
		// earlier URL; HashMap keeps no order, so the array order is lost.
		for (int i = 0; tmpJA != null && i < tmpJA.length(); i++) {
			JSONObject tmpJO = tmpJA.optJSONObject(i);
			String key = tmpJO.optString("att_name");
			String value = tmpJO.optString("att_url");
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				projectInfo.offerList.put(key, value);
			}
		}
		
		JSONArray tmpJA1 = obj.optJSONArray("imglist");
		// Same rules as offerlist: empty names or URLs are dropped and a later duplicate name
		// wins.
		for (int i = 0; tmpJA1 != null && i < tmpJA1.length(); i++) {
			JSONObject tmpJO = tmpJA1.optJSONObject(i);
			String key = tmpJO.optString("att_name");
			String value = tmpJO.optString("att_url");
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				projectInfo.imgList.put(key, value);
			}
		}
		

		return projectInfo;
	}

	public static CommentResult parserCommentResult(JSONObject obj){
		CommentResult result = null;
		// Unlike the other parsers, a null input returns null rather than an empty object.
		if(obj == null) return result;
		
		result = new CommentResult();
		result.ranks = obj.optString("ranks");
		result.foremanID = obj.optString("id");
		// level is narrowed to float; a missing value gives NaN, since optDouble has no fallback
		// here.
		result.level = (float)obj.optDouble("level");
		result.satisfaction = obj.optString("satisfaction");
		result.quality = obj.optString("quality");
		result.service = obj.optString("service");
		result.progress = obj.optString("progress");
		result.management = obj.optString("management");
		result.price = obj.optString("price");
		result.commentCount = obj.optInt("comment_count");
		result.comments = new ArrayList<CommentResult.Comment>();
		
		JSONArray commentsJA = obj.optJSONArray("comment_list");
		if (commentsJA != null) {
			int l = commentsJA.length();
			for (int i = 0; i < l; i++) {
				JSONObject commentJO = commentsJA.optJSONObject(i);
				// Non-object elements are skipped, so comments can be shorter than comment_list;
				// commentCount is read from the server and is not derived from this list.
				if(commentJO == null) continue;
				
				CommentResult.Comment comment = new CommentResult.Comment();
				comment.nickname = commentJO.optString("nickname");
				comment.content = commentJO.optString("content");
				comment.time = commentJO.optString("add_time");
				
				result.comments.add(comment);
			}
		}
		return result;
	}
}
