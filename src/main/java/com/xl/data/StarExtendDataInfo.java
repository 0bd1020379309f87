package com.xl.data;

import org.json.JSONObject;

/**
 * 
 * SDK中使用的数据结构
 * 
 * 
 * 
 */

public class StarExtendDataInfo {
	
	public JSONObject originalData;

	public String type; // (必填)标识，可以是字符串例如game_action、game_role_action或1、2、3etc
	public String openid; // 用户account_id

	public String userId; // -- (必填)用户openid（playfab id）
	public String userName; // --(必填)用户昵称
	public String userLv; // --(必填)用户等级
	public String userServerId; // --(必填)游戏服务器id
	public String userServerName; // --(必传)用户所在游戏区服名
	public String userSpar;	// --(必填)用户游戏币余量
	public String userCreateT; // --(必填)角色创建时间 以字符串格式显示如下格式(yyyy
						// mm-dd::hh:mm:ss) 示例:2019-07-11::12:11:20
	public String userVipLv; // --(selectInfoType为角色选择的时候E必填)玩家vip等级
	public int userPartyId = 0; // 用户所在的部落ID
	public String userPartyName; // 用户所在的部落名称
	public int power = 0; // 总战力
	public String sparName; // 货币名称
	public String gender; // --(必填)角色性别
	public int professionid; // (必填)角色职业ID 游戏制定
	public String profession; // (必填)角色职业名称 游戏制定，尽量传string 便于后台核查
	public int partyroleid; // 部落角色ID 游戏制定
	public String partyrolename; // 部落角色名称
	public String friendlist;
	public String purchase_price;

	public int isTestServer = 0;	// 是否是沙盒环境(Live，预渲染环境都是0，其余都是1)

	public void SetData(JSONObject json) {
		// The whole JSON is kept so keys not mapped below stay reachable.
		originalData = json;
		type = json.optString("type");
		openid = json.optString("openid");
		userId = json.optString("userId");
		userName = json.optString("userName");
		userLv = json.optString("userLv");
		userServerId = json.optString("userServerId");
		userServerName = json.optString("userServerName");
		userSpar = json.optString("userSpar");
		userCreateT = json.optString("userCreateT");
		userVipLv = json.optString("userVipLv");
		// optString returns "" for a missing key and Integer.parseInt("") throws, so professionid
		// must be present as an integer string.
		userPartyId = json.optInt("userPartyId");
		userPartyName = json.optString("userPartyName");
		power = json.optInt("power");
		sparName = json.optString("sparName");
		gender = json.optString("gender");
		professionid = Integer.parseInt(json.optString("professionid"));
		profession = json.optString("profession");
		partyroleid = json.optInt("partyroleid");
		partyrolename = json.optString("partyrolename");
		friendlist = json.optString("friendlist");
		purchase_price = json.optString("purchase_price");

		// As with userPartyId, power and partyroleid, a missing or non-numeric value here gives 0.
		isTestServer = json.optInt("isTestServer");
	}

	/**
	 * Each value equals its own constant name.
	 */
	public final static String Type_Quit = "Type_Quit"; // 角色退出游戏
	public final static String Type_EnterGame = "Type_EnterGame"; // 角色进入游戏
	public final static String Type_CreateRole = "Type_CreateRole"; // 创建角色
	public final static String Type_LvUp = "Type_LvUp"; // 角色升级
	public final static String Type_Purchase = "Type_Purchase"; // 购买
	public final static String Type_OpenCharge = "Type_OpenCharge"; // 充值小页面;
	public final static String Type_Tutorial = "Type_Tutorial"; // 新手引导

}
