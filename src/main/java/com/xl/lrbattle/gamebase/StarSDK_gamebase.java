/*
 * Connects the StarSDK callbacks to Gamebase purchasing or, when the AU_open meta-data flag is
 * "1", to the AuMarketHelper store. A payment runs through doPay, which checks the requested
 * product against the cached details list, saves the order through PayLocal and, once a payid
 * comes back, starts the Gamebase or AU purchase. The receipt from that purchase is then sent to a
 * notify URL; a reply code of "0" becomes pay result "0", and any other code becomes "-1". The
 * static details list is filled by SetSkuDetail and shared by product queries and payments. The
 * static helper must be created before any AU purchase.
 */
package com.xl.lrbattle.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.ixvinia.analytics.adjust.AdjustAnalytics;
import com.xl.data.StarSDKLoginType;
import com.xl.data.StarSkuDetail;
import com.xl.lrbattle.StarSDK;
import com.xl.utils.Base64;
import com.xl.utils.PayLocal;
import com.xl.utils.ReqTask;
import com.xl.utils.StarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarSDK_gamebase extends StarSDK {

    /**
     * Assigned in UnityPlayerActivity.onCreate only when AU_open is true. StartAUPay and consumeAU
     * dereference it, so AU payment depends on that setup having run.
     */
    public static AuMarketHelper helper;
    /**
     * Cached product entries built from the Gamebase item list. Null means the list is not loaded
     * yet, which makes OnPayHandler fetch it before paying. Once the list is loaded, doPay rejects
     * any fpid that is not in it.
     */
    private static List<JSONObject> details=null;

    /**
     * Reads the AU_open application meta-data entry on every call; the result is true only when
     * its string form is exactly "1".
     */
    public static boolean AU_open(){
        return StarUtils.getObjectFromApplicationMetaData(currentActivity, "AU_open").toString().equals("1");
    }

    /**
     * Receives the server's verdict on a receipt: onSuccess for reply code "0", onFail for any
     * other code.
     */
    public interface OnConsumeCallback {
        void onSuccess();
        void onFail();
    }
    /**
     * Reports a Gamebase receipt to the PayGamebase notify URL as a GET request, together with the
     * shared openid and the acid. If the reply cannot be parsed as JSON, only the stack trace is
     * printed and neither callback fires.
     */
    private void consume(@NonNull Activity activity, @NonNull String itemSeq, @NonNull String fpid, @NonNull String paymentSeq, @NonNull String accessToken, @NonNull final OnConsumeCallback callBack) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("openid",GameCodeManager.GetShareOpenid(activity));
        params.put("acid",StarUtils.getACId(currentActivity));
        params.put("itemSeq", itemSeq);
        params.put("fpid", fpid);
        params.put("paymentSeq", paymentSeq);
        params.put("accessToken", accessToken);
        ReqTask task=new ReqTask( new ReqTask.Delegate(){
            @Override
            public void execute(String result) {
                try{
                    JSONObject ret=new JSONObject(result);
                    String code=ret.optString("code");
                    // optString yields "" when code is absent, so a reply without a code counts as
                    // a failure.
                    if(code.equals("0")){
                        if(callBack!=null)callBack.onSuccess();
                    }else{
                        if(callBack!=null)callBack.onFail();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },params,this.getNotifyURL("PayGamebase"),"GET");
        task.execute();
    }
    /**
     * AU variant of consume: it Base64-encodes the receipt and the signature (their bytes in the
     * platform default charset) and sends them to the PayKddi notify URL.
     */
    private void consumeAU(@NonNull Activity activity, @NonNull String fpid, @NonNull String receitp, @NonNull String signature, @NonNull final OnConsumeCallback callBack) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("openid",GameCodeManager.GetShareOpenid(activity));
        params.put("acid",StarUtils.getACId(currentActivity));
        params.put("fpid", fpid);
        params.put("receipt", Base64.encodeBytes(receitp.getBytes()));
        params.put("signature", Base64.encodeBytes(signature.getBytes()));
        ReqTask task=new ReqTask( new ReqTask.Delegate(){
            @Override
            public void execute(String result) {
                try{
                    JSONObject ret=new JSONObject(result);
                    String code=ret.optString("code");
                    if(code.equals("0")){

                        Log.e("fffffffffffff",ret.optString("itemId"));
                        // The item is consumed in the store only after the server has accepted the
                        // receipt; a rejected receipt is not consumed here.
                        helper.consumeItem(ret.optString("itemId"),ret.optString("commodityId"));
                        if(callBack!=null)callBack.onSuccess();
                    }else{
                        if(callBack!=null)callBack.onFail();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },params,this.getNotifyURL("PayKddi"),"GET");
        task.execute();
    }

    /**
     * Replaces details with one JSON entry per item. fpid is the market item id, storeFpid is the
     * Gamebase itemSeq that requestPurchase later needs, and currency is left empty. An empty item
     * list still produces a non-null empty cache, after which doPay rejects every fpid.
     */
    private void SetSkuDetail(List<PurchasableItem> items){
        details=new ArrayList<JSONObject>();
        if( items.size() > 0 )
        {
            for( int i = 0; i < items.size(); i++ ) {
                PurchasableItem item = items.get( i );
                StarSkuDetail detail=new StarSkuDetail();
                detail.fpid=String.valueOf(item.marketItemId);
                detail.storeFpid=String.valueOf(item.itemSeq);
                detail.currency="";
                details.add(detail.toJson());
            }
        }
    }

    @Override
    protected void OnGetSkuDetailsHandler(String[] fpids) {
        // In AU mode no reply is sent, and a Gamebase error also sends nothing.
        if(!AU_open()){
            GamebaseManager.requestItemList(currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> result, GamebaseException e) {
                    if (Gamebase.isSuccess(e)) {
                        SetSkuDetail(result);
                        // Code "0" goes back with the whole cached list.
                        SendSkuDetailsMessage("0",details);
                    }
                }
            });
        }
    }

    @Override
    protected void OnPayHandler() {
        // AU payment skips the item list. For Gamebase the list is fetched once and then reused.
        // For example, the first payment with details null fetches the list, fills details and
        // calls doPay; later payments call doPay directly.
        if(AU_open() || details!=null){
            doPay();
        }else{
            GamebaseManager.requestItemList(currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> result, GamebaseException e) {
                    if (Gamebase.isSuccess(e)) {
                        SetSkuDetail(result);
                        doPay();
                    }else {
                        Gamebase.Util.showAlert(currentActivity, "requestItemListPurchasable error", e.toJsonString());
                    }
                }
            });
        }
    }

    /**
     * Fetches the receipts Gamebase still holds unconsumed and sends each one through consume.
     * With isSend true, every receipt produces its own check-order message, so two pending
     * receipts give two messages and an empty list gives none. In AU mode nothing happens.
     */
    protected void doCheckOrderSuccessHandler(final boolean isSend){
        if(!AU_open()){
            GamebaseManager.requestNotConsumedItems(currentActivity, new GamebaseDataCallback<List<PurchasableReceipt>>() {
                @Override
                public void onCallback(final List<PurchasableReceipt> result, GamebaseException e) {
                    if (Gamebase.isSuccess(e)) {
                        if(result.size()>0){
                            for( int i = 0; i < result.size(); i++ ) {
                                consume(currentActivity, String.valueOf(result.get(i).itemSeq), String.valueOf(result.get(i).marketItemId), result.get(i).paymentSeq, result.get(i).purchaseToken, new OnConsumeCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if(isSend)SendCheckOrderMessage("0");
                                    }

                                    @Override
                                    public void onFail() {
                                        if(isSend)SendCheckOrderMessage("-1");
                                    }
                                });
                            }
                        }
                    }else {
                        Gamebase.Util.showAlert(currentActivity, "requestItemListOfNotConsumed error", e.toJsonString());
                    }
                }
            });
        }
    }
    @Override
    protected void OnCheckOrderSuccessHandler() {
        doCheckOrderSuccessHandler(true);
    }

    @Override
    protected void OnSubmitExtendDataHandler() {
        // Opening the charge screen quietly settles leftover receipts without sending check-order
        // messages.
        if(extendInfo.type.equals("Type_OpenCharge"))doCheckOrderSuccessHandler(false);
    }

    @Override
    public String SdkPayVersion() {
        return "v1";
    }

    @Override
    protected void OnExcuteOtherHandler(String fun,String data) {
        // Only the "adjust" function is handled. The data must parse as JSON; its key names the
        // event, and the whole raw data string is passed on to AdjustAnalytics.Send.
        if(fun.equals("adjust")){
            try{
                JSONObject param=new JSONObject(data);
                String key=param.optString("key");
                param.optString("price");
                AdjustAnalytics.Send(key,data);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void OnLoginHandlerByType(final String type) {

        // Tries the last used login type first, and the requested type matters only when that
        // attempt fails. LoginType_None then reports "-2" with empty fields. Any other type is
        // mapped to a Gamebase provider name, and unmatched types fall back to "guest".
        GamebaseManager.autoLogin(currentActivity, new GamebaseManager.OnLoginWithLastestLoginTypeCallback() {
            @Override
            public void onCallback(boolean result) {
                if(!result){
                    if(type.equals(StarSDKLoginType.LoginType_None)){
                        SendLoginMessage("-2","","","");
                    }else{
                        String login_type="guest";
                        if(type.equals(StarSDKLoginType.LoginType_Facebook)){
                            login_type="facebook";
                        }else if(type.equals(StarSDKLoginType.LoginType_Google)){
                            login_type="google";
                        }else if(type.equals(StarSDKLoginType.LoginType_Line)){
                            login_type="line";
                        }else if(type.equals(StarSDKLoginType.LoginType_Twitter)){
                            login_type="twitter";
                        }else if(type.equals(StarSDKLoginType.LoginType_Guest)){
                            login_type="guest";
                        }
                        GamebaseManager.login(currentActivity,login_type);
                    }
                }
            }
        });
    }

    @Override
    protected void OnLogoutHandler() {
        GamebaseManager.logout(currentActivity);
    }

    ////////////////////////////////////////
    //////////////////////////////////Local
    protected void StartPay(final String fpid){
        // fpid here is the storeFpid (the Gamebase itemSeq) and must parse as a long, otherwise
        // Long.parseLong throws NumberFormatException. A user cancel is silent and sends no pay
        // message, while other errors only show an alert.
        GamebaseManager.requestPurchase(currentActivity, Long.parseLong(fpid), new GamebaseDataCallback<PurchasableReceipt>() {
            @Override
            public void onCallback(PurchasableReceipt purchaseReceiptData, GamebaseException e) {
                if (Gamebase.isSuccess(e)) {
                    // The purchase result depends on the server verifying the receipt, not just on
                    // the store succeeding.
                    consume(currentActivity, String.valueOf(purchaseReceiptData.itemSeq), String.valueOf(purchaseReceiptData.marketItemId), purchaseReceiptData.paymentSeq, purchaseReceiptData.purchaseToken, new OnConsumeCallback() {
                        @Override
                        public void onSuccess() {
                            SendPayMessage("0","");
                        }

                        @Override
                        public void onFail() {
                            SendPayMessage("-1","");
                        }
                    });
                } else if (!GamebaseManager.isCancel(e)) {
                    Gamebase.Util.showAlert(currentActivity, "Error", e.toJsonString());
                }
            }
        });
    }

    ////////////////////////////////////////
    //////////////////////////////////////AU
    protected void StartAUPay(){
        // Buys payInfo.fpid under the order id through the AU helper. A store Error reports "-1"
        // at once, while a store success still needs the server check in consumeAU before "0" is
        // sent.
        helper.buyItem(payInfo.fpid, payInfo.cporderid, new AuMarketHelper.Gamebase_PayCallBack() {
            @Override
            public void Success(String fpid, String receitp, String signature) {
                consumeAU(currentActivity,fpid,receitp,signature,new OnConsumeCallback() {
                    @Override
                    public void onSuccess() {
                        SendPayMessage("0","");
                    }

                    @Override
                    public void onFail() {
                        SendPayMessage("-1","");
                    }
                });
            }
            @Override
            public void Error() {
                SendPayMessage("-1","");
            }
        });
    }

    ///////////////////////////////////////
    //////////////////////////////SDK
    protected void doPay(){
        // When details is null (AU mode) the lookup is skipped and storeFpid stays unset, which
        // StartAUPay does not use.
        try{
            JSONObject item=null;
            if(details!=null){
                for(int i=0;i<details.size();i++){
                    item=details.get(i);
                    // getString throws when an entry lacks fpid, which ends doPay in the outer
                    // catch.
                    if(item.getString("fpid").equals(payInfo.fpid))break;
                    item=null;
                }
                // a loaded item list without the requested product aborts the payment
                if(item==null)return;
            }
            // The order is saved locally before any store purchase starts. The purchase begins
            // only if the reply JSON contains a payid, so any other reply ends the flow without a
            // pay message.
            final PayLocal.SaveLocalData sendObj=new PayLocal.SaveLocalData();
            sendObj.acid=StarUtils.getACId(currentActivity);
            sendObj.cporderid=payInfo.cporderid;
            sendObj.price=payInfo.price;
            sendObj.fpid=payInfo.fpid;
            sendObj.openid=payInfo.openid;
            if(item!=null)sendObj.storeFpid=item.getString("storeFpid");
            PayLocal.saveFile(currentActivity, sendObj, new ReqTask.Delegate() {
                @Override
                public void execute(String result) {
                    try{
                        JSONObject pay=new JSONObject(result);
                        if(pay.has("payid")){
                            // AU_open is read again here rather than reused from OnPayHandler, so
                            // both checks must agree for the chosen path to match the item lookup.
                            if(!AU_open()){
                                StartPay(sendObj.storeFpid);
                            }else{
                                StartAUPay();
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
