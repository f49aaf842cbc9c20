/*
 * Builds the full request URLs the app sends to its backend by joining a host, an endpoint path, a
 * shared query-string block and any caller-supplied parameters. The host comes from getHost. When
 * the online flag is off it returns a fixed address. Otherwise getOnlineApiHost picks among the
 * HttpDns API domains that have resolved addresses, falls back to the configured domain, and may
 * ask HttpDns to re-resolve. getAssetHost follows the same steps with the asset domains.
 * getApiCommon appends platform, version, channel, the getN value, the stored token and user id, a
 * millisecond timestamp and an MD5 signature, while getApiCommonBeforeLogin carries only the first
 * five of these fields.
 */
package com.pelvonor.chat.utils;

import android.text.TextUtils;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;

/**
 * Every member is static and each endpoint method rebuilds its URL on every call, so the timestamp
 * and signature in the result are new each time.
 */
public class ApiUtils {

    private static final String TAG = ApiUtils.class.getSimpleName();

    /**
     * Read by getHost to choose between the resolved online host and the fixed address; starts as
     * true, so the online host is used until setOnline(false) is called.
     */
    private static boolean online = true;

    public static boolean isOnline() {
        return online;
    }

    public static void setOnline(boolean online) {
        ApiUtils.online = online;
    }

    /**
     * Sent as the p parameter in both the signed and the pre-login common blocks.
     */
    private static final String PLATFORM = "android";
    /**
     * Mixed into the MD5 in getSign between the timestamp and the token, so changing it changes
     * every _sign value produced.
     */
    private static final String KEY = "YOUR_SIGN_KEY";

    /**
     * Returns the value sent as the n parameter: "huakui" when the package name ends with that
     * text, and "chat" for any other package name, including a null or empty one.
     */
    private static String getN() {
        String packageName = MyApplication.applicationContext.getPackageName();
        return !TextUtils.isEmpty(packageName) ? packageName.endsWith("huakui") ? "huakui" : "chat" : "chat";
    }

    /**
     * Prefers the domain HttpDns holds in memory and falls back to the one stored in
     * PreferenceManager when that is null or empty; it is also the default host in
     * getOnlineApiHost.
     */
    public static String getDomain() {
        return !TextUtils.isEmpty(HttpDns.DOMAIN) ? HttpDns.DOMAIN : PreferenceManager.getInstance().getDomain();
    }

    /**
     * Same fallback as getDomain, but for the file domain that getAssetHost starts from.
     */
    public static String getFileDomain() {
        return !TextUtils.isEmpty(HttpDns.FILE_DOMAIN) ? HttpDns.FILE_DOMAIN : PreferenceManager.getInstance().getFileDomain();
    }

    /**
     * With the online flag set, this delegates to getOnlineApiHost; otherwise it returns the fixed
     * address without consulting HttpDns at all. Most endpoint methods below start their URL with
     * this value.
     */
    public static String getHost() {
        return isOnline() ? getOnlineApiHost() : "https://2.api.service.example";
    }

    public static String getOnlineApiHost() {
        String host = getDomain();
        if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[0]))) {
            host = "https://" + HttpDns.TRUE_API_DOMAINS[0] + "/";
        } else {
            // Reached only while the first domain has no address; a refresh may still be requested
            // below even when the second domain is resolved.
            if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[1]))) {
                host = "https://" + HttpDns.TRUE_API_DOMAINS[1] + "/";
            }
            // refresh the resolved API addresses at most once a minute
            if (HttpDns.apiTime <= (System.currentTimeMillis() - 1 * 60 * 1000)) {
                // The refresh runs when apiTime is at least 60,000 ms old: with apiTime at t, a
                // call at t + 59,999 requests nothing and a call at t + 60,000 requests it. host
                // is not reassigned after this call, so the value chosen above is returned either
                // way.
                HttpDns.getInstance().getApiIp(0);
            }
        }
        // Logged at warning level on every online host lookup, which happens once per URL built
        // through getHost.
        Log.w(TAG, "getOnlineApiHost: " + host);
        return host;
    }

    /**
     * Mirrors getOnlineApiHost for file assets: the first TRUE_ASSET_DOMAINS entry with a
     * non-empty address in mAssetAddrMap, then the second, then getFileDomain. Hosts built from
     * resolved domains use plain http rather than https.
     */
    public static String getAssetHost() {
        String host = getFileDomain();
        if (!TextUtils.isEmpty(HttpDns.mAssetAddrMap.get(HttpDns.TRUE_ASSET_DOMAINS[0]))) {
            host = "http://" + HttpDns.TRUE_ASSET_DOMAINS[0] + "/";
        } else {
            if ((!TextUtils.isEmpty(HttpDns.mAssetAddrMap.get(HttpDns.TRUE_ASSET_DOMAINS[1])))) {
                host = "http://" + HttpDns.TRUE_ASSET_DOMAINS[1] + "/";
            }
            // refresh the resolved asset addresses at most once a minute
            if (HttpDns.assetTime <= (System.currentTimeMillis() - 1 * 60 * 1000)) {
                // Throttled by assetTime, which is separate from apiTime, so asset and API
                // refreshes are limited independently of each other.
                HttpDns.getInstance().getAssetIp(0);
            }
        }
        Log.w(TAG, "getAssetHost: " + host);
        return host;
    }

    /**
     * Returns OtherUtils.md5_code of userId + _mtime + KEY + token, joined with no separators. The
     * hash covers only these four values; the endpoint path and caller parameters are not part of
     * it. The caller must pass the same string it puts in _mtime, as getApiCommon does, or _sign
     * will not correspond to the timestamp in the URL.
     */
    public static String getSign(String _mtime) {
        String userId = String.valueOf(PreferenceManager.getInstance().getUserId());
        String md5 = OtherUtils.md5_code(userId + _mtime + KEY + PreferenceManager.getInstance().getUserToken());
        return md5;
    }

    private static final String QUESTION_MARK = "?";
    private static final String CONNECTOR = "&";
    /**
     * Nine placeholders that getApiCommon fills in order: platform, version code, channel, version
     * name, getN value, token, user id, timestamp and signature. String.format inserts each value
     * as it is, without URL encoding.
     */
    private static final String COMMON_PARAMS = "p=%s&v=%s&c=%s&vs=%s&n=%s&token=%s&_uid=%s&_mtime=%s&_sign=%s";

    public static String getApiCommon() {
        return getApiCommon(true);
    }

    /**
     * Gives the signed block starting with & instead of ?, for URLs that already have a query
     * string before the common parameters.
     */
    public static String getApiPayCommon() {
        return getApiCommonNoQuestionMark();
    }

    /**
     * 不带?的common，用于需要多个公参的情况，如 xxx.php?aaa=a&commonParams
     */
    public static String getApiCommonNoQuestionMark() {
        return getApiCommon(false);
    }

    /**
     * Builds the signed block, prefixed with ? when isHeaderQuestionMark is true and with &
     * otherwise. A single timestamp is read and used for both _mtime and the signature, so the two
     * agree within one call. For example, with timestamp 1000 the block ends in
     * &_mtime=1000&_sign= followed by the MD5 of userId + "1000" + KEY + token.
     */
    public static String getApiCommon(boolean isHeaderQuestionMark) {
        StringBuilder api = new StringBuilder();
        // Milliseconds since the epoch; because it changes on each call, two calls to the same
        // endpoint method return different URLs.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String connector = isHeaderQuestionMark ? QUESTION_MARK : CONNECTOR;
        api.append(connector)
                .append(String.format(COMMON_PARAMS, PLATFORM,
                        MyApplication.VERSION_CODE,
                        MyApplication.CHANNEL_NAME,
                        MyApplication.VERSION_NAME,
                        getN(),
                        PreferenceManager.getInstance().getUserToken(),
                        PreferenceManager.getInstance().getUserId(),
                        timestamp,
                        getSign(timestamp)));
        return api.toString();
    }

    /**
     * Unsigned block with only platform, version code, channel, version name and n, always led by
     * ?. Login, SMS, the agreement page and pre-login user info use it because no token or user id
     * is sent there.
     */
    public static String getApiCommonBeforeLogin() {
        return String.format("?p=%s&v=%s&c=%s&vs=%s&n=%s", PLATFORM, MyApplication.VERSION_CODE, MyApplication.CHANNEL_NAME, MyApplication.VERSION_NAME, getN());
    }

    /**
     * Built on getDomain rather than getHost, so it ignores the online flag and the HttpDns API
     * domain choice.
     */
    public static String getApiUserAgreement() {
        return getDomain() + "/user/agreement" + getApiCommonBeforeLogin();
    }

    /**
     * url is appended after the common block unchanged, so a caller must start it with & for it to
     * add parameters.
     */
    public static String getApiUserLogin(String url) {
        return getHost() + "/user/login" + getApiCommonBeforeLogin() + url;
    }

    public static String getApiUserSms(String url) {
        return getHost() + "/user/sms" + getApiCommonBeforeLogin() + url;
    }

    /**
     * Same path as getApiUserSms, but it carries the signed common block with token, user id and
     * _sign.
     */
    public static String getApiBandPhoneUserSms(String url) {
        return getHost() + "/user/sms" + getApiCommon() + url;
    }

    public static String getApiAuthUserSms(String url) {
        return getHost() + "/user/sms" + getApiCommon() + url;
    }

    public static String getApiBandPhone(String url) {
        return getHost() + "/user/login" + getApiCommon() + url;
    }

    /**
     * Adds its own & and the infos= key, so the caller passes infos as a bare value rather than a
     * query fragment.
     */
    public static String getApiUserInfo(String infos) {
        return getHost() + "/user/info" + getApiCommon() + CONNECTOR + "infos=" + infos;
    }


    /**
     * Pairs the pre-login block with the infos parameter, so user info can be requested without a
     * token or signature.
     */
    public static String getApiUserInfoBeforeLogin(String infos) {
        return getHost() + "/user/info" + getApiCommonBeforeLogin() + CONNECTOR + "infos=" + infos;
    }

    public static String getApiUserUpdate(String url) {
        return getHost() + "/user/update" + getApiCommon() + url;
    }

    public static String getApiUserUpdate() {
        return getHost() + "/user/update" + getApiCommon();
    }

    public static String getApiAvatarCreate(String url) {
        return getHost() + "/avatar/create" + getApiCommon() + url;
    }

    public static String getApiUserSettingCreate(String url) {
        return getHost() + "/user-setting/create" + getApiCommon() + url;
    }

    /**
     * One of the few methods built on getDomain, along with invite, the three ward URLs and both
     * agreement URLs. These follow the configured domain and not the selected API host or the
     * fixed address.
     */
    public static String getApiHelpIndex() {
        return getDomain() + "/help/index" + getApiCommon();
    }

    public static String getApiUserInvite(String url) {
        return getDomain() + "/user/invite" + getApiCommon() + url;
    }

    public static String getApiFileSign() {
        return getHost() + "/file/sign" + getApiCommon();
    }

    public static String getApiFileOnline(String url) {
        return getHost() + "/file/online" + getApiCommon() + url;
    }

    public static String getApiBackgroundCreate(String url) {
        return getHost() + "/background/create" + getApiCommon() + url;
    }

    public static String getApiPhotoCreate() {
        return getHost() + "/photo/create" + getApiCommon();
    }

    public static String getApiPhotoDelete(String url) {
        return getHost() + "/photo/delete" + getApiCommon() + url;
    }

    public static String getApiVideoCreate() {
        return getHost() + "/video/create" + getApiCommon();
    }

    public static String getApiVideoDelete(String url) {
        return getHost() + "/video/delete" + getApiCommon() + url;
    }

    public static String getApiAuthCreate(String url) {
        return getHost() + "/auth/create" + getApiCommon() + url;
    }

    public static String getApiAuthCreate2(String url) {
        return getHost() + "/auth/create2" + getApiCommon() + url;
    }

    public static String getApiAuthUploadPic(String url) {
        return getHost() + "/auth/upload-pic" + getApiCommon() + url;
    }

    public static String getApiGiftLogCreate(String url) {
        return getHost() + "/gift-log/create" + getApiCommon() + url;
    }

    public static String getApiCoinText(String url) {
        return getHost() + "/coin/text" + getApiCommon() + url;
    }

    public static String getApiAdSysVideoChat() {
        return getHost() + "/ad/sys-video-chat" + getApiCommon();
    }

    public static String getApiUserSendMsg(String url) {
        return getHost() + "/user/send-msg" + getApiCommon() + url;
    }

    public static String getApiHelpBug() {
        return getHost() + "/help/bug" + getApiCommon();
    }

    public static String getApiUserBagUse(String url) {
        return getHost() + "/user-bag/use" + getApiCommon() + url;
    }

    public static String getApiUserGetVipPrize() {
        return getHost() + "/user/get-vip-prize" + getApiCommon();
    }

    public static String getApiRankGetDiamondPrize() {
        return getHost() + "/rank/get-diamond-prize" + getApiCommon();
    }

    public static String getApiRankDiamond() {
        return getHost() + "/rank/diamond" + getApiCommon();
    }

    public static String getApiRankGetMonthPrize(String url) {
        return getHost() + "/rank/get-month-prize" + getApiCommon() + url;
    }

    public static String getApiRankGetFengYunPrize(String url) {
        return getHost() + "/rank/get-fengyun-prize" + getApiCommon() + url;
    }

    public static String getApiRankGetXingGuangPrize(String url) {
        return getHost() + "/rank/get-xingguang-prize" + getApiCommon() + url;
    }

    public static String getApiUserSet(String url) {
        return getHost() + "/user/set" + getApiCommon() + url;
    }

    public static String getApiUserSet() {
        return getHost() + "/user/set" + getApiCommon();
    }

    public static String getApiRoomLike(String url) {
        return getHost() + "/room/like" + getApiCommon() + url;
    }

    public static String getApiWardCreate(String url) {
        return getDomain() + "/ward/create" + getApiCommon() + url;
    }

    public static String getApiWardCreateWebView(String url) {
        return getDomain() + "/ward/create" + getApiCommon() + url;
    }

    public static String getApiWardIndex(String url) {
        return getDomain() + "/ward/index" + getApiCommon() + url;
    }

    public static String getApiUserLocate(String url) {
        return getHost() + "/user/locate" + getApiCommon() + url;
    }

    /**
     * BuriedPointHelper calls this with an &-prefixed fragment carrying click_id, uuid, did, time
     * and key.
     */
    public static String getApiUserClick(String url) {
        return getHost() + "/user/click" + getApiCommon() + url;
    }

    public static String getApiUserSend(String url) {
        return getHost() + "/user/send" + getApiCommon() + url;
    }

    public static String getApiGif(String url) {
        return getHost() + "/gif" + getApiCommon() + url;
    }

    public static String getApiChatSort(String url) {
        return getHost() + "/chat/sort" + getApiCommon() + url;
    }

    public static String getApiChatDel(String url) {
        return getHost() + "/chat/del" + getApiCommon() + url;
    }

    public static String getApiChatRead(String url) {
        return getHost() + "/chat/read" + getApiCommon() + url;
    }

    public static String getApiChatReadAll() {
        return getHost() + "/chat/read-all" + getApiCommon();
    }

    public static String getApiChatDelAll() {
        return getHost() + "/chat/del-all" + getApiCommon();
    }

    public static String getApiChatText(String url) {
        return getHost() + "/chat/text" + getApiCommon() + url;
    }

    public static String getApiCoinGroup(String url) {
        return getHost() + "/coin/group" + getApiCommon() + url;
    }

    public static String getApiChatReport(String url) {
        return getHost() + "/chat/report" + getApiCommon() + url;
    }

    public static String getApiChatDelAllText(String url) {
        return getHost() + "/chat/del-all-text" + getApiCommon() + url;
    }

    public static String getApiRoomOnTalk(String url) {
        return getHost() + "/room/on-talk" + getApiCommon() + url;
    }

    public static String getApiRoomOffTalk(String url) {
        return getHost() + "/room/off-talk" + getApiCommon() + url;
    }

    public static String getApiRoomTalkUserList(String url) {
        return getHost() + "/room/talk-user-list" + getApiCommon() + url;
    }

    public static String getApiRoomStartTalk(String url) {
        return getHost() + "/room/start-talk" + getApiCommon() + url;
    }

    public static String getApiRoomEndTalk(String url) {
        return getHost() + "/room/end-talk" + getApiCommon() + url;
    }

    public static String getApiRoomWantTalk(String url) {
        return getHost() + "/room/want-talk" + getApiCommon() + url;
    }

    public static String getApiRoomEndWantTalk(String url) {
        return getHost() + "/room/end-want-talk" + getApiCommon() + url;
    }

    public static String getApiRoomInviteTalk(String url) {
        return getHost() + "/room/invite-talk" + getApiCommon() + url;
    }

    public static String getApiRoomOpenQueue(String url) {
        return getHost() + "/room/open-queue" + getApiCommon() + url;
    }

    public static String getApiRoomCloseQueue(String url) {
        return getHost() + "/room/close-queue" + getApiCommon() + url;
    }

    public static String getApiRoomOpenSeat(String url) {
        return getHost() + "/room/open-seat" + getApiCommon() + url;
    }

    public static String getApiRoomCloseSeat(String url) {
        return getHost() + "/room/close-seat" + getApiCommon() + url;
    }

    public static String getApiRoomOpenMic(String url) {
        return getHost() + "/room/open-mic" + getApiCommon() + url;
    }

    public static String getApiRoomCloseMic(String url) {
        return getHost() + "/room/close-mic" + getApiCommon() + url;
    }

    public static String getApiRoomSetPassword(String url) {
        return getHost() + "/room/set-password" + getApiCommon() + url;
    }

    public static String getApiRoomRemovePassword(String url) {
        return getHost() + "/room/remove-password" + getApiCommon() + url;
    }

    public static String getApiRoomMotion(String url) {
        return getHost() + "/room/motion" + getApiCommon() + url;
    }

    public static String getApiRoomStartDating() {
        return getHost() + "/room/start-dating" + getApiCommon();
    }

    public static String getApiRoomEndDating() {
        return getHost() + "/room/end-dating" + getApiCommon();
    }

    public static String getApiRoomJoinDating() {
        return getHost() + "/room/join-dating" + getApiCommon();
    }

    public static String getApiRoomRefuseDating(String url) {
        return getHost() + "/room/refuse-dating" + getApiCommon() + url;
    }

    public static String getApiUserLock(String url) {
        return getHost() + "/user/lock" + getApiCommon() + url;
    }

    public static String getApiUserUnlock(String url) {
        return getHost() + "/user/unlock" + getApiCommon() + url;
    }

    public static String getApiRoomStop(String url) {
        return getHost() + "/room/stop" + getApiCommon() + url;
    }

    public static String getApiDynamicCreate() {
        return getHost() + "/dynamic/create" + getApiCommon();
    }

    public static String getApiDynamicView(String url) {
        return getHost() + "/dynamic/view" + getApiCommon() + url;
    }

    public static String getApiDynamicDelete(String url) {
        return getHost() + "/dynamic/delete" + getApiCommon() + url;
    }

    public static String getApiDynamicLike(String url) {
        return getHost() + "/dynamic/like" + getApiCommon() + url;
    }

    public static String getApiCommentCreate(String url) {
        return getHost() + "/comment/create" + getApiCommon() + url;
    }

    public static String getApiDynamicDeleteComment(String url) {
        return getHost() + "/dynamic/delete-comment" + getApiCommon() + url;
    }

    public static String getApiCoinChatTo(String url) {
        return getHost() + "/coin/chat-to" + getApiCommon() + url;
    }

    public static String getApiCoinChatCancel(String url) {
        return getHost() + "/coin/chat-cancel" + getApiCommon() + url;
    }

    public static String getApiCoinChatRefuse(String url) {
        return getHost() + "/coin/chat-refuse" + getApiCommon() + url;
    }

    public static String getApiCoinChatStart(String url) {
        return getHost() + "/coin/chat-start" + getApiCommon() + url;
    }

    public static String getApiCoinChatIn(String url) {
        return getHost() + "/coin/chat-in" + getApiCommon() + url;
    }

    public static String getApiCoinChatEnd(String url) {
        return getHost() + "/coin/chat-end" + getApiCommon() + url;
    }

    public static String getApiUserFavCreate(String url) {
        return getHost() + "/user-fav/create" + getApiCommon() + url;
    }

    public static String getApiUserFavDelete(String url) {
        return getHost() + "/user-fav/delete" + getApiCommon() + url;
    }

    public static String getApiUserReportCreate(String url) {
        return getHost() + "/user-report/create" + getApiCommon() + url;
    }

    public static String getApiUserBlacklistCreate(String url) {
        return getHost() + "/user-blacklist/create" + getApiCommon() + url;
    }

    public static String getApiUserBlacklistDelete(String url) {
        return getHost() + "/user-blacklist/delete" + getApiCommon() + url;
    }

    public static String getApiWithdrawCreate() {
        return getHost() + "/withdraw/create" + getApiCommon();
    }

    public static String getApiPhotoView(String url) {
        return getHost() + "/photo/view" + getApiCommon() + url;
    }

    public static String getApiPhotoPay(String url) {
        return getHost() + "/photo/pay" + getApiCommon() + url;
    }

    public static String getApiPhotoSend(String url) {
        return getHost() + "/photo/send" + getApiCommon() + url;
    }

    public static String getApiVideoView(String url) {
        return getHost() + "/video/view" + getApiCommon() + url;
    }

    public static String getApiVideoPay(String url) {
        return getHost() + "/video/pay" + getApiCommon() + url;
    }

    public static String getApiVideoSend(String url) {
        return getHost() + "/video/send" + getApiCommon() + url;
    }

    public static String getApiRoomStartLive(String url) {
        return getHost() + "/room/start-live" + getApiCommon() + url;
    }

    public static String getApiRoomEndLive(String url) {
        return getHost() + "/room/end-live" + getApiCommon() + url;
    }

    public static String getApiRoomVoiceCheckPwd(String url) {
        return getHost() + "/room/voice-check-pwd" + getApiCommon() + url;
    }

    public static String getApiRoomIn(String url) {
        return getHost() + "/room/in" + getApiCommon() + url;
    }

    public static String getApiRoomOut(String url) {
        return getHost() + "/room/out" + getApiCommon() + url;
    }

    public static String getApiRoomSendBullet(String url) {
        return getHost() + "/room/send-bullet" + getApiCommon() + url;
    }

    public static String getApiRoomSendSpeaker(String url) {
        return getHost() + "/room/send-speaker" + getApiCommon() + url;
    }

    public static String getApiRoomSetAdmin(String url) {
        return getHost() + "/room/set-admin" + getApiCommon() + url;
    }

    public static String getApiRoomKick(String url) {
        return getHost() + "/room/kick" + getApiCommon() + url;
    }

    public static String getApiRoomShutUp(String url) {
        return getHost() + "/room/shut-up" + getApiCommon() + url;
    }

    public static String getApiRoomShared(String url) {
        return getHost() + "/room/shared" + getApiCommon() + url;
    }

    public static String getApiRoomUserList(String url) {
        return getHost() + "/room/user-list" + getApiCommon() + url;
    }

    public static String getApiRoomSend(String url) {
        return getHost() + "/room/send" + getApiCommon() + url;
    }

    public static String getApiRankLastDaysMoney() {
        return getHost() + "/rank/last-days-money" + getApiCommon();
    }

    public static String getApiRank(String url) {
        return getHost() + "/rank" + getApiCommon() + url;
    }

    public static String getApiRankLast(String url) {
        return getHost() + "/rank/last" + getApiCommon() + url;
    }

    public static String getApiTaskLogCreate(String url) {
        return getHost() + "/task-log/create" + getApiCommon() + url;
    }

    /**
     * The pay methods differ only in their path and all use the ? form of the signed block.
     * getApiPayCommon is the & form, for callers that build their own query string.
     */
    public static String getApiPayStart(String url) {
        return getHost() + "/pay/start" + getApiCommon() + url;
    }

    public static String getApiPayTo(String url) {
        return getHost() + "/pay/to" + getApiCommon() + url;
    }

    public static String getApiPayToAibei(String url) {
        return getHost() + "/pay/to-aibei" + getApiCommon() + url;
    }

    public static String getApiPayToQf(String url) {
        return getHost() + "/pay/to-qf" + getApiCommon() + url;
    }

    public static String getApiPayToSheng(String url) {
        return getHost() + "/pay/to-sheng" + getApiCommon() + url;
    }

    public static String getApiPayToTongle(String url) {
        return getHost() + "/pay/to-tongle" + getApiCommon() + url;
    }

    public static String getApiPayExchange(String url) {
        return getHost() + "/pay/exchange" + getApiCommon() + url;
    }

    public static String getApiGameChatHistory() {
        return getHost() + "/game/chat-history" + getApiCommon();
    }

    public static String getApiBottleSend() {
        return getHost() + "/bottle/send" + getApiCommon();
    }

    public static String getApiBottleFind() {
        return getHost() + "/bottle/find" + getApiCommon();
    }

    public static String getApiBottleReply(String url) {
        return getHost() + "/bottle/reply" + getApiCommon() + url;
    }

    public static String getApiBottleIndex() {
        return getHost() + "/bottle/index" + getApiCommon();
    }

    public static String getApiBottleClear() {
        return getHost() + "/bottle/clear" + getApiCommon();
    }

    public static String getApiBottleDelete(String url) {
        return getHost() + "/bottle/delete" + getApiCommon() + url;
    }

    public static String getApiBottleList(String url) {
        return getHost() + "/bottle/list" + getApiCommon() + url;
    }

    public static String getApiStaffIndex() {
        return getHost() + "/staff/index" + getApiCommon();
    }

    public static String getApiRoomStartVideo(String url) {
        return getHost() + "/room/start-video" + getApiCommon() + url;
    }

    public static String getApiRoomEndVideo(String url) {
        return getHost() + "/room/end-video" + getApiCommon() + url;
    }

    public static String getApiUserAgreementGirl() {
        return getDomain() + "/user/agreement-girl" + getApiCommon();
    }

    public static String getApiGiftLogGroup(String url) {
        return getHost() + "/gift-log/group" + getApiCommon() + url;
    }

    /**
     * Built on getHost like most methods here, so when the online flag is off this request goes to
     * the fixed address.
     */
    public static String getApiUserIsTrueCaptcha(String url) {
        return getHost() + "/user/is-true-captcha" + getApiCommon() + url;
    }
}
