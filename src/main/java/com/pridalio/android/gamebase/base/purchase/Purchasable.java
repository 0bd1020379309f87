package com.pridalio.android.gamebase.base.purchase;

/**
 * 스토어별 결제 Adapter 가 구현하는 interface 입니다.
 */
public interface Purchasable {
}
