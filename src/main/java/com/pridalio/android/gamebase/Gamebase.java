package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LogLevel;

import java.util.List;
import java.util.Map;

/**
 * Gamebase의 APIs를 사용하기 위한 interface를 제공합니다.
 */
public final class Gamebase {

    /**
     * 앱이 활성화되었음을 Gamebase에 전달한다.
     *
     * @param context Context
     */
    @Deprecated
    public static void activeApp(Context context) {
        // Deprecated pass-through; the context goes to the GamebaseCore singleton unchanged.
        GamebaseCore.getInstance().activeApp(context);
    }

    /**
     * IdP(ID Provider)의 유저를 게임 유저에 추가(mapping)합니다.
     *
     * @param activity         현재 액티비티 ({@link Activity})
     * @param idpName          유저를 추가하기 위해 사용할 IdP의 이름
     * @param gamebaseCallback 유저가 추가되었는지 확인할 수 있는 콜백 인터페이스 ({@link GamebaseDataCallback})
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String idpName, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        // Passes null options so callers without extra IdP parameters share the four-argument
        // path.
        addMapping(activity, idpName, null, gamebaseCallback);
    }

    /**
     * IdP(ID Provider)의 유저를 게임 유저에 추가(mapping)합니다.
     *
     * @param activity         현재 액티비티 ({@link Activity})
     * @param idpName          유저를 추가하기 위해 사용할 IdP의 이름
     * @param options          IdP(id provider)에 추가 파라매터가 필요한 경우, 이 값을 이용하여 전달합니다.
     * @param gamebaseCallback 유저가 추가되었는지 확인할 수 있는 콜백 인터페이스 ({@link GamebaseDataCallback})
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String idpName, @Nullable Map<String, Object> options, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        GamebaseCore.AuthApi.addMapping(activity, idpName, options, gamebaseCallback);
    }

    /**
     * IdP(ID Provider)의 유저를 게임 유저에 추가(mapping)하는 데 사용된다.
     *
     * @param activity         현재의 Activity {@link Activity}
     * @param options          IdP 정보를 담은 map
     * @param gamebaseCallback 유저가 추가되었는지 확인할 수 있는 콜백 인터페이스 {@link GamebaseDataCallback}
     */
    public static void addMapping(@NonNull Activity activity, @NonNull Map<String, Object> options, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        // The IdP is taken from the map rather than from a name argument, and the call goes to
        // addMappingWithMap.
        GamebaseCore.AuthApi.addMappingWithMap(activity, options, gamebaseCallback);
    }

    /**
     * 게임의 유저와 IdP(ID Provider)를 강제로 mapping하는 데 사용되는 함수.
     *
     * @param activity         현재의 Activity {@link Activity}
     * @param providerName     추가할 IdP의 이름
     * @param providerUserId   추가할 IdP의 유저 ID
     * @param gamebaseCallback 유저가 추가되었는지 확인할 수 있는 콜백 인터페이스 {@link GamebaseDataCallback}
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String providerName, @NonNull String providerUserId, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        // Passes null options so both forms of forced mapping by name share one path.
        addMappingForcibly(activity, providerName, providerUserId, null, gamebaseCallback);
    }

    /**
     * 게임의 유저와 IdP(ID Provider)를 강제로 mapping하는 데 사용되는 함수.
     *
     * @param activity         현재의 Activity {@link Activity}
     * @param providerName     추가할 IdP의 이름
     * @param providerUserId   추가할 IdP의 유저 ID
     * @param options          IdP(id provider)에 추가 파라매터가 필요한 경우, 이 값을 이용하여 전달합니다.
     * @param gamebaseCallback 유저가 추가되었는지 확인할 수 있는 콜백 인터페이스 {@link GamebaseDataCallback}
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String providerName, @NonNull String providerUserId, @Nullable Map<String, Object> options, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        GamebaseCore.AuthApi.addMappingForcibly(activity, providerName, providerUserId, options, gamebaseCallback);
    }

    /**
     * 게임의 유저와 IdP(ID Provider)를 강제로 mapping하는 데 사용되는 함수.
     *
     * @param activity   현재의 Activity {@link Activity}
     * @param options    IdP 정보를 담은 map
     * @param providerId 추가할 IdP의 이름
     * @param gamebaseCallback  유저가 추가되었는지 확인할 수 있는 콜백 인터페이스 ({@link GamebaseDataCallback})
     */
    public static void addMappingForcibly(@NonNull Activity activity,
                                          @NonNull Map<String, Object> options, @NonNull String providerId, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        // Argument order differs from the other addMappingForcibly overloads: the map comes before
        // the provider id. The call routes to addMappingByProfile, not addMappingForcibly.
        GamebaseCore.AuthApi.addMappingByProfile(activity, options, providerId, gamebaseCallback);
    }

    /**
     * 게임용 Observer를 추가하는 데 사용하는 함수.
     *
     * @param observer 추가할 observer객체
     */
    public static void addObserver(Observer observer) {
        // Registrations live in the GamebaseObserverManager singleton; removeObserver and
        // removeAllObserver act on the same instance.
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    /**
     * 서버에서 전송되는 Push event에 따라 동작하는 {@link ServerPushEvent}를 추가합니다.
     *
     * @param serverPushEvent 추가할 {@link ServerPushEvent}
     */
    public static void addServerPushEvent(ServerPushEvent serverPushEvent) {
        // Events are held by the GamebaseServerPushEventManager singleton that
        // removeServerPushEvent and removeAllServerPushEvent also use.
        GamebaseServerPushEventManager.getInstance().addServerPushEvent(serverPushEvent);
    }

    /**
     * 현재 가지고 있는 Access Token을 반환하는데 사용되는 함수.
     *
     * @return Access Token
     */
    public static String getAccessToken() {
        return GamebaseCore.AuthApi.getAccessToken();
    }

    /**
     * game user에 매핑되어 있는 idp 명의 목록을 반환한다.
     *
     * @return mapping된 IdP의 이름 목록
     */
    public static List<String> getAuthMappingList() {
        return GamebaseCore.AuthApi.getAuthMappingList();
    }

    /**
     * IdP(ID Provider)의 엑세스 토큰을 반환한다.
     *
     * @param providerId IdP 이름
     *
     * @return IdP의 엑세스 토큰
     */
    public static String getAuthProviderAccessToken(@NonNull String providerId) {
        return GamebaseCore.AuthApi.getAuthProviderAccessToken(providerId);
    }

    /**
     * IdP(ID Provider)의 프로파일 정보를 반환한다.
     *
     * @param providerId IdP의 이름
     *
     * @return {@link AuthProviderProfile}
     */
    public static AuthProviderProfile getAuthProviderProfile(@NonNull String providerId) {
        return GamebaseCore.AuthApi.getAuthProviderProfile(providerId);
    }

    /**
     * IdP(ID Provider)의 유저 ID를 반환한다.
     *
     * @param providerId IdP의 이름
     *
     * @return IdP의 유저 ID를 반환한다.
     */
    public static String getAuthProviderUserID(@NonNull String providerId) {
        // The public name spells ID in capitals, while the core method it calls spells Id.
        return GamebaseCore.AuthApi.getAuthProviderUserId(providerId);
    }

    /**
     * 게임 유저에 대한 밴 정보를 반환한다.
     *
     * @return {@link BanInfo}
     */
    public static BanInfo getBanInfo() {
        return GamebaseCore.AuthApi.getBanInfo();
    }

    /**
     * 현재 단말기의 Carrier Code를 반환한다.
     *
     * @return Carrier Code
     */
    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    /**
     * 현재 단말기의 Carrier Name을 반환한다.
     *
     * @return Carrier Name
     */
    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    /**
     * Gamebase가 사용하는 Country code를 가져오기 위해 사용한다.
     *
     * @return Country code(KR 등)를 반환함.
     */
    public static String getCountryCode() {
        // This getter, getCountryCodeOfDevice and getCountryCodeOfUSIM each read a separate value
        // from GamebaseSystemInfo. Callers needing one specific source use the latter two.
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * 단말로 부터 Country code를 가져오는 데 사용한다.
     *
     * @return 단말의 Country code(KR 등)
     */
    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    /**
     * USIM으로 부터 Country code를 가져오는 데 사용한다.
     *
     * @return USIM의 Country code(KR 등)
     */
    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    /**
     * 단말의 언어를 반환하는 데 사용한다.
     *
     * @return 단말의 언어 코드
     */
    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * 표시 언어코드를 반환한다.
     *
     * @return 표시 언어코드
     */
    public static String getDisplayLanguageCode() {
        // Read from GamebaseCore.LanguageApi, the same API setDisplayLanguageCode writes to, not
        // from GamebaseConfiguration.
        return GamebaseCore.LanguageApi.getDisplayLanguage();
    }

    /**
     * 마지막으로 로그인한 유저의 IdP를 가져오기 위해서 사용하는 함수
     *
     * @return IdP 이름
     */
    public static String getLastLoggedInProvider() {
        return GamebaseCore.AuthApi.getLastLoggedInProvider();
    }

    /**
     * Gamebase의 버전을 문자열 형태로 리턴하는 데 사용한다.
     *
     * @return Gamebase SDK의 버전
     */
    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * 현재 로그인한 유저의 id를 반환한다.
     *
     * @return 유저 id
     */
    public static String getUserID() {
        // The public name spells ID in capitals, while the core method is getUserId.
        return GamebaseCore.AuthApi.getUserId();
    }

    /**
     * Gamebase SDK 초기화 함수.
     *
     * @param context              context
     * @param gamebaseConfiguration GamebaseConfiguration
     * @param gamebaseCallback     초기화 결과와 런칭 정보를 전달받는 콜백 interface
     */
    public static void initialize(Activity context,
                                  GamebaseConfiguration gamebaseConfiguration,
                                  @Nullable GamebaseDataCallback<LaunchingInfo> gamebaseCallback) {
        // Takes an Activity even though the parameter is named context. The Activity,
        // configuration and callback go to the GamebaseCore singleton as given.
        GamebaseCore.getInstance().initialize(context, gamebaseConfiguration, gamebaseCallback);
    }

    /**
     * 디버그 모드의 활성화 여부를 반환한다.
     *
     * @return 디버그모드의 상태
     */
    public static boolean isDebugMode() {
        // Reports only GamebaseCore.FlagApi, the flag setDebugMode writes first. The ToastSdk
        // debug mode is not consulted.
        return GamebaseCore.FlagApi.isEnabled();
    }

    /**
     * Gamebase가 초기화된 상태인지 아닌지 여부를 반환한다.
     *
     * @return 초기화 상태
     */
    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * Sandbox인지를 확인하는 메소드입니다.
     *
     * @return true : sandbox, false : sandbox가 아님
     */
    public static boolean isSandbox() {
        // Sandbox state comes from GamebaseLaunchingManager, not from the zone type kept in
        // GamebaseConfiguration.
        return GamebaseLaunchingManager.getInstance().isSandbox();
    }

    /**
     * 성공여부를 판단하는 데 사용하는 함수.
     *
     * @param gamebaseException error interface
     *
     * @return 정상이라면 true를 반환한다.
     */
    public static boolean isSuccess(@Nullable GamebaseException gamebaseException) {
        // A null exception is passed through unchanged; GamebaseError.isSuccess decides whether it
        // counts as success.
        return GamebaseError.isSuccess(gamebaseException);
    }

    /**
     * 계정 이전에 사용할 정보를 발급한다.
     *
     * @param callback 콜백
     */
    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.issueTransferAccount(callback);
    }

    /**
     * 지정한 IdP(ID Provider)로 로그인하는 데 사용되는 함수.
     *
     * @param activity         현재의 {@link Activity}
     * @param providerName     로그인에 사용할 IdP(ID Provider)의 이름.
     * @param gamebaseCallback 로그인 결과를 확인할 수 있는 콜백 인터페이스 {@link GamebaseDataCallback}
     */
    public static void login(@NonNull Activity activity, String providerName, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        // providerName has no @NonNull here, unlike addMapping. It is forwarded with null options
        // to the four-argument login.
        login(activity, providerName, null, gamebaseCallback);
    }

    /**
     * 지정한 IdP(ID Provider)로 로그인하는 데 사용되는 함수.
     *
     * @param activity         현재의 {@link Activity}
     * @param providerName     로그인에 사용할 IdP(ID Provider)의 이름.
     * @param options          IdP(id provider)에 추가 파라매터가 필요한 경우, 이 값을 이용하여 전달합니다.
     * @param gamebaseCallback 로그인 결과를 확인할 수 있는 콜백 인터페이스 {@link GamebaseDataCallback}
     */
    public static void login(@NonNull Activity activity, String providerName, @Nullable Map<String, Object> options, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        GamebaseCore.AuthApi.login(activity, providerName, options, gamebaseCallback);
    }

    /**
     * IdP(ID Provider) 정보를 담은 map으로 로그인하는 데 사용되는 함수.
     *
     * @param activity         현재의 {@link Activity}
     * @param options          IdP(id provider)의 정보를 담고 있는 map
     * @param gamebaseCallback 로그인 결과를 확인할 수 있는 콜백 인터페이스 {@link GamebaseDataCallback}
     */
    public static void login(@NonNull Activity activity, @NonNull Map<String, Object> options, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        // Routes to loginWithMap. The provider comes from the map, so this overload has no
        // providerName argument.
        GamebaseCore.AuthApi.loginWithMap(activity, options, gamebaseCallback);
    }

    /**
     * 마지막으로 로그인한 IdP(ID Provider)로 로그인하는 데 사용되는 함수.
     *
     * @param activity         현재의 {@link Activity}
     * @param gamebaseCallback 로그인 결과를 확인할 수 있는 콜백 인터페이스 {@link GamebaseDataCallback}
     */
    public static void loginForLastLoggedInProvider(@NonNull Activity activity, @Nullable GamebaseDataCallback<AuthToken> gamebaseCallback) {
        GamebaseCore.AuthApi.loginForLastLoggedInProvider(activity, gamebaseCallback);
    }

    /**
     * 로그아웃하는 데 사용하는 함수.
     *
     * @param activity         현재의 {@link Activity}
     * @param gamebaseCallback 로그아웃 성공 여부를 확인할 수 있는 콜백 인터페이스 {@link GamebaseCallback}
     */
    public static void logout(@NonNull Activity activity, @Nullable GamebaseCallback gamebaseCallback) {
        GamebaseCore.AuthApi.logout(activity, gamebaseCallback);
    }

    /**
     * Activity 결과를 gamebase에 전달하기 위해 사용한다.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three values are forwarded exactly as received; this class does nothing else with
        // activity results.
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 계정 이전 정보를 조회한다.
     *
     * @param callback 콜백
     */
    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.queryTransferAccount(callback);
    }

    /**
     * 등록된 모든 observer를 제거하는 데 사용하는 함수.
     */
    public static void removeAllObserver() {
        // Clears every observer in the GamebaseObserverManager singleton, including ones
        // registered by other callers of addObserver.
        GamebaseObserverManager.getInstance().clearObservers();
    }

    /**
     * 등록된 모든 server push event를 제거하는 데 사용하는 함수.
     */
    public static void removeAllServerPushEvent() {
        // Clears every event in the GamebaseServerPushEventManager singleton, not only the ones
        // this caller added.
        GamebaseServerPushEventManager.getInstance().clearServerPushEvents();
    }

    /**
     * game user에 등록되어 있는 idp를 삭제하는 데 사용된다.
     *
     * @param activity         현재의 {@link Activity}
     * @param providerName     삭제할 IdP의 이름
     * @param gamebaseCallback 삭제 결과를 확인할 수 있는 콜백 인터페이스 {@link GamebaseCallback}
     */
    public static void removeMapping(@NonNull Activity activity, String providerName, @Nullable GamebaseCallback gamebaseCallback) {
        GamebaseCore.AuthApi.removeMapping(activity, providerName, gamebaseCallback);
    }

    /**
     * 등록된 게임용 Observer를 제거하는 데 사용하는 함수.
     *
     * @param observer 등록한 observer 객체
     */
    public static void removeObserver(Observer observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    /**
     * 등록한 특정 {@link ServerPushEvent}를 제거하는 데 사용하는 함수.
     *
     * @param serverPushEvent 등록한 {@link ServerPushEvent} 객체
     */
    public static void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().removeServerPushEvent(serverPushEvent);
    }

    /**
     * 계정 이전 정보를 갱신한다.
     *
     * @param configuration 계정 이전 갱신 설정
     * @param callback      콜백
     */
    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.renewTransferAccount(configuration, callback);
    }


    /**
     * 디버그 모드를 설정한다.
     *
     * @param logEnabled 디버그 모드 활성화 여부
     */
    public static void setDebugMode(boolean logEnabled) {
        // Sets the Gamebase flag and the ToastSdk debug mode together. isDebugMode returns only
        // the Gamebase flag.
        GamebaseCore.FlagApi.setEnabled(logEnabled);
        ToastSdk.setDebugMode(logEnabled);
    }

    /**
     * UI 컴포넌트를 위한 display 언어를 설정한다.
     *
     * @param languageCode 설정할 언어 코드
     */
    public static void setDisplayLanguageCode(String languageCode) {
        // Writes GamebaseCore.LanguageApi only; an already built GamebaseConfiguration is not
        // touched by this call.
        GamebaseCore.LanguageApi.setDisplayLanguage(languageCode);
    }

    /**
     * 발급받은 계정 이전 정보로 계정 이전을 시도한다.
     *
     * @param accountId       계정 이전 ID
     * @param accountPassword 계정 이전 비밀번호
     * @param callback        콜백
     */
    public static void transferAccountWithIdPLogin(String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        // Account id and password are forwarded as given; this method does no empty check.
        GamebaseCore.AuthApi.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    /**
     * 유저의 게임 아이디를 탈퇴하는 데 사용된다.
     *
     * @param activity         현재의 Activity {@link Activity}
     * @param gamebaseCallback 탈퇴가 완료되었는지 확인할 수 있는 콜백 인터페이스 {@link GamebaseCallback}
     */
    public static void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback gamebaseCallback) {
        GamebaseCore.AuthApi.withdraw(activity, gamebaseCallback);
    }


    /**
     * Game user and level-up data are forwarded to GamebaseCore.UserDataApi; neither method checks
     * its argument here.
     */
    public static final class Analytics {
        /**
         * 게임 내의 유저 정보를 서버에 전송하는 데 사용됨.
         *
         * @param gameUserData {@link GameUserData}
         */
        public static void setGameUserData(GameUserData gameUserData) {
            GamebaseCore.UserDataApi.setGameUserData(gameUserData);
        }

        /**
         * 레벨업 데이터를 서버에 전송하는 데 사용되는 함수.
         *
         * @param levelUpData {@link LevelUpData}
         */
        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseCore.UserDataApi.traceLevelUp(levelUpData);
        }
    }


    /**
     * Contact(고객 문의) 안내를 위한 클래스
     */
    public static final class Contact {

        /**
         * 고객 문의 화면을 연다.
         *
         * @param activity         현재의 {@link Activity}
         * @param gamebaseCallback 결과를 알리는 콜백 interface({@link GamebaseCallback})
         */
        public static void openContact(@NonNull Activity activity, GamebaseCallback gamebaseCallback) {
            // The contact screen opens through GamebaseCore.PopupApi.showPopup. gamebaseCallback
            // has no nullness annotation and is passed on as is.
            GamebaseCore.PopupApi.showPopup(activity, gamebaseCallback);
        }
    }

    /**
     * 런칭 정보를 조회하기 위한 클래스
     */
    public static final class Launching {
        /**
         * 게임 런칭 정보를 얻기 위한 메소드입니다.
         *
         * @return {@link LaunchingInfo}
         */
        public static LaunchingInfo getLaunchingInformations() {
            // The method name keeps the plural Informations. It returns the launching manager's
            // current LaunchingInfo object.
            return GamebaseLaunchingManager.getInstance().getLaunchingInfo();
        }

        /**
         * 런칭 상태 코드를 반환한다.
         *
         * @return Launching status 값
         */
        public static int getLaunchingStatus() {
            // Returns the raw int status code from the launching manager; no mapping to names
            // happens here.
            return GamebaseLaunchingManager.getInstance().getLaunchingStatusCode();
        }
    }

    /**
     * Toast Logger를 사용하기 위한 클래스
     */
    public static final class Logger {

        /**
         * 주어진 메시지를 error 레벨로 기록한다.
         *
         * @param message 기록할 메시지
         *
         * @see LoggerConfiguration {@link LoggerConfiguration}
         */
        public static void error(final @NonNull String message) {
            GamebaseCore.LoggerApi.log(LogLevel.ERROR, message);
        }

        /**
         * Java picks this fixed-arity overload over the varargs one. A Map argument is therefore
         * sent as structured fields through logWithFields and is never formatted into the message.
         */
        public static void error(final @NonNull String message, final @NonNull Map<String, String> extras) {
            GamebaseCore.LoggerApi.logWithFields(LogLevel.ERROR, message, extras);
        }

        /**
         * Only the varargs overloads pass the message through String.format. A literal % must be
         * written as %%, and a format that does not match args throws IllegalFormatException
         * before anything is logged. A call with only a message selects the one-argument overload,
         * which never formats.
         */
        public static void error(final @NonNull String message, final @NonNull Object... args) {
            GamebaseCore.LoggerApi.log(LogLevel.ERROR, String.format(message, args));
        }

        public static void fatal(final @NonNull String message) {
            GamebaseCore.LoggerApi.log(LogLevel.FATAL, message);
        }

        /**
         * As with error, a Map argument selects this overload and becomes structured fields.
         */
        public static void fatal(final @NonNull String message, final @NonNull Map<String, String> extras) {
            GamebaseCore.LoggerApi.logWithFields(LogLevel.FATAL, message, extras);
        }

        /**
         * Same formatting rule as the varargs error: String.format runs first and throws on a
         * mismatched pattern.
         */
        public static void fatal(final @NonNull String message, final @NonNull Object... args) {
            GamebaseCore.LoggerApi.log(LogLevel.FATAL, String.format(message, args));

        }

        public static void debug(final @NonNull String message) {
            GamebaseCore.LoggerApi.log(LogLevel.DEBUG, message);
        }

        /**
         * As with error, a Map argument selects this overload and becomes structured fields.
         */
        public static void debug(final @NonNull String message, final @NonNull Map<String, String> extras) {
            GamebaseCore.LoggerApi.logWithFields(LogLevel.DEBUG, message, extras);
        }

        /**
         * Same formatting rule as the varargs error: a literal % needs %% here.
         */
        public static void debug(final @NonNull String message, final @NonNull Object... args) {
            GamebaseCore.LoggerApi.log(LogLevel.DEBUG, String.format(message, args));
        }

        /**
         * 주어진 메시지를 info 레벨로 기록한다.
         *
         * @param message 기록할 메시지
         *
         * @see LoggerConfiguration {@link LoggerConfiguration}
         */
        public static void info(final @NonNull String message) {
            GamebaseCore.LoggerApi.log(LogLevel.INFO, message);
        }

        /**
         * As with error, a Map argument selects this overload and becomes structured fields.
         */
        public static void info(final @NonNull String message, final @NonNull Map<String, String> extras) {
            GamebaseCore.LoggerApi.logWithFields(LogLevel.INFO, message, extras);
        }

        /**
         * Same formatting rule as the varargs error: only this overload formats the message.
         */
        public static void info(final @NonNull String message, final @NonNull Object... args) {
            GamebaseCore.LoggerApi.log(LogLevel.INFO, String.format(message, args));
        }

        /**
         * 로그에 포함할 사용자 정의 필드를 설정한다.
         *
         * @param key   설정할 필드의 key
         * @param value 설정할 필드의 value
         *
         * @see LoggerConfiguration {@link LoggerConfiguration}
         */
        public static void setUserField(final @NonNull String key, final @NonNull Object value) {
            // Key and value are stored through setLoggerProperty. The Object value is passed as
            // given, with no conversion to String here.
            GamebaseCore.LoggerApi.setLoggerProperty(key, value);
        }


        /**
         * 로그 전송 결과를 전달받을 Listener를 설정한다.
         *
         * @param executor 로그 전송 결과를 전달받을 {@link LoggerListener}
         */
        public static void setLoggerListener(@NonNull LoggerListener executor) {
            // The parameter named executor is the LoggerListener, and it goes to LoggerApi
            // unchanged.
            GamebaseCore.LoggerApi.setLoggerListener(executor);
        }

        /**
         * Logger를 초기화한다.
         *
         * @param context  Context
         * @param callback 초기화 결과를 전달받는 콜백
         */
        public static void initialize(final @NonNull Context context, @NonNull final GamebaseCallback callback) {
            // The overload is chosen by the second argument's type. A GamebaseCallback goes to
            // initializeLogger here; a LoggerConfiguration goes to setLoggerConfiguration in the
            // overload below.
            GamebaseCore.LoggerApi.initializeLogger(context, callback);
        }

        /**
         * Toast Logger를 위한 프로젝트 설정값들을 전달한다.
         *
         * @param context Context
         * @param config  Toast Logger 설정값
         *
         * @see LoggerConfiguration {@link LoggerConfiguration}
         */
        public static void initialize(final @NonNull Context context, @NonNull final LoggerConfiguration config) {
            // Shares the name initialize, but this form calls setLoggerConfiguration and reports
            // no result through a callback.
            GamebaseCore.LoggerApi.setLoggerConfiguration(context, config);
        }


        /**
         * 주어진 message를 warn 레벨로 기록한다.
         *
         * @param message 기록할 메시지
         *
         * @see LoggerConfiguration {@link LoggerConfiguration}
         */
        public static void warn(final @NonNull String message) {
            GamebaseCore.LoggerApi.log(LogLevel.WARN, message);
        }

        /**
         * As with error, a Map argument selects this overload and becomes structured fields.
         */
        public static void warn(final @NonNull String message, final @NonNull Map<String, String> extras) {
            GamebaseCore.LoggerApi.logWithFields(LogLevel.WARN, message, extras);
        }

        /**
         * Same formatting rule as the varargs error: a mismatch throws before logging.
         */
        public static void warn(final @NonNull String message, final @NonNull Object... args) {
            GamebaseCore.LoggerApi.log(LogLevel.WARN, String.format(message, args));
        }
    }

    /**
     * 네트워크의 상태를 반환
     */
    public final static class Network {
        /**
         * 현재 네트워크의 타입을 반환하는 함수.
         *
         * @return 네트워크 타입
         */
        public static int getType() {
            // The network type is a raw int; getTypeName returns the matching name from the same
            // manager.
            return GamebaseNetworkManager.getInstance().getNetworkType();
        }

        /**
         * 현재 네트워크 타입을 문자열로 반환하는 함수
         *
         * @return 네트워크 타입 이름
         */
        public static String getTypeName() {
            return GamebaseNetworkManager.getInstance().getNetworkName();
        }

        /**
         * 단말기의 네트워크 접속여부를 반환하기 위해서 사용함.
         *
         * @return 단말기가 네트워크에 접속되어 있는지 나타냄.
         */
        public static boolean isConnected() {
            return GamebaseNetworkManager.getInstance().isConnected();
        }
    }

    /**
     * In-App Billing 처리를 수행하기 위한 클래스
     */
    public static final class Purchase {

        /**
         * 스토어 코드를 반환한다.
         *
         * @return 스토어 코드
         */
        @Deprecated
        public static String getStoreCode() {
            // Reads GamebaseSystemInfo, which setStoreCode writes. This class never reads the
            // store code from GamebaseConfiguration.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }


        /**
         * 활성화된 구매 내역을 요청한다.
         *
         * @param activity            현재의 {@link Activity}
         * @param purchasableCallback 결과를 전달받는 콜백 interface ({@link GamebaseDataCallback})
         */
        public static void requestActivatedPurchases(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> purchasableCallback) {
            GamebaseCore.IapApi.requestActivatedPurchases(activity, purchasableCallback);
        }

        /**
         * IAP 콘솔에 등록된 상품 목록을 요청한다.
         *
         * @param activity            현재의 {@link Activity}
         * @param productListCallback 상품 목록의 결과물을 전달받는 콜백 interface ({@link GamebaseDataCallback})
         */
        public static void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableItem>> productListCallback) {
            GamebaseCore.IapApi.requestItemListAtIAPConsole(activity, productListCallback);
        }

        /**
         * 결과처리(consume)가 되지 않은 항목들을 가져오기 위해 사용한다.
         *
         * @param activity             현재의 {@link Activity}
         * @param notConsumedsCallback 미처리된 상품 목록을 전달받는 콜백 interface ({@link GamebaseDataCallback})
         *
         * @see #requestPurchase
         * @see #requestRetryTransaction
         * @see #requestActivatedPurchases
         */
        public static void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> notConsumedsCallback) {
            GamebaseCore.IapApi.requestItemListOfNotConsumed(activity, notConsumedsCallback);
        }

        /**
         * 구매 가능한 Item 리스트를 조회하는 데 사용한다.
         *
         * @param activity             현재의 {@link Activity}
         * @param purchasableCallback 상품조회에 대한 응답을 알려주는 콜백 interface {@link GamebaseDataCallback}
         *
         * @see Gamebase.Purchase#requestPurchase
         * @see Gamebase.Purchase#requestRetryTransaction
         * @see Gamebase.Purchase#requestActivatedPurchases
         */
        public static void requestItemListPurchasable(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableItem>> purchasableCallback) {
            GamebaseCore.IapApi.requestItemListPurchasable(activity, purchasableCallback);
        }

        /**
         * item을 구매하는 데 사용한다.
         *
         * @param activity         현재의 {@link Activity}
         * @param productId        구매 상품 ID
         * @param gamebaseCallback 결제 결과에 대한 응답을 전달받는 콜백 interface ({@link PurchasableReceipt})
         *
         * @see Gamebase.Purchase#requestRetryTransaction
         * @see Gamebase.Purchase#requestActivatedPurchases
         * @see Gamebase.Purchase#requestItemListAtIAPConsole
         */
        public static void requestPurchase(@NonNull Activity activity, long productId, @NonNull GamebaseDataCallback<PurchasableReceipt> gamebaseCallback) {
            // productId is a long and goes to IapApi.requestPurchase with no range check in this method.
            GamebaseCore.IapApi.requestPurchase(activity, productId, gamebaseCallback);
        }

        /**
         * 결제 트랜잭션 재처리를 요청한다.
         *
         * @param activity         현재의 {@link Activity}
         * @param gamebaseCallback 결과에 대한 응답을 전달받는 콜백 interface ({@link PurchasableRetryTransactionResult})
         *
         * @see Gamebase.Purchase#requestPurchase
         * @see Gamebase.Purchase#requestActivatedPurchases
         */
        @Deprecated
        public static void requestRetryTransaction(@NonNull Activity activity, @NonNull GamebaseDataCallback<PurchasableRetryTransactionResult> gamebaseCallback) {
            GamebaseCore.IapApi.retryTransaction(activity, gamebaseCallback);
        }

        /**
         * 스토어 코드를 설정한다.
         *
         * @param storeCode 스토어 코드
         *
         * @see Gamebase.Purchase#getStoreCode
         */
        @Deprecated
        public static void setStoreCode(String storeCode) {
            // Writes GamebaseSystemInfo only; the store code held in a GamebaseConfiguration is
            // not changed here.
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }
    }

    /**
     * push 설정을 조회하고 등록하는 데 사용됨.
     */
    public static final class Push {

        /**
         * push 설정을 조회하기 위해 사용함.
         *
         * @param listener PushConfiguration을 전송 받을 콜백 Interface({@link GamebaseDataCallback})
         */
        public static void queryPush(@NonNull Activity activity,
                                     @NonNull GamebaseDataCallback<PushConfiguration> listener) {
            // The configuration is delivered through listener, not returned; the Activity is
            // required as well.
            GamebaseCore.PushApi.getPushConfiguration(activity, listener);
        }

        /**
         * push 설정을 등록하는 데 사용되는 함수
         *
         * @param activity       현재의 Activity {@link Activity}
         * @param configuration  {@link PushConfiguration} 설정값
         * @param phaseListener  push 설정이 완료됐는지 확인할 수 있는 콜백 interface {@link GamebaseCallback}
         */
        public static void registerPush(@NonNull Activity activity, @NonNull PushConfiguration configuration, @NonNull GamebaseCallback phaseListener) {
            GamebaseCore.PushApi.setPushConfiguration(activity, configuration, phaseListener);
        }
    }

    /**
     * 권한, 알림창, 토스트 등에 대한 Utility를 제공함.
     */
    public static final class Util {

        /**
         * 요청한 권한들에 대한 권한 부여 여부를 확인함.
         *
         * @param context     {@link Context}: 권한 확인에 필요한 Context
         * @param permissions 권한이 부여되었는지 확인할 권한들의 목록
         *
         * @return {@code boolean}
         */
        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
            return PermissionsUtil.checkPermissions(context, permissions);
        }

        /**
         * 요청한 권한들에 대해 권한 요청을 함.
         *
         * @param context     {@link Context}: 권한 요청을 위해 필요한 Context
         * @param permissions 권한을 요청할 권한들의 목록
         * @param callback    {@link PermissionsUtil.Callback}: 권한 요청 결과 수신을 위한 Callback 객체
         */
        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable PermissionsUtil.Callback callback) {
            // callback may be null and is passed on unchanged to PermissionsUtil.
            PermissionsUtil.requestPermissions(context, permissions, callback);
        }

        /**
         * 제목과 메시지를 가진 알림창을 보여줌.
         *
         * @param context {@link Context}
         * @param title   알림창의 Title
         * @param message 알림창의 메시지
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message) {
            // Both showAlert overloads pass false as the last argument. This one also passes a
            // null listener, so the two differ only in the listener.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        /**
         * 제목과 메시지를 가진 알림창을 버튼 리스너와 함께 보여줌.
         *
         * @param context  {@link Context}
         * @param title    알림창의 Title
         * @param message  알림창의 메시지
         * @param listener 버튼을 눌렀을 시 호출 될 Listener
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable DialogInterface.OnClickListener listener) {
            SimpleAlertDialog.show(context, title, message, listener, false);
        }


        /**
         * 토스트를 띄운다.
         *
         * @param context  Context 객체
         * @param text     토스트로 보여줄 텍스트
         * @param duration 토스트 표시 시간
         */
        public static void showToast(@NonNull Context context, @NonNull String text, int duration) {
            // duration is passed through as an int with no validation here.
            SimpleToast.showToast(context, text, duration);
        }
    }


    /**
     * WebView와 웹 브라우저를 여닫는 데 사용한다.
     */
    public final static class WebView {

        /**
         * 열려있는 WebView를 닫는데 사용한다.
         *
         * @param activity 현재의 Activity
         */
        public static void closeWebView(@NonNull final Activity activity) {
            // Static call on GamebaseWebViewManager; unlike most APIs here it does not go through
            // a getInstance() singleton.
            GamebaseWebViewManager.closeWebView(activity);
        }


        /**
         * 외부 웹 브라우저로 URL을 연다.
         *
         * @param activity 현재의 Activity
         * @param url      연결하고자 하는 URL
         */
        public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
            GamebaseWebViewManager.openWebBrowser(activity, url);
        }

        /**
         * WebView를 여는 데 사용하는 함수
         *
         * @param activity 현재의 Activity
         * @param url      열고자 하는 URL
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url) {
            // Each shorter showWebView overload fills its missing arguments with null and calls
            // the six-argument form. All behaviour is therefore decided in
            // GamebaseWebViewManager.showWebView.
            showWebView(activity, url, null, null, null, null);
        }

        /**
         * WebView를 여는 데 사용하는 함수
         *
         * @param activity      현재의 Activity
         * @param url           열고자 하는 URL
         * @param configuration WebView 설정
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration) {
            // Same as the two-argument form, except configuration is supplied; callback, schemes
            // and data callback stay null.
            showWebView(activity, url, configuration, null, null, null);
        }

        /**
         * WebView를 여는 데 사용하는 함수
         *
         * @param activity            현재의 Activity
         * @param url                 열고자 하는 URL
         * @param configuration       WebView 설정
         * @param callback            WebView가 닫혔을 때 호출되는 콜백
         * @param webViewUrlSchemes   처리할 URL scheme 목록
         * @param webViewDataCallback URL scheme 처리 결과를 전달받는 콜백
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration, GamebaseCallback callback, List<String> webViewUrlSchemes, GamebaseDataCallback<String> webViewDataCallback) {
            // Every argument, including null callbacks or a null scheme list, reaches
            // GamebaseWebViewManager unchanged.
            GamebaseWebViewManager.showWebView(activity, url, configuration, callback, webViewUrlSchemes, webViewDataCallback);
        }
    }
}
