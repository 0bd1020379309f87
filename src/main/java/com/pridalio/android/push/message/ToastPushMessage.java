package com.pridalio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.util.ToStringUtils;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 수신된 푸시 메시지의 정보를 가지고 있습니다.
 */
public class ToastPushMessage implements Parcelable {

    /**
     * Keys looked up in the extras map; only their presence and text value are read here.
     */
    private static final String BADGE_KEY = "badge";

    private static final String SOUND_KEY = "sound";

    private static final String CLICK_ACTION_KEY = "clickAction";

    private static final String STYLE_KEY = "style";

    private static final String RICH_MESSAGE_KEY = "richMessage";

    private static final String MESSAGE_DELIVERY_RECEIPT_KEY = "messageDeliveryReceipt";

    private static final String MESSAGE_DELIVERY_RECEIPT_DATA_KEY = "messageDeliveryReceiptData";

    public static final String EXTRA_TITLE_KEY = "title";

    public static final String EXTRA_BODY_KEY = "body";

    public static final String EXTRA_MESSAGE_ID_KEY = "messageId";

    /**
     * Required by Parcelable; rebuilds an instance through the Parcel constructor, so its read
     * order governs.
     */
    public static final Creator<ToastPushMessage> CREATOR = new Creator<ToastPushMessage>() {
        @Override
        public ToastPushMessage createFromParcel(Parcel source) {
            return new ToastPushMessage(source);
        }

        @Override
        public ToastPushMessage[] newArray(int size) {
            return new ToastPushMessage[size];
        }
    };

    @NonNull
    private String messageId;

    @NonNull
    private final String pushType;

    @Nullable
    private CharSequence title;

    @Nullable
    private CharSequence body;

    private int badgeNumber;

    @Nullable
    private String sound;

    @Nullable
    private String clickAction;

    private boolean analyticsEnabled;

    @Nullable
    private String receiptData;

    @Nullable
    private StyleInfo style;

    @Nullable
    private RichMessage richMessage;

    @NonNull
    private final Map<String, String> extras;

    /**
     * The extras map is kept as given, not copied, and getExtras() returns that same map. The
     * title and body arguments are only converted after the style has been parsed.
     */
    public ToastPushMessage(@NonNull Context context, @NonNull String pushType, @Nullable CharSequence title, @Nullable CharSequence body, @NonNull Map<String, String> extras) {
        this.pushType = pushType;
        this.extras = extras;

        // A missing or empty id is audit-logged and replaced by "" so the field stays non-null. A
        // message that also has no title, body or rich message is logged a second time below.
        messageId = this.extras.get(EXTRA_MESSAGE_ID_KEY);
        if (TextUtil.isEmpty(messageId)) {
            reportEmptyMessage(context, extras);

            messageId = "";
        }

        if (this.extras.containsKey(SOUND_KEY)) {
            sound = this.extras.get(SOUND_KEY);
        }

        if (this.extras.containsKey(BADGE_KEY)) {
            String badgeString = this.extras.get(BADGE_KEY);
            if (badgeString != null) {
                // A non-numeric badge, an absent key or a null value leaves the badge at 0.
                try {
                    badgeNumber = Integer.parseInt(badgeString);
                } catch (NumberFormatException ignore) {
                }
            }
        }

        if (this.extras.containsKey(CLICK_ACTION_KEY)) {
            clickAction = this.extras.get(CLICK_ACTION_KEY);
        }

        if (this.extras.containsKey(MESSAGE_DELIVERY_RECEIPT_KEY)) {
            // Only "true" in any letter case enables analytics. Any other value, or null, gives
            // false.
            analyticsEnabled = Boolean.parseBoolean(this.extras.get(MESSAGE_DELIVERY_RECEIPT_KEY));
        }

        if (this.extras.containsKey(MESSAGE_DELIVERY_RECEIPT_DATA_KEY)) {
            receiptData = this.extras.get(MESSAGE_DELIVERY_RECEIPT_DATA_KEY);
        }

        // An empty or malformed style string leaves style null; the JSONException is swallowed.
        if (this.extras.containsKey(STYLE_KEY)) {
            try {
                String styleString = this.extras.get(STYLE_KEY);
                if (!TextUtils.isEmpty(styleString)) {
                    style = StyleInfo.from(new JSONObject(styleString));
                }
            } catch (JSONException ignore) {
            }
        }

        // Same handling as style: an empty or unparsable rich message leaves the field null.
        if (this.extras.containsKey(RICH_MESSAGE_KEY)) {
            try {
                String richMessageString = this.extras.get(RICH_MESSAGE_KEY);
                if (!TextUtils.isEmpty(richMessageString)) {
                    richMessage = RichMessage.from(new JSONObject(richMessageString));
                }
            } catch (JSONException ignore) {
            }
        }

        // Depends on style having been parsed above, so this block must stay after the style
        // parsing. Without HTML, toString() drops any spans the caller passed.
        boolean useHtml = style != null && style.isUseHtml();
        if (title != null) {
            this.title = useHtml ? HtmlCompat.fromHtmlString(title.toString()) : title.toString();
        }

        if (body != null) {
            this.body = useHtml ? HtmlCompat.fromHtmlString(body.toString()) : body.toString();
        }

        // Runs last because it needs the converted title and body and the parsed rich message.
        // Empty strings count as present here; only null is treated as missing.
        if (this.title == null && this.body == null && richMessage == null) {
            reportEmptyMessage(context, extras);
        }
    }

    protected ToastPushMessage(Parcel in) {
        messageId = in.readString();
        if (messageId == null) {
            messageId = "";
        }

        String type = in.readString();
        pushType = type == null ? "FCM" : type;

        // CHAR_SEQUENCE_CREATOR pairs with TextUtils.writeToParcel and keeps the spans produced by
        // HTML parsing.
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        badgeNumber = in.readInt();
        sound = in.readString();
        clickAction = in.readString();
        // The boolean travels as an int: 1 is true, anything else false.
        analyticsEnabled = in.readInt() == 1;
        receiptData = in.readString();
        style = in.readParcelable(StyleInfo.class.getClassLoader());
        richMessage = in.readParcelable(RichMessage.class.getClassLoader());
        // The extras always come back in a fresh HashMap, whatever map type was written.
        extras = new HashMap<>();
        in.readMap(extras, getClass().getClassLoader());
    }

    /**
     * Copies every extra into JSON for the audit log. An entry whose put fails is skipped rather
     * than aborting the report.
     */
    private void reportEmptyMessage(@NonNull Context context, @NonNull Map<String, String> extras) {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                Object value = ToStringUtils.nestedToString(entry.getValue());
                json.put(entry.getKey(), value);
            } catch (JSONException ignore) {
            }
        }

        Map<String, Object> reason = new HashMap<>();
        reason.put("receivedData", ToStringUtils.toString(json));

        PushAuditLogger.logError(context, "NOTIFICATION", "Receive empty title, empty body, and empty rich message", reason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 전달받은 푸시 메시지의 뱃지 아이콘에서 사용할 숫자 값을 반환합니다.
     *
     * @return 뱃지 아이콘에서 사용할 숫자 값
     */
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /**
     * 전달 받은 푸시 메시지의 body 를 반환합니다.
     *
     * @return 전달 받은 푸시 메시지의 본문
     */
    @Nullable
    public CharSequence getBody() {
        return body;
    }

    /**
     * 푸시 메시지를 클릭할 때 수행할 동작을 반환합니다.
     *
     * @return 푸시 메시지 클릭동작.
     */
    @Nullable
    public String getClickAction() {
        return clickAction;
    }

    /**
     * 전달받은 푸시 데이터 맵을 반환합니다.
     *
     * @return 푸시 데이터 맵
     */
    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 전달 받은 푸시 메시지의 ID 값을 반환합니다.
     *
     * @return 전달 받은 푸시 메시지의 ID
     */
    @NonNull
    public String getMessageId() {
        return messageId;
    }

    /**
     * 전달 받은 푸시 메시지의 푸시 타입을 반환합니다.
     *
     * @return 푸시 타입
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }

    @Nullable
    public String getReceiptData() {
        return receiptData;
    }

    @Nullable
    public RichMessage getRichMessage() {
        return richMessage;
    }

    /**
     * 전달받은 푸시 메시지에 할당된 사운드 파일 이름을 반환합니다.
     */
    @Nullable
    public String getSound() {
        return sound;
    }

    @Nullable
    public StyleInfo getStyle() {
        return style;
    }

    /**
     * 전달 받은 푸시 메시지의 title 을 반환합니다.
     *
     * @return 전달 받은 푸시 메시지의 제목
     */
    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Analytics가 설정되어 있는지 여부를 반환합니다.
     *
     * @return 설정되어 있다면 {@code true}, 설정되어 있지 않다면 {@code false}.
     */
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * 전달받은 푸시 메시지의 뱃지 아이콘으로 카운트 될 숫자를 설정합니다.
     *
     * @param badgeNumber 뱃지 아이콘으로 카운트할 숫자 값
     */
    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    /**
     * 전달받은 푸시 메시지의 본문을 변경합니다.
     *
     * @param body 전달받은 푸시 메시지의 body 값
     */
    public void setBody(@Nullable CharSequence body) {
        this.body = body;
    }

    /**
     * 전달받은 푸시 메시지의 동작을 변경합니다.
     *
     * @param clickAction 변경할 동작 URL
     */
    public void setClickAction(@Nullable String clickAction) {
        this.clickAction = clickAction;
    }

    /**
     * 전달받은 푸시 메시지에 할당된 사운드 파일 이름을 수정합니다.
     *
     * @param sound 재생할 사운드 파일 이름
     */
    public void setSound(@Nullable String sound) {
        this.sound = sound;
    }

    /**
     * 전달받은 푸시 메시지의 제목을 변경합니다.
     *
     * @param title 새로운 title
     */
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
    }

    /**
     * 객체를 String 으로 변환하여 반환합니다.
     *
     * @return 객체 정보를 담은 String
     */
    @Override
    public String toString() {
        String result;

        JSONObject object = new JSONObject();
        try {
            result = object
                    .put(EXTRA_MESSAGE_ID_KEY, messageId)
                    .put("pushType", pushType)
                    .put(EXTRA_TITLE_KEY, title)
                    .put(EXTRA_BODY_KEY, body)
                    .put("badgeNumber", badgeNumber)
                    .put(SOUND_KEY, sound)
                    .put(CLICK_ACTION_KEY, clickAction)
                    .put("isAnalyticsEnabled", analyticsEnabled)
                    .put("receiptData", receiptData)
                    .put(RICH_MESSAGE_KEY, richMessage)
                    .put("extras", extras)
                    .toString(2);
        } catch (JSONException e) {
            // Falls back to the default Object string if any JSON put fails.
            result = super.toString();
        }

        return result;
    }

    /**
     * Write order must match the Parcel constructor field for field. Adding a field means adding
     * it at the same position in both.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(pushType);
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(body, dest, flags);
        dest.writeInt(badgeNumber);
        dest.writeString(sound);
        dest.writeString(clickAction);
        dest.writeInt(analyticsEnabled ? 1 : 0);
        dest.writeString(receiptData);
        dest.writeParcelable(style, flags);
        dest.writeParcelable(richMessage, flags);
        dest.writeMap(extras);
    }
}
