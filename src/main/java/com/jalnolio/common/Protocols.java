package com.jalnolio.common;

import com.jalnolio.c.manager.AccountManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Factory of request descriptions. Each method names one server action and the keys it carries.
 * Keys are plain strings, so a misspelt key is not caught at compile time.
 */
public class Protocols {
	public String getType() {
		// Returns the fixed value "1". This is an instance method, while every other member here
		// is static.
		return "1";
	}

	// <!----------------------------------------------注册流程---------------------------------------------->
	// Step 1 -- 手机号验证
	/**
	 * create the protocol for step_1 of regist
	 * 
	 * @param tel
	 *            the telephone number to verify
	 * @param captcha
	 *            the captcha of the time
	 * @param step
	 *            step 1
	 */
	public static Protocol regist_step1(String tel, String captcha, String step) {
		// Both registration steps use the same action, app.customer.reg. In the request, only the
		// step value and the extra password key tell step 1 from step 2.
		return Protocol.create("app.customer.reg").add("tel", tel)
				.add("code", captcha).add("step", step);
	}

	/**
	 * create the protocol for step_2 of regist
	 * 
	 * @param tel
	 *            the telephone number ready to regist
	 * @param code
	 *            the captcha of the regist phase
	 * @param password
	 *            the new password that user submit
	 * @param step
	 *            the step of the regist flow
	 * */
	public static Protocol regist_step2(String tel, String code,
			String password, String step) {
		return Protocol.create("app.customer.reg").add("tel", tel)
				.add("code", code).add("password", password).add("step", step);
	}

	// ------------------------------------------------
	/**
	 * create the protocol for phone message verify
	 * @param tel
	 *            the telephone that user input
	 * */
	public static Protocol getSmsCaptcha(String tel) {
		return Protocol.create("app.user.smscode").add("tel", tel);
	}

	/**
	 * create the protocol for login
	 * 
	 * @param imei
	 *            sent as the session id
	 * @param userName
	 *            user name that user input
	 * @param password
	 *            password that user input
	 * @param captcha
	 *            captcha that user input
	 * @param plat
	 *            this is used by the server side system to identify the
	 *            platform of the client
	 * */
	public static Protocol login(String imei, String userName,
			String password, String captcha, String plat) {
		// The imei argument travels under the key session_id, not under a key of its own.
		return Protocol.create("app.customer.login").add("session_id", imei)
				.add("username", userName).add("password", password)
				.add("captcha", captcha).add("plat", plat);
	}

	/**
	 * create the protocol for modify password 修改密码
	 * 
	 * @param ucode
	 * @param oldPwd
	 * @param newPwd
	 */
	public static Protocol modifyPassword(String ucode, String oldPwd,
			String newPwd) {
		return Protocol.create("app.customer.password").add("ucode", ucode)
				.add("old_pw", oldPwd).add("new_pw", newPwd);
	}

	/**
	 * create the protocol for 新的获取家装进度
	 * @param ucode
	 */
	public static Protocol requestDecorationInfo(String ucode) {
		return Protocol.create("app.customer.index").add("ucode", ucode);
	}

	/**
	 * create the protocol for 新的获取家装进度的事项列表
	 * @param ucode
	 * @param project_id
	 */
	public static Protocol requestProjectInfoList(String ucode,
			String project_id) {
		return Protocol.create("app.customer.measurelist").add("ucode", ucode)
				.add("project_id", project_id);
	}

	/**
	 * create the protocol for 新的获取合同列表
	 * @param project_id
	 * @param ucode
	 */
	public static Protocol requestContractList(String project_id, String ucode) {
		return Protocol.create("app.customer.contract")
				.add("project_id", project_id).add("ucode", ucode);
	}

	/**
	 * create the protocol for 获取系统相关的信息
	 * @param type
	 * @param clientType
	 * @param clientVersion
	 */
	public static Protocol requestSystemInfo(String type, String clientType,
			String clientVersion) {
		return Protocol.create("app.system.info").add("type", type)
				.add("client_type", clientType)
				.add("client_ver", clientVersion);
	}

	/**
	 * create the protocol for progress of construction
	 * 
	 * @param uCode
	 * @param type
	 *            the type of the progress list to request
	 * */
	public static Protocol constructionProgress(String uCode, int type) {
		// The int type is sent as its decimal text, so 3 becomes "3".
		return Protocol.create("app.customer.thumblist").add("ucode", uCode)
				.add("type", String.valueOf(type));
	}

	/**
	 * create the protocol to get chatter list
	 * @param uCode
	 */
	public static Protocol chatList(String uCode) {
		return Protocol.create("app.customer.workerlist").add("ucode", uCode);
	}

	/**
	 * create the protocol to get reminder information
	 * @param uCode
	 */
	public static Protocol remind(String uCode) {
		return Protocol.create("app.customer.notify").add("ucode", uCode);
	}

	/**
	 * create the protocol to submit suggestion
	 * @param uCode
	 * @param data
	 */
	public static Protocol consulting(String uCode, String data) {
		return Protocol.create("app.customer.services").add("ucode", uCode)
				.add("data", data);
	}

	/**
	 * create the protocol to complain
	 * @param uCode
	 * @param data
	 */
	public static Protocol complain(String uCode, String data) {
		return Protocol.create("app.customer.complain").add("ucode", uCode)
				.add("data", data);
	}

	/**
	 * create the protocol for getting the broadcast message
	 * @param uCode
	 */
	public static Protocol broadcast(String uCode) {
		return Protocol.create("app.customer.broadcast").add("ucode", uCode);
	}

	/**
	 * upload audio or graph file for project
	 * @param isAudio
	 *            true if it is an audio file
	 * @param file
	 *            the file to upload
	 * @param length
	 *            sent as the length in seconds
	 * */
	public static Protocol uploadForProject(boolean isAudio, File file,
			int length) {
		// type is "1" for audio and "2" for anything else. sec is sent even for images, as the
		// decimal text of length, so 0 becomes "0".
		return Protocol.create("app.upload.project")
				.add("type", isAudio ? "1" : "2")
				.add("sec", String.valueOf(length)).addFile("data", file);
	}

	/**
	 * upload audio or graph file for IM
	 * @param isAudio
	 *            true if it is an audio file
	 * @param file
	 *            the file to upload
	 * @param length
	 *            sent as the length in seconds
	 * */
	public static Protocol uploadForIM(boolean isAudio, File file, int length) {
		return Protocol.create("app.upload.im")
				.add("type", isAudio ? "1" : "2")
				.add("sec", String.valueOf(length)).addFile("data", file);
	}

	/**
	 * upload avatar
	 * @param ucode
	 * @param file
	 *            the file to upload
	 * */
	public static Protocol uploadForAvatar(String ucode, File file) {
		// Unlike the project and IM uploads, the avatar upload carries ucode and sends no type or
		// sec.
		return Protocol.create("app.customer.avatar").add("ucode", ucode)
				.addFile("data", file);
	}

	/**
	 * get the list of case with space chooses
	 * @param space
	 * @param p
	 *            the page number
	 */
	public static Protocol getCaseList(String space, int p) {
		// p is the page number, sent as decimal text, so page 2 goes out as "2".
		return Protocol.create("app.customer.caseListV2").add("space", space)
				.add("p", String.valueOf(p));
	}

	/**
	 * get the case's detail with id
	 * @param id
	 */
	public static Protocol getCaseDetail(String id) {
		return Protocol.create("app.customer.caseDetailV2").add("case_id", id);
	}

	/**
	 * mark the case as liked
	 * @param id
	 */
	public static Protocol like(String id) {
		return Protocol.create("app.customer.favour").add("case_id", id);
	}

	/**
	 * Counterpart of like. It uses the same case_id key with the unFavour action.
	 */
	public static Protocol dislike(String id) {
		return Protocol.create("app.customer.unFavour").add("case_id", id);
	}

	/**
	 * 获取工长详情
	 */
	public static Protocol getForemanDetail(String foremanID) {
		return Protocol.create("app.customer.chiefInfo").add("chief_id",
				foremanID);

	}
	
	/**
	 * Same key as getForemanDetail, but it calls the separate V2 action.
	 */
	public static Protocol getForemanDetailV2(String foremanID) {
		return Protocol.create("app.customer.chiefInfoV2").add("chief_id",
				foremanID);

	}
	
	/**
	 * This and the next three methods act on the foreman cart. addForeman and deleteOrder each
	 * take a single foreman id under chief_id, while this one and cleanOrder carry no keys.
	 */
	public static Protocol getOrderList() {
		return Protocol.create("app.customer.chiefCartListV2");

	}
	public static Protocol addForeman(String foremanID) {
		return Protocol.create("app.customer.addChiefCartV2").add("chief_id",
				foremanID);

	}
	public static Protocol deleteOrder(String foremanID) {
		return Protocol.create("app.customer.delChiefCartV2").add("chief_id",
				foremanID);

	}
	public static Protocol cleanOrder() {
		return Protocol.create("app.customer.clearChiefCartV2");

	}
	
	/**
	 * ids goes out under chief_id, phone under mobile and city under city_name.
	 */
	public static Protocol commitOrder(String ids,String name,String phone,String city) {
		try {
			URLEncoder.encode(ids, "UTF-8");
			URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Protocol.create("app.customer.applyChiefV2").add("chief_id",
				ids).add("user_name",name).add("mobile",phone).add("city_name",city);

	}
	
	public static Protocol getQuotationDetail(String id)
    {
		// ucode is not a parameter. It is read from AccountManager.getInstance() when this method runs,
		// so the request carries whichever account is current at that moment.
		return Protocol.create("app.customer.checkquotation").add("quotation_send_id", 
            			id).add("ucode", AccountManager.getInstance().getUcode());
       
    }
	
	public static Protocol getAllCity()
    {
		return Protocol.create("app.customer.getAllCity");
       
    }
	
	public static Protocol getForemanFilter()
    {
		return Protocol.create("app.customer.chiefFilterOption");
       
    }
	public static Protocol getForemanList(int page,String label,String nativeProvince,int sortByService,int sortByRank)
    {
		Protocol p= Protocol.create("app.customer.chiefList").add("p", 
        		String.valueOf(page)).add("label", label).add("home", nativeProvince);
		// sort options are only sent when set
		if (sortByService>0) {
			p.add("service", String.valueOf(sortByService));
		}
		
		if (sortByRank>0) {
			p.add("ranks", String.valueOf(sortByRank));
		}
		
		return p;
    }
	
	public static Protocol getComments(String foremanID)
    {
		return Protocol.create("app.customer.commentList").add("chief_id", 
				foremanID);
    }
	
	public static Protocol apply(String mobile,String name,String mode)
    {
		return Protocol.create("app.customer.apply").add("mobile", 
        		mobile).add("user_name", name).add("mode", mode);
		
    }
	

}
