/*
 * Implements the PSSettingStub settings interface by delegating every call to the PSPrefs
 * singleton. Values therefore persist in the "ps_prefs" file and match what any other code reading
 * PSPrefs in this process sees. Empty-string handling is set by PSPrefs. The push message,
 * notification click and common message setters store any value, including null or "". The
 * connection event, chat, lianmai, statistic and send result setters ignore null or "" and keep
 * the earlier value.
 */
package tv.panda.component.ps;

import android.content.Context;

import tv.panda.component.PSSettingStub;
import tv.panda.util.Logger;

public class PSAgentBinder extends PSSettingStub {
    /**
     * Used only to look up PSPrefs; the singleton keeps the context of whichever caller created it
     * first, so this one may never be stored there.
     */
    private Context context;

    public PSAgentBinder(Context context){
        this.context = context;
    }

    @Override
    public String getPushMessageHandlerClass() {
        return PSPrefs.getInstance(context).getPushMessageHandlerClass();
    }

    @Override
    public void setPushMessageHandlerClass(String pushMessageHandlerClass) {
        Logger.log("PandaSocket", "PSAgentBinder.setPushMessageHandlerClassName | "+pushMessageHandlerClass);
        PSPrefs.getInstance(context).setPushMessageHandlerClass(pushMessageHandlerClass);
    }

    @Override
    public void setNotificationClickHandlerClass(String notificationClickHandlerClass) {
        Logger.log("PandaSocket", "PSAgentBinder.setNotifyClickHandlerClassName | " + notificationClickHandlerClass);
        PSPrefs.getInstance(context).setNotifyClickHandlerClass(notificationClickHandlerClass);
    }

    @Override
    public String getNotificationClickHandlerClass() {
        return PSPrefs.getInstance(context).getNotifyClickHandlerClass();
    }

    @Override
    public void setEnabled(boolean bEnable) {
        Logger.log("PandaSocket", "PSAgentBinder.setEnablePushNotify | bEnable:"+bEnable);
        // The enabled flag is the push-notify flag in PSPrefs, persisted under "ENABLEPUSHNOTIFY".
        PSPrefs.getInstance(context).setEnablePushNotify(bEnable);
    }

    @Override
    public void setConnectionEventHandlerClass(String handlerClass) {
        // Passing null or "" leaves the stored class unchanged, so this setter cannot clear a
        // handler.
        PSPrefs.getInstance(context).setConnEventHandlerClass(handlerClass);
    }

    @Override
    public void setCommonMessageHandlerClass(String handlerClass) {
        PSPrefs.getInstance(context).setCommonMsgHandlerClass(handlerClass);
    }

    @Override
    public void setChatMessageHandlerClass(String handlerClass){
        PSPrefs.getInstance(context).setChatMsgHandlerClass(handlerClass);
    }

    @Override
    public void setLianMaiHandlerClass(String handlerClass){
        PSPrefs.getInstance(context).setLianmaiHandlerClass(handlerClass);
    }

    @Override
    public void setStatisticEventHandlerClass(String handlerClass){
        PSPrefs.getInstance(context).setStatisticHandlerClass(handlerClass);
    }

    @Override
    public void setSendResultHandlerClass(String sendResultHandlerClass){
        PSPrefs.getInstance(context).setSendResultHandlerClass(sendResultHandlerClass);
    }

    @Override
    public boolean isEnabled() {
        // Reads the cached value, which is true on a fresh install because PSPrefs defaults it to
        // true.
        return PSPrefs.getInstance(context).isEnablePushNotify();
    }

    @Override
    public String getConnectionEventHandlerClass() {
        // Returns "" rather than null when no class was ever stored, because PSPrefs loads missing
        // keys as "".
        return PSPrefs.getInstance(context).getConnEventHandlerClass();
    }

    @Override
    public String getCommonMessageHandlerClass() {
        return PSPrefs.getInstance(context).getCommonMsgHandlerClass();
    }

    @Override
    public String getChatMessageHandlerClass() {
        return PSPrefs.getInstance(context).getChatMsgHandlerClass();
    }

    @Override
    public String getLianMaiHandlerClass(){
        return PSPrefs.getInstance(context).getLianmaiHandlerClass();
    }

    @Override
    public String getStatisticEventHandlerClass(){
        return PSPrefs.getInstance(context).getStatisticHandlerClass();
    }

    @Override
    public String getSendResultHandlerClass(){
        return PSPrefs.getInstance(context).getSendResultHandlerClass();
    }

}
