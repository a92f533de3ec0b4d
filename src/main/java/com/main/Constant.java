/*
 * Central list of the client's server endpoints: every entry except the upload URL is the SERVER
 * base plus a module/action path, and the activities pass these strings to HttpUtil.post together
 * with their RequestParams. Fields of an interface are implicitly public, static and final, so
 * callers reach them as Constant.NAME or by implementing the interface. Each value is built only
 * from string literals, so each is a compile-time constant that javac copies into the classes that
 * use it. A changed URL therefore takes effect only after those classes are recompiled too.
 */
package com.main;

public interface Constant {
	

	/****************************************************************************************
	 * *************************************url***********************************************
	 * ******************************************************************************************
	 */
	final String SERVER = "https://www.app-server.example/client/";

	/**
	 * 登陆
	 */
	final String SERVER_LOGIN = SERVER + "cuser/login";
	/** 获取验证码 */
	final String SERVER_SEND_CODE = SERVER + "cuser/sendcode";
	/** 验证验证码 */
	final String SERVER_VERIFY_CODE = SERVER + "cuser/verifycode";
	/** 注册 */
	final String SERVER_REGIST = SERVER + "cuser/register";

	/** 登出 */
	final String SERVER_LOGIN_OUT = SERVER + "cuser/loginout";

	/** 重设密码 */
	final String SERVER_FORGOT_PASSWORD = SERVER + "cuser/forgotpassword";

	/** 反馈 */
	final String SERVER_FEEDBACK_ADD = SERVER + "feedback/add";
	/**
	 * 帮助中心
	 */
	final String SERVER_HELPERCENTER = SERVER + "helpercenter/index";
	/** 版本 */
	final String SERVER_WEB_VERSION = SERVER + "web/version";
	/**
	 * Unlike the other endpoints this one is not built on SERVER: it points at a PHP script at the
	 * host root, outside the client path, so changing SERVER leaves it untouched.
	 */
	final String SERVER_UPLOAD = "https://www.app-server.example/upload.php";

	/** 用户中心-基本信息保存 */
	final String SERVER_USER_INFO_SAVE = SERVER + "userinfo/saveinfo";
	/** 用户中心-基本信息获取 */
	final String SERVER_USER_INFO_GET = SERVER + "userinfo/getinfo";

	/****************************************** 疾病分类接口 ****************************************************/
	final String SERVER_PATIENTCLASS_LIST = SERVER + "patientclass/list";
	/**
	 * SERVER already ends with a slash, so each path here is appended without a separator; the
	 * detail URL becomes the base followed by patientclass/detail.
	 */
	final String SERVER_PATIENTCLASS_DETAIL = SERVER + "patientclass/detail";
	/******************************** 疾病交流接口 ****************************************************/

	final String SERVER_PATIENTCOMM_LIST = SERVER + "patientcomm/list";
	/**
	 * List and detail lookups of the disease-exchange module; the entries below cover deleting,
	 * editing and adding posts, and posting and listing replies.
	 */
	final String SERVER_PATIENTCOMM_DETAIL = SERVER + "patientcomm/detail";

	/**
	 * Write operations on posts of this module; which ids or fields each one expects is decided by
	 * the server, not here.
	 */
	final String SERVER_PATIENTCOMM_DEL = SERVER + "patientcomm/del";
	final String SERVER_PATIENTCOMM_EDIT = SERVER + "patientcomm/edit";
	final String SERVER_PATIENTCOMM_ADD = SERVER + "patientcomm/add";
	final String SERVER_PATIENTCOMM_REPLY = SERVER + "patientcomm/reply";
	/**
	 * Split across two lines only for width; the concatenation still yields one constant, SERVER
	 * followed by patientcomm/replylist.
	 */
	final String SERVER_PATIENTCOMM_REPLY_LIST = SERVER
			+ "patientcomm/replylist";

	/******************************** 用药提醒 ****************************************************/
	/** 获取用药提醒 */
	final String SERVER_DRUGREMINDER_LIST = SERVER + "drugreminder/list";
	/** 添加用药提醒信息 */
	final String SERVER_DRUGREMINDER_ADD = SERVER + "drugreminder/add";
	/** 修改用药提醒 */
	final String SERVER_DRUGREMINDER_EDIT = SERVER + "drugreminder/edit";
	/** 删除用药提醒 */
	final String SERVER_DRUGREMINDER_DEL = SERVER + "drugreminder/del";
	/** 获取医院药品 */
	final String SERVER_DRUGREMINDER_DRUGXML = SERVER + "drugreminder/drugxml";

	/******************************** 运动提醒 ****************************************************/
	/** 获取运动提醒 */
	final String SERVER_EXERCISEREMINDER_LIST = SERVER
			+ "exercisereminder/list";
	/** 添加运动提醒信息 */
	final String SERVER_EXERCISEREMINDER_ADD = SERVER + "exercisereminder/add";
	/** 修改运动提醒 */
	final String SERVER_EXERCISEREMINDER_EDIT = SERVER + "exercisereminder/edit";
	/** 删除运动提醒 */
	final String SERVER_EXERCISEREMINDER_DEL = SERVER + "exercisereminder/del";

	/******************************** 饮食推荐 ****************************************************/
	/** 获取饮食推荐 */
	final String SERVER_DIETREC_LIST = SERVER + "dietrec/list";
	/** 饮食推荐详情 */
	final String SERVER_DIETREC_DETAIL = SERVER + "dietrec/detail";

	/******************************** 膳食建议 ****************************************************/
	/** 膳食建议 */
	final String SERVER_MEALRECOM_REC = SERVER + "mealrecom/rec";

	/******************************** 营养评估 ****************************************************/
	/** 营养状态问题集合 */
	final String SERVER_NUTRITIONALSTATUS_GETQUESTION = SERVER
			+ "nutritionalstatus/getquestion";
	/** 评估结果 */
	final String SERVER_NUTRITIONALSTATUS_RESULT = SERVER
			+ "nutritionalstatus/result";
	/** 查看评估信息 */
	final String SERVER_NUTRITIONALSTATUS_GETSTATUSINFO = SERVER
			+ "nutritionalstatus/getstatusinfo";

	/******************************** 用户收藏 ****************************************************/
	/** 用户收藏列表 */
	final String SERVER_USERFAVE_LIST = SERVER + "userfave/list";
	/** 取消收藏 */
	final String SERVER_USERFAVE_DEL = SERVER + "userfave/del";
	/** 添加收藏 */
	final String SERVER_USERFAVE_ADD = SERVER + "userfave/add";

	/******************************** 运动记录 ****************************************************/
	/** 获取运动记录 */
	final String SERVER_EXERCISERECORD_GETRECORD = SERVER
			+ "exerciserecord/getrecord";
	/** 更新记录 */
	final String SERVER_EXERCISERECORD_UPDATERECORD = SERVER
			+ "exerciserecord/updaterecord";

	/******************************** 天气 ****************************************************/
	/** 获取天气信息 */
	final String SERVER_WEATHER_GETINFO = SERVER + "weather/getinfo";

}
