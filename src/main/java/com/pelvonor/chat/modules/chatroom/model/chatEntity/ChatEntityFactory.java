/*
 * Maps an incoming room message type, compared ignoring case, to the entity class that parses its
 * JSON data. The first matching branch wins, and a type that matches no branch yields null. Some
 * branches also return null after construction: gift and group-gift messages with no parsed gift
 * model or sent by the logged-in user, awards with no award model, and fireworks whose award is 0.
 * Any exception, including one from a null type, yields a bare CommonChatEntity instead.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * ChatEntity工厂
 */

public class ChatEntityFactory {

    /**
     * uiType and room_id are handed to the chosen constructor unchanged. data is the raw JSON
     * string, which each entity parses itself, so callers must handle a null result.
     */
    public static ChatEntity createChatEntity(CommonChatEntity.UIType uiType, String type, String room_id, String data) {

        CommonChatEntity entity;
        try {
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                entity = new GiftChatEntity(uiType, room_id, data);
                // The missing-model test comes first, so getFrom_uid is never called on null. A
                // gift is dropped when its sender uid equals PreferenceManager's user id, for
                // example uid 1001 while the logged-in id is 1001.
                if (((GiftChatEntity) entity).getGiftModel() == null) {
                    entity = null;
                } else if (((GiftChatEntity) entity).getGiftModel().getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                    entity = null;
                }

            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                // Same two checks as single gifts. The extra true argument selects the group form
                // of GiftChatEntity's constructor.
                entity = new GiftChatEntity(uiType, room_id, data, true);
                if (((GiftChatEntity) entity).getGiftModel() == null) {
                    entity = null;
                } else if (((GiftChatEntity) entity).getGiftModel().getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                    entity = null;
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                entity = new RoomSystemEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey())) {
                entity = new FavChatEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                entity = new AwardChatEntity(uiType, room_id, data);
                // AwardChatEntity leaves its model null when parsing fails, so this check turns a
                // malformed award into no message.
                if (((AwardChatEntity) entity).getAwardModel() == null) {
                    entity = null;
                }

            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                entity = new EndLiveEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())) {
                entity = new RoomBulletEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())) {
                entity = new RoomTextEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                entity = new RoomSystemEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                entity = new RoomInEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                entity = new RoomStartLiveEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                entity = new AwardChatEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey())) {
                entity = new RoomFireworkEntity(uiType, room_id, data);
                // A firework entity whose getAward() returns 0 produces no chat line.
                if (((RoomFireworkEntity) entity).getAward() == 0) {
                    entity = null;
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SET_SHUT_UP.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_UNSET_SHUT_UP.getKey()) ||
                    type.equalsIgnoreCase(MsgTypeEnum.ROOM_SET_ADMIN.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_UNSET_ADMIN.getKey())
                    || type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())
                    || type.equalsIgnoreCase(MsgTypeEnum.ROOM_SHARE.getKey())) {
                // One class serves these seven operation types, so the type is passed along for it
                // to tell them apart.
                entity = new RoomOperaEntity(uiType, type, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey())) {
                entity = new DelayEndLiveEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ROAD.getKey())) {
                entity = new RoomRoadEntity(uiType, room_id, data);
            } else if(type.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            entity = new RoomHornEntity(uiType, room_id, data);
            } else if(type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
            entity = new RoomAlertEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_AT.getKey())) {
                entity = new RoomUserAtEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) {
                entity = new RoomEndTalkEntity(uiType, room_id, data);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
                entity = new RoomMotionEntity(uiType, room_id, data);
            } else {
                // Unknown types are not shown.
                entity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Built with the no-argument constructor, so ui_type stays VIDEO and no JSON is
            // parsed; the raw data string becomes the visible content.
            entity = new CommonChatEntity();
            entity.setSenderName(type);
            entity.setAvatar("");
            entity.setContent(data);
        }
        return entity;
    }
}
