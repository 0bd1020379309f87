/*
 * Drives license checks and item purchases through the shared ALMLManager and its ALMLClient,
 * reporting each outcome to caller-supplied callbacks. Init must run first; it stores the context,
 * fetches the singleton, and creates the Handler that showAlert posts to. buyItem binds and asks
 * the client to confirm an existing receipt; the one shared receipt callback then routes results:
 * code -24 leads to issueReceipt, and a 0 from either step leads to a signature check before
 * Success. The item id, order id, pay callback and invalidBeforeBuy live in instance fields, so
 * one purchase must finish before the next starts. Failures dismiss the progress dialog, show an
 * alert for ERROR results, and send trace messages to a remote notify URL.
 */
package com.xl.lrbattle.gamebase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.kddi.market.alml.lib.ALMLClient;
import com.xl.lrbattle.StarSDK;
import com.xl.utils.ReqTask;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AuMarketHelper {
    /**
     * Passed unchanged, together with CACHE_TIME, as the last two arguments of authorizeLicense.
     */
    private static final String SEED = "SEED";
    private static final long CACHE_TIME = 3600;
    protected ALMLManager   mAlmlMng;
    protected ALMLClient    mALMLClient;

    public interface Gamebase_PayCallBack{
        void Success(String orderid,String receipt,String sig);
        void Error();
    }

    public interface Gamebase_AuthorizeLicenseCallBack{
        void Success(String ezNumber);
        void Error();
    }

    /**
     * exitItemProc shows an alert only for ERROR; CHARGE, ADD_POINT and EXIT just dismiss the
     * progress dialog.
     */
    protected enum ProcResult {
        CHARGE, ADD_POINT, ERROR, EXIT
    }
    public interface Gamebase_RequestItemCallBack
    {
        void Success(List<JSONObject> propList);
        void Error();
    }

    private Context mCtx;
    private String _fpid;
    private String _cporderid;
    private Gamebase_PayCallBack _Gamebase_PayCallBack;
    private Gamebase_AuthorizeLicenseCallBack _Gamebase_AuthorizeLicenseCallBack;
    private Handler mHandler;
    /**
     * True after confirmReceipt found a valid existing receipt and false after a new one was
     * issued; setInvalidateItemResult picks ADD_POINT or CHARGE from it.
     */
    boolean invalidBeforeBuy;
    private Gamebase_RequestItemCallBack  _Gamebase_RequestItemCallBack;
    /**
     * Static, so it is shared by every helper; exitItemProc dismisses it and clears it whenever it
     * is set.
     */
    protected static ProgressDialog mProgressDlg;

    /**
     * The no-argument Handler attaches to the calling thread's Looper, so Init must run on a
     * thread that has one, and every alert is later shown on that thread.
     */
    public void Init(Context act)
    {
        mCtx = act;

        mAlmlMng = ALMLManager.getInstance();
        mAlmlMng.setContext(mCtx);
        mALMLClient = mAlmlMng.getALMLClient();

        mHandler = new Handler();
    }

    public boolean Bind() {
        return mAlmlMng.bind();
    }


    public void GetEZNumber(final Gamebase_AuthorizeLicenseCallBack callback)
    {
        // Kept in a field that the asynchronous result reads, so a second call before the first
        // finishes sends both results to the newer callback.
        _Gamebase_AuthorizeLicenseCallBack = callback;
        mALMLClient.getEZNumber(mCtx.getPackageName(), new ALMLClient.IEZNumberCallback() {
            // EZNo取得のコールバック
            @Override
            public void onGetEZNumberResult(int result, String ezNumber, Map<String, Object> resultInfo) {
                System.out.println("onGetEZNumberResult-ezNumber:"+ezNumber);
                System.out.println("onGetEZNumberResult-resultCode:"+result);

                // Only 0 counts as success; any other code shows an error alert labelled by
                // getResultMsg and then calls Error.
                switch (result)
                {
                    case 0:
                        _Gamebase_AuthorizeLicenseCallBack.Success(ezNumber);
                        break;
                    default:
                        exitItemProc(ProcResult.ERROR, result, "onGetEZNumberResult");
                        _Gamebase_AuthorizeLicenseCallBack.Error();
                        break;
                }
            }
        });
    }


    /**
     * A successful license check does not call Success itself but chains into GetEZNumber, so
     * Success receives the EZ number rather than the license text.
     */
    public void AuthorizeLicense(final Gamebase_AuthorizeLicenseCallBack callback) {
        _Gamebase_AuthorizeLicenseCallBack = callback;
        mALMLClient.authorizeLicense(mCtx.getPackageName(), new ALMLClient.IALMLClientCallback() {

            @Override
            public void onAuthorizeLicenseResult(int result, String license, String signature,
                                                 Map<String, Object> resultInfo) {
                System.out.println("resultCode:" + result);
                System.out.println("license:" + license);
                System.out.println("resultInfo:" + resultInfo);

                // accountStatus is read only when the client supplied a result map.
                if (resultInfo != null) {
                    System.out.println("accountStatus:" + resultInfo.get("accountStatus"));
                    int authStatus = (Integer) resultInfo.get("accountStatus");

                }
                switch (result) {
                    case 0:
                        GetEZNumber(_Gamebase_AuthorizeLicenseCallBack);
                        break;
                    default:
                        exitItemProc(ProcResult.ERROR, result, "onAuthorizeLicenseResult");
                        _Gamebase_AuthorizeLicenseCallBack.Error();
                        break;
                }
            }
        }, CACHE_TIME, SEED);
    }


    /**
     * Dismisses any open progress dialog first, so every finished flow closes it, then shows an
     * alert for ERROR results with the mode string in the title and the code's label as the
     * message.
     */
    protected void exitItemProc(ProcResult result, int alsfResult, String mode) {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }

        String title;
        String message;

        switch (result) {
            case ERROR:
                title = "エラー:"+ mode;
                message = mAlmlMng.getResultMsg(alsfResult);
                showAlert(title, message);
                break;
            default:
                break;
        }
    }


    /**
     * Posting to the Handler builds and shows the dialog on the thread that ran Init, so this can
     * be called from client callbacks on any thread.
     */
    protected void showAlert(String title, String message) {
        final Context ctx = mCtx;
        final String msg1 = title;
        final String msg2 = message;
        mHandler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                dialog.setTitle(msg1);
                dialog.setMessage(msg2);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.create();
                dialog.show();
            }
        });
    }

    /**
     * Sends the message as a GET parameter "msg" to the "Trace" notify URL without waiting; the
     * response is ignored.
     */
    public static void trace(String msg) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        ReqTask reqTask = new ReqTask(new ReqTask.Delegate()
        {
            @Override
            public void execute(String result) {

            }
        }, params, StarSDK.getInstance().getNotifyURL("Trace"), "GET");
        reqTask.execute();
    }


    /**
     * Records the ids and callback in fields because the confirm and issue results arrive later
     * through mItemReceiptCallback and read them there.
     */
    public void buyItem(String fpid,String cporderid,final Gamebase_PayCallBack callback) {
        _fpid = fpid;
        _cporderid = cporderid;
        _Gamebase_PayCallBack = callback;

        // A failed bind uses EXIT, which shows no alert, so the caller learns of it only through
        // Error.
        if (!mAlmlMng.bind()) {
            exitItemProc(ProcResult.EXIT, 0, "exeBind");
            _Gamebase_PayCallBack.Error();
        } else {
            int updateMode = 1;
            trace("confirmReceipt:"+mCtx.getPackageName()+" "+_fpid+" "+_cporderid+" "+updateMode);
            System.out.println("confirmReceipt");
            // The result comes back through onConfirmReceiptResult to setConfirmReceiptResult.
            mALMLClient.confirmReceipt(mCtx.getPackageName(), mItemReceiptCallback, _fpid, "", _cporderid, updateMode);
        }
    }

    // 消費利用通知
    public void consumeItem(String itemId, String orderId) {
        // A failed bind here only dismisses the progress dialog; no callback or alert reports it.
        if (!mAlmlMng.bind()) {
            exitItemProc(ProcResult.EXIT, 0, "exeBind");
        } else {

            trace("consumeItem:"+itemId+" "+orderId);

            // The outcome is delivered to setInvalidateItemResult through the shared receipt
            // callback.
            invalidateItem(itemId, orderId);
        }
    }

    private void invalidateItem(String itemId, String orderId) {
        // A null item id is logged and dropped before any client call, so no result callback
        // follows.
        if(itemId == null) {
            System.err.println("itemId is null");
            return;
        }
        trace("invalidateItem:"+mCtx.getPackageName()+" "+itemId+" "+orderId);

        mALMLClient.invalidateItem(mCtx.getPackageName(), mItemReceiptCallback, itemId, "", orderId);
    }

    // 個体領収書を発行します。
    private void issueReceipt(String item_Id,String cpOrder_Id)
    {
        // Same guard as invalidateItem: a null id means no receipt request and no pay callback at
        // all.
        if(item_Id == null){
            System.err.println("itemId is null");
            return;
        }
        trace("issueReceipt:"+mCtx.getPackageName()+" "+item_Id+" "+cpOrder_Id);
        // The result arrives in setIssueReceiptResult.
        mALMLClient.issueReceipt(mCtx.getPackageName(), mItemReceiptCallback, item_Id, cpOrder_Id, "");
    }

    // 領収書関連のコールバック
    private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
        // Update-receipt results are accepted but ignored.
        @Override
        public void onUpdateReceiptResult(int result, String receipt, String signature,
                                          Map<String, Object> resultMap) {
        }

        // 個体領収書発行結果
        @Override
        public void onIssueReceiptResult(int result, String receipt, String signature,
                                         Map<String, Object> resultMap) {
            setIssueReceiptResult(result, receipt, signature, resultMap);
        }

        // 取得情報更新通知結果
        @Override
        public void onInvalidateItemResult(int result, Map<String, Object> resultMap) {
            setInvalidateItemResult(result, resultMap);
        }

        // 非課金利用のコンテンツ獲得可否確認
        @Override
        public void onConfirmReceiptResult(int result, String receipt, String signature,
                                           Map<String, Object> resultMap) {
            setConfirmReceiptResult(result, receipt, signature, resultMap);
        }
    };


    /**
     * Handles the reply to buyItem's confirmReceipt: -24 starts a new receipt, 0 verifies the
     * existing one, and any other code reports an error.
     */
    private void setConfirmReceiptResult(int result, String receipt, String signature,
                                         Map<String, Object> resultMap) {
        trace("setConfirmReceiptResult:"+mAlmlMng.getResultMsg(result));
        String strReceipt = receipt;
        String strSignature = signature;

        switch (result) {
            // 一度も購入していない場合 (ALML_ITEM_NOT_REGISTERED)
            case -24: {
                // Uses the ids stored by buyItem, so they must still belong to this purchase.
                issueReceipt(_fpid, _cporderid);
            }
            break;
            case 0:
            {
                // An existing receipt counts only if its signature matches; invalidBeforeBuy then
                // marks it as bought earlier for setInvalidateItemResult.
                if (mAlmlMng.checkSignatureReceipt(strReceipt, strSignature) == true) {
                    invalidBeforeBuy = true;
                    ArrayList<JSONObject> propList = getReceiptItem(strReceipt);
                    // Only the first parsed receipt entry is used; if parsing yields no entries,
                    // the pay callback gets neither Success nor Error.
                    if (propList.size() > 0) {
                        if (!propList.get(0).isNull("commodity_id")) {
                            // On this path the first Success argument is the receipt's
                            // commodity_id, not the caller's order id.
                            _Gamebase_PayCallBack.Success(propList.get(0).optString("commodity_id"), strReceipt, strSignature);
                        }
                    }
                } else {
                    // 署名検証に失敗
                    exitItemProc(ProcResult.ERROR, result, "setConfirmReceiptResult-checkSignatureReceipt");
                    _Gamebase_PayCallBack.Error();
                }
            }
            break;
            // その他
            default: {
                // エラーにして処理終了
                exitItemProc(ProcResult.ERROR, result, "setConfirmReceiptResult");
                _Gamebase_PayCallBack.Error();
            }
            break;
        }
    }


    /**
     * Only 0 counts as success, choosing ADD_POINT after a confirmed existing receipt and CHARGE
     * after a newly issued one; exitItemProc then closes the dialog, and only ERROR shows an
     * alert.
     */
    private void setInvalidateItemResult(int result, Map<String, Object> resultMap) {

        trace("setInvalidateItemResult:"+mAlmlMng.getResultMsg(result));

        ProcResult procResult = ProcResult.CHARGE;
        switch (result) {
            case 0: { // 成功
                if(invalidBeforeBuy){
                    procResult = ProcResult.ADD_POINT;
                }else{
                    procResult = ProcResult.CHARGE;
                }
            }
            break;
            default: { // エラー
                procResult = ProcResult.ERROR;
            }
            break;
        }
        exitItemProc(procResult, result, "setInvalidateItemResult");
    }

    /**
     * Handles the reply to issueReceipt; a non-zero code falls through to the error alert and
     * Error at the end.
     */
    private void setIssueReceiptResult(int result, String receipt, String signature,
                                       Map<String, Object> resultMap) {
        trace("setIssueReceiptResult:"+mAlmlMng.getResultMsg(result));
        if(result == 0){
            String strReceipt = receipt;
            String strSignature = signature;
            if (mAlmlMng.checkSignatureReceipt(strReceipt, strSignature) == true) {
                invalidBeforeBuy = false;
                // Here Success gets the order id stored by buyItem, and the early return keeps the
                // error steps below from running.
                _Gamebase_PayCallBack.Success(_cporderid, receipt, signature);
                return;
            }else{
                // 署名検証に失敗
                exitItemProc(ProcResult.ERROR, result, "setIssueReceiptResult-checkSignatureReceipt");
                _Gamebase_PayCallBack.Error();
                return;
            }
        }
        // エラーにして処理終了
        exitItemProc(ProcResult.ERROR, result, "setIssueReceiptResult");
        _Gamebase_PayCallBack.Error();
    }


    private static final String TAG_RECEIPT		= "receipt";
    private static final String TAG_ITEM_ID		= "item_id";

    private static final String TAG_COMMODITY_ID = "commodity_id";
    /**
     * Reads the text of the first descendant with the given tag; an empty tag gives "", and a
     * missing tag makes item null so getFirstChild throws, which getReceiptItem's catch absorbs.
     */
    private String getElementsValue(Element element, String key) {
        NodeList tagList = element.getElementsByTagName(key);
        Node item = tagList.item(0);
        Node childItem = item.getFirstChild();

        String retValue = "";
        if (childItem != null) {
            retValue = childItem.getNodeValue();
        }
        return retValue;
    }

    /**
     * Builds one JSON object per receipt element; for example
     * <receipt><item_id>A</item_id><commodity_id>B</commodity_id></receipt> gives
     * [{"itemId":"A","commodity_id":"B"}]. Any parse or lookup error is logged and the entries
     * built so far are returned, possibly none.
     */
    private ArrayList<JSONObject> getReceiptItem(String receipt) {
        ArrayList<JSONObject> propList = new ArrayList<JSONObject>();
        try {
            String strReceipt = receipt;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを読み込まない
            factory.setExpandEntityReferences(false);
            // A parser that does not support these features throws ParserConfigurationException,
            // which is logged, and parsing continues with its defaults.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                System.err.println(e);
            }
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(strReceipt)));
            NodeList list = document.getElementsByTagName(TAG_RECEIPT);
            int count = list.getLength();
            for (int i = 0; i < count; i++) {
                Element element = (Element) list.item(i);
                System.err.println("element:"+element);
                String item_id2 = getElementsValue(element, TAG_ITEM_ID);
                String commodity_id2 = getElementsValue(element, TAG_COMMODITY_ID);
                JSONObject jsonStr = new JSONObject();
                jsonStr.put("itemId", item_id2);
                jsonStr.put("commodity_id", commodity_id2);
                propList.add(jsonStr);
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        return propList;
    }

    public void Unbind() {
        // Guards against Init never having run, which leaves mAlmlMng null.
        if(mAlmlMng != null) {
            mAlmlMng.unbind();
        }
    }
}
