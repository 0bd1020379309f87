package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 구매 상품의 영수증 정보입니다.
 *
 */
public class PurchasableReceipt extends ValueObject {
    /**
     * Toast 콘솔에 등록된 게임 고유의 상품 ID 입니다.
     */
    @NonNull
    public String marketItemId;

    /**
     * 스토어에서 구매를 식별하는 고유 번호입니다.
     */
    @NonNull
    public String paymentSeq;

    /**
     * (선택 사항) Toast 콘솔에 등록된 상품의 price tier 입니다.
     */
    public long itemSeq;

    /**
     * (선택 사항) 상품의 가격입니다.
     */
    public float price;

    /**
     * (선택 사항) 상품의 가격의 화폐 단위입니다.
     */
    @NonNull
    public String currency;

    /**
     * (선택 사항) 구매시 스토어에서 내려받은 토큰입니다.
     */
    @Nullable
    public String purchaseToken;
}
