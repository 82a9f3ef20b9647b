/*
 * Filters incoming IM messages and recent-contact updates through two static observers that
 * registerObservers installs. The message observer takes held messages, as judged by
 * isHeldMessage, and team-update attachments out of the delivered list and stores them in
 * pendingMessages by uuid. The recent-contact observer drops contacts whose latest message is
 * pending. It then moves each pending message into sessionMessages by session id and deletes it
 * from chat history. On the following recent-contact event, that saved session cache lets matching
 * contacts with an empty latest message id be dropped too, and the cache is cleared. Both maps are
 * static and shared by the two observers.
 */
package com.belvezo.im.message;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.belvezo.AppConfig;
import com.belvezo.im.attachment.CustomAttachment;
import com.belvezo.im.attachment.RedPacketOpenedAttachment;
import com.belvezo.im.attachment.TeamRedBulkAttachment;
import com.belvezo.im.attachment.TeamRedPacketAttachment;
import com.belvezo.im.attachment.TeamRedUserAttachment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PendingMessageCache {

    /* 这里的isHeld指的是隐形消息，被持有的消息    */
    private static Map<String, IMMessage> pendingMessages = new HashMap<>() ;

    /**
     * Keyed by session id and holding one pending message per session. Its entries last only until
     * the next recent-contact event.
     */
    private static Map<String, IMMessage> sessionMessages = new HashMap<>();

    private static Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {

            handleMessages(imMessages);
        }
        private void handleMessages(List<IMMessage> imMessages){
            if (imMessages==null){
                return;
            }

            Iterator<IMMessage>  iterator = imMessages.iterator() ;
            while (iterator.hasNext()){
                IMMessage message = iterator.next() ;
                if (isHeldMessage(message)){
                    pendingMessages.put(message.getUuid(),message) ;
                    // The message is removed from the delivered list through the iterator, so the
                    // list passed in is changed in place.
                    iterator.remove();
                }
                if (message != null && message.getAttachment() instanceof UpdateTeamAttachment) {
                    // 群信息更新 --->添加到挂起消息列表
                    pendingMessages.put(message.getUuid(), message);
                    iterator.remove();
                }
            }
        }
    } ;

    private static Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            // 删除挂起消息的最近联系人项
            handleRecentContacts(recentContacts);
        }
        private void handleRecentContacts(List<RecentContact> recentContacts){
            if (recentContacts != null) {
                Iterator<RecentContact> iterator = recentContacts.iterator();
                while (iterator.hasNext()) {
                    RecentContact recentContact = iterator.next();
                    // A contact is removed when its latest message id is pending. It is also
                    // removed when nothing is pending, its contact id was saved in sessionMessages
                    // by the previous event, and its latest message id is empty.
                    if (pendingMessages.containsKey(recentContact.getRecentMessageId()) ||
                            ( pendingMessages.isEmpty() && sessionMessages.containsKey(recentContact.getContactId())  && recentContact.getRecentMessageId().isEmpty() )
                            ) {   // 删除挂起消息的最近联系人项   --->还有删除被持有的项
                        iterator.remove();
                    }
                }
            }
            // 保存好被删除的消息到sessionMesages
            if(!sessionMessages.isEmpty()){
                sessionMessages.clear();
            }else if(!pendingMessages.isEmpty()){
                for(String key : pendingMessages.keySet()){
                    sessionMessages.put(pendingMessages.get(key).getSessionId(),pendingMessages.get(key)) ;
                    // 删除掉被删除的保存起来
                    NIMClient.getService(MsgService.class).deleteChattingHistory(pendingMessages.get(key));
                }
                pendingMessages.clear();
            }
        }
    } ;

    // 注册接收消息与最近联系人的观察者
    public static void registerObservers(){
        // Both observers work on the same static maps, so they are registered together.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }



    /**
     * @Objective 判断一条消息是否被持有，即对应界面只显示一个提示信息
     */
    private static boolean isHeldMessage(IMMessage message){
        // 处理红包消息 红包被开启的提示信息只对对应的用户显示
        if (message != null && message.getAttachment() instanceof RedPacketOpenedAttachment) {
            // 挂起
            if (!((RedPacketOpenedAttachment) message.getAttachment()).belongTo(AppConfig.getConfig("IM_ACCID").toString())) {
                // A red-packet-opened notice is held unless belongTo matches the current account
                // id stored as IM_ACCID.
                return true;
            }
        }else if(message != null && message.getAttachment() instanceof TeamRedPacketAttachment){
            String targetUserAccId = ((TeamRedPacketAttachment) message.getAttachment()).getTargetUserAccId();
            // For the three targeted team red-packet attachments, an empty target means the
            // message is shown to everyone. Otherwise the message is held unless the target equals
            // the current IM_ACCID.
            if(TextUtils.isEmpty(targetUserAccId)){
                return false;
            }
            return !targetUserAccId.equals(AppConfig.getConfig("IM_ACCID").toString()) ;
        }else if(message != null && message.getAttachment() instanceof TeamRedUserAttachment){
            String targetUserAccId = ((TeamRedUserAttachment) message.getAttachment()).getTargetUserAccId();
            if(TextUtils.isEmpty(targetUserAccId)){
                return false;
            }
            return !targetUserAccId.equals(AppConfig.getConfig("IM_ACCID").toString()) ;
        }else if(message != null && message.getAttachment() instanceof TeamRedBulkAttachment){
            String targetUserAccId = ((TeamRedBulkAttachment) message.getAttachment()).getTargetUserAccId();
            if(TextUtils.isEmpty(targetUserAccId)){
                return false;
            }
            return !targetUserAccId.equals(AppConfig.getConfig("IM_ACCID").toString()) ;
        }else if( message != null && message.getAttachment() instanceof CustomAttachment){
            int type = ((CustomAttachment)message.getAttachment()).getType();
            // Any other custom attachment is held unless its type is one of the five listed. For
            // example, type 6 is kept in the list while type 2 is held.
            return !( type == 6
                    || type == 15
                    || type == 7
                    || type == 1
                    || type == 5
            );
        }
        // Null messages and messages with none of these attachments are never held.
        return false;
    }



}
