package com.xl.lrbattle;

/**
 * The calls the game makes on its platform SDK.
 */
public interface ISDK {
	void init(String config);

	void login();

	void login(String type);

	void showFloatView();

	void hideFloatView();

	void logout();

	void pay(String payJson);

	void submitExtendData(String extendJson);

	void showExitDialog();

	void getSkuDetails(String skuids);
}
