/*
 * Turns push messages into call-request events posted on the default EventBus. handle accepts only
 * a PushMessage and parses its body text as JSON. It then walks body, data and info, and uses
 * ctype to choose one of four private builders. Each builder copies string fields from info into a
 * fresh entity and posts it. Any missing or mismatched level ends the walk quietly, and nothing is
 * posted.
 */
package kd.push.panda;

import android.content.Context;
import android.util.Log;

import kd.push.panda.entities.RTCApply;
import kd.push.panda.entities.RTCApplyCancel;
import kd.push.panda.entities.RTCInterrupt;
import kd.push.panda.entities.RTCReply;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.push.model.data.PushMessage;

public class WKMsgHandler implements CommonMessageHandler {
    @Override
    public void handle(Context context, Object o) {
        // Other payload types are ignored, so registering this handler for unrelated messages has
        // no effect.
        if (o instanceof PushMessage) {
            PushMessage msg = (PushMessage) o;
            String msgBody = msg.getBody().toString();
            //解析出rtc相关信息
            Log.d("WKMsgHandler", "msgBody >>> " + msgBody);
            JSONObject jsHmsg = null;
            try {
                // A body that is not valid JSON is logged and dropped rather than thrown back to
                // the caller.
                jsHmsg = new JSONObject(msgBody);
            } catch (JSONException e) {
                Log.e("WKMsgHandler", "WKMsgHandler error", e);
                return;
            }
            JSONObject jsBody = jsHmsg.optJSONObject("body");
            if (jsBody != null) {
                // optInt falls back to -1 when type or ctype is absent or not numeric, which
                // matches no branch, so the message is dropped. For example,
                // {"body":{"type":3,"data":{"ctype":2,"info":{"isagree":"1","fromrid":"a","torid":"b"}}}}
                // reaches reply and posts an RTCReply with agree true, fromRid "a" and toRid "b".
                int type = jsBody.optInt("type", -1);
                if (type == 3) {
                    JSONObject dataJS = jsBody.optJSONObject("data");
                    if (dataJS != null) {
                        int ctype = dataJS.optInt("ctype", -1);
                        JSONObject js = dataJS.optJSONObject("info");
                        // All four builders read from info, so a message without it is dropped
                        // even when ctype is valid.
                        if (js != null) {
                            if (1 == ctype) {
                                apply(js);
                            } else if (2 == ctype) {
                                reply(js);
                            } else if (3 == ctype) {
                                applyCancel(js);
                            } else if (4 == ctype) {
                                interrupt(js);
                            }
                        }
                    }
                }
            }
        }
    }

    private void apply(JSONObject js) {
        // The sender block is required here. Without from_userinfo, no RTCApply is posted at all.
        JSONObject userInfoJS = js.optJSONObject("from_userinfo");
        if (userInfoJS != null) {
            RTCApply apply = new RTCApply();
            apply.fromUserInfo = new RTCApply.FromUserInfo();
            // optString gives an empty string, not null, for any missing key, so subscribers see
            // "" for absent fields.
            apply.fromUserInfo.rid = userInfoJS.optString("rid");
            apply.fromUserInfo.nickName = userInfoJS.optString("nickName");
            apply.fromUserInfo.avatar = userInfoJS.optString("avatar");
            apply.fromUserInfo.level = userInfoJS.optString("level");
            apply.fromUserInfo.cname = userInfoJS.optString("cname");
            EventBus.getDefault().post(apply);
        }
    }

    private void reply(JSONObject js) {
        RTCReply reply = new RTCReply();
        // The null fallback separates a missing isagree from one that is present. Only a value
        // that reads as "1" counts as agreement, and anything else, including a missing key, posts
        // agree false.
        String isAgree = js.optString("isagree", null);
        if (isAgree != null && isAgree.equals("1")) {
            reply.agree = true;
        } else {
            reply.agree = false;
        }
        reply.fromRid = js.optString("fromrid");
        reply.toRid = js.optString("torid");
        // content is never filled in here, so subscribers always receive it as null from this
        // path.
        EventBus.getDefault().post(reply);
    }

    private void applyCancel(JSONObject js) {
        RTCApplyCancel cancel = new RTCApplyCancel();
        cancel.fromRid = js.optString("fromrid");
        cancel.toRid = js.optString("torid");
        EventBus.getDefault().post(cancel);
    }

    private void interrupt(JSONObject js) {
        RTCInterrupt interrupt = new RTCInterrupt();
        interrupt.fromRid = js.optString("fromrid");
        interrupt.toRid = js.optString("torid");
        // oprid is copied alongside the two rids and, like them, becomes "" when absent.
        interrupt.oprid = js.optString("oprid");
        EventBus.getDefault().post(interrupt);
    }
}
