/*
 * Store product details that are passed around as JSON. toJson writes each field under a key with
 * the same name.
 */
package com.xl.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StarSkuDetail {

	public String fpid; // 游戏商品id
	public String storeFpid; // 游戏商品在商店ID
	public String price_info; // 获取格式化好的价钱（加上￥,$,฿,USD各种国家的相应的Symbol）[apple,mycard,ookbe这三个有]
	public String price; // 价钱（纯字符串不带Symbol）
	public String productName; // 商品标题
	public String productInfo; // 商品详细信息
	public String currency; // 货币类型，例如THB,USD,RMB,TWD

	/**
	 * org.json removes a key whose value is null, so unset fields are missing from the output
	 * instead of written as null.
	 */
	public JSONObject toJson() {
		JSONObject Object = new JSONObject();
		try {
			Object.put("fpid", fpid);
			Object.put("storeFpid", storeFpid);
			Object.put("price_info", price_info);
			Object.put("price", price);
			Object.put("productName", productName);
			Object.put("productInfo", productInfo);
			Object.put("currency", currency);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Object;
	};
}
