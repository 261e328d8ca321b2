/*
 * The answers to PK requests. Every method carries a success flag and a message, with the RtcUser
 * concerned where the request names one anchor; onSearchResult also carries the list of matching
 * users.
 */
package tv.panda.live.panda.pk.callback;

import java.util.List;

import tv.panda.live.biz.bean.rtc.RtcUser;

/** The answers to an anchor's PK commands and searches (PkController). */
public interface PkCallback {
    void onApplyPkResult(boolean success, String msg, boolean isApplyPk);

    void onApplyPkWithUserResult(boolean success, String msg, boolean isApplyPk, RtcUser user);

    void onCancelPkResult(boolean success, String msg);

    void onAcceptPkResult(boolean success, String msg);

    void onAcceptPkUserResult(boolean success, String msg, RtcUser user);

    void onInvitePkResult(RtcUser user, boolean success, String msg);

    void onRefusePkResult(RtcUser user, boolean success, String msg);

    void onRejectPkResult(RtcUser user, boolean success, String msg);

    void onSearchResult(boolean success, List<RtcUser> users, String msg);
}
