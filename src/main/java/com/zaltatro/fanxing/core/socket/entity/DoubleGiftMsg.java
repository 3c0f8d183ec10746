/*
 * Models a gift socket message whose payload sits in the nested Content object. copyMsg builds a
 * separate message holding a new Content that is filled field by field from this one. Strings are
 * shared by reference and primitives are copied by value, so later assignments to either message's
 * Content do not show in the other. The copy carries only content, and copyMsg does not set the
 * header fields inherited from SocketEntity.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.model.entity.CacheItem;

public class DoubleGiftMsg extends SocketEntity {

    public Content content;

    @Override
    public String toString() {
        return "DoubleGiftMsg{" +
                "content=" + content +
                '}';
    }

    /**
     * Returns null when content is null, otherwise a new message with its own Content. Only the
     * fields assigned below are carried. isAllIn, type, isWealthGod and receiverUserLogo stay at
     * their defaults (false, 0, 0 and null) in the copy, so a field added to Content must also be
     * copied here if the copy should keep it.
     */
    public DoubleGiftMsg copyMsg() {
        if (this.content == null) {
            return null;
        } else {
            DoubleGiftMsg doubleGiftMsg = new DoubleGiftMsg();
            doubleGiftMsg.content = new Content();
            doubleGiftMsg.content.actionId = this.content.actionId;
            doubleGiftMsg.content.userId = this.content.userId;
            doubleGiftMsg.content.senderName = this.content.senderName;
            doubleGiftMsg.content.roomId = this.content.roomId;
            doubleGiftMsg.content.giftName = this.content.giftName;
            doubleGiftMsg.content.senderId = this.content.senderId;
            doubleGiftMsg.content.senderRichLevel = this.content.senderRichLevel;
            doubleGiftMsg.content.receiverId = this.content.receiverId;
            doubleGiftMsg.content.receiverName = this.content.receiverName;
            doubleGiftMsg.content.receiverRichLevel = this.content.receiverRichLevel;
            doubleGiftMsg.content.giftId = this.content.giftId;
            doubleGiftMsg.content.giftNum = this.content.giftNum;
            doubleGiftMsg.content.image = this.content.image;
            doubleGiftMsg.content.mobileImage = this.content.mobileImage;
            doubleGiftMsg.content.price = this.content.price;
            doubleGiftMsg.content.comboLevel = this.content.comboLevel;
            doubleGiftMsg.content.comboId = this.content.comboId;
            doubleGiftMsg.content.comboSum = this.content.comboSum;
            doubleGiftMsg.content.userLogo = this.content.userLogo;
            doubleGiftMsg.content.animType =  this.content.animType;
            return doubleGiftMsg;
        }

    }

    /**
     * Payload of the gift message. senderName, giftName and mobileImage start as empty strings,
     * the other String fields start as null, and the numeric and boolean fields start at zero or
     * false until assigned.
     */
    public static class Content implements CacheItem {
        public String actionId;
        public int userId;
        public String senderName = "";
        public int roomId;
        public String giftName = "";
        public long senderId;
        public int senderRichLevel;
        public long receiverId;
        public String receiverName;
        public int receiverRichLevel;
        public int giftId;
        public int giftNum;
        public String image;
        public String mobileImage = "";
        public String price;
        public int comboLevel;
        public String comboId;
        public int comboSum;
        public String userLogo;
        public boolean isAllIn;
        public int type;
        public int isWealthGod;
        public String receiverUserLogo;
        public byte animType;

        /**
         * Prints the fields from actionId through isAllIn; type, isWealthGod, receiverUserLogo and
         * animType are left out.
         */
        @Override
        public String toString() {
            return "Content{" +
                    "actionId='" + actionId + '\'' +
                    ", userId=" + userId +
                    ", senderName='" + senderName + '\'' +
                    ", roomId=" + roomId +
                    ", giftName='" + giftName + '\'' +
                    ", senderId=" + senderId +
                    ", senderRichLevel=" + senderRichLevel +
                    ", receiverId=" + receiverId +
                    ", receiverName='" + receiverName + '\'' +
                    ", receiverRichLevel=" + receiverRichLevel +
                    ", giftId=" + giftId +
                    ", giftNum=" + giftNum +
                    ", image='" + image + '\'' +
                    ", mobileImage='" + mobileImage + '\'' +
                    ", price='" + price + '\'' +
                    ", comboLevel=" + comboLevel +
                    ", comboId='" + comboId + '\'' +
                    ", comboSum=" + comboSum +
                    ", userLogo='" + userLogo + '\'' +
                    ", isAllIn=" + isAllIn +
                    '}';
        }
    }
}
