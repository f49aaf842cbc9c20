/*
 * Maps a raw LKMessage to the display model for its msg_type, wrapping the message in a Message
 * subclass returned as IMessage. Only the type code drives the choice, and each branch creates a
 * new object, so a non-null input always yields a non-null result, with unknown codes falling back
 * to the generic custom model.
 */
package com.pelvonor.chat.common.im.other;

import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomSystemMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKCustomTipMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.model.Message;

public class LKMessageFactory {

    /**
     * Private constructor, so the class is only used through its static method.
     */
    private LKMessageFactory() {

    }

    public static IMessage getMessage(LKMessage message) {
        Message msg = null;
        switch (message.getMsg_type()) {
            case 0:
                msg = new LKCustomMessage(message);
                break;

            case 1:
                msg = new LKCustomTextMessage(message);
                break;

            case 2:
                msg = new LKCustomGiftMessage(message);
                break;

            case 3:
                msg = new LKCustomAVChatMessage(message);
                break;

            case 4:
                msg = new LKCustomPrivatePhotoMessage(message);
                break;

            case 5:
                msg = new LKCustomPrivateVideoMessage(message);
                break;

            case 6:
                msg = new LKCustomTipMessage(message);
                break;

            // 各类通知消息
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                msg = new LKCustomNoticeMessage(message);
                break;

            // There is no case 14, so a msg_type of 14 goes to the default branch and becomes an
            // LKCustomMessage, the same model code 0 gets.
            case 15:
                msg = new LKVoiceMessage(message);
                break;

            case 16:
                msg = new LKCustomGifFaceMessage(message);
                break;

            case 17:
                msg = new LKCustomSystemMessage(message);
                break;

            case 18:
                msg = new LKCustomStaffPhotoMessage(message);
                break;

            // Any code not listed, including negatives and values above 18, gets the generic
            // model.
            default:
                msg = new LKCustomMessage(message);
                break;
        }
        return msg;
    }
}
