package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * 결제 트랜잭션 재처리 결과입니다.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    /**
     * 재처리에 성공한 영수증 목록입니다.
     */
    public List<PurchasableReceipt> successList;

    /**
     * 재처리에 실패한 영수증 목록입니다.
     */
    public List<PurchasableReceipt> failList;
}
