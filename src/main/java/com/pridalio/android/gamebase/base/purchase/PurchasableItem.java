package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 구매 가능한 인앱 상품의 정보입니다.
 *
 */
public class PurchasableItem extends ValueObject {
    /**
     * 스토어의 상품 ID 입니다.
     */
    @NonNull
    public String marketItemId;

    /**
     * (선택 사항) 콘솔에 등록된 price tier 입니다.
     */
    public long itemSeq;

    /**
     * (선택 사항) 상품의 가격입니다.
     */
    public float price;

    /**
     * (선택 사항) 가격의 통화단위입니다.
     */
    @Nullable
    public String currency;

    /**
     * (선택 사항) 상품의 이름입니다.
     */
    @Nullable
    public String itemName;
}
