/*
 * Copies the request's fields out of its JSON with optString and keeps the whole object in
 * originalData. A missing key reads as an empty string, not null.
 */
package com.xl.data;

import org.json.JSONObject;

/**
 * The game's pay request (StarSDK.pay).
 */
public class StarPayInfo {

	public JSONObject originalData;

	public String cporderid; // 游戏订单号
	public String price; // 价钱
	public String productName; // 商品名称
	public String productInfo; // 商品描述
	public String openid; // 用户account_id
	public String fpid; // 游戏商品id

	public void SetData(JSONObject json) {
		originalData = json;
		cporderid = json.optString("cporderid");
		price = json.optString("price");
		productName = json.optString("productName");
		productInfo = json.optString("productInfo");
		openid = json.optString("openid");
		fpid = json.optString("fpid");
	}
}
