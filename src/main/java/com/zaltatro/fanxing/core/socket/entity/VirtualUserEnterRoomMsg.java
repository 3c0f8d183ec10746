/*
 * Holds a socket message about a virtual user entering a room and converts it into an EnterRoomMsg
 * carrying the same header fields, nickname and user id.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.model.entity.CacheItem;

/**
 * 虚拟用户进入直播间消息
 */

public class VirtualUserEnterRoomMsg extends SocketEntity {



    public Content content;


    public static class Content implements CacheItem {
        public  String nickName;
        public  long userId;
        public  long kugouId;

    }




    /**
     * Returns null when content is null. kugouId is not carried over, and the welcome text is a
     * fixed template with a %nick marker in place of the name.
     */
    public EnterRoomMsg getEntromMsgFromVirtual(){
if(content==null){
    return null;
}else {
    EnterRoomMsg enterRoomMsg=new EnterRoomMsg();

   enterRoomMsg.cmd=201;
    enterRoomMsg.roomid=this.roomid;
    enterRoomMsg.senderid=this.senderid;
    enterRoomMsg.receiverid=this.receiverid;
    enterRoomMsg.time=this.time;
    enterRoomMsg.content=new EnterRoomMsg.Content();
    enterRoomMsg.content.nickname=this. content.nickName;
    enterRoomMsg.content.userid= this. content.userId;
    enterRoomMsg.content.wellcomes="%nick被歌声吸引进房";

    return enterRoomMsg;
}
    }





}
