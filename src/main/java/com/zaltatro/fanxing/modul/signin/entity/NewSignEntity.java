package com.zaltatro.fanxing.modul.signin.entity;

import java.util.List;

/**
 * A sign-in activity as the server sends it (parsed by Gson): its id and type (1 shows the gift
 * tip) and its daily rewards.
 */
public class NewSignEntity {
    public String actId;
    public int actType;
    public List<SignActItem> actGiftList;

    /**
     * The reward of one sign-in day: the day number, its name ("@" breaks the line), its picture
     * and its state (0 not yet, 1 received, 2 the day to sign in now).
     */
    public static class SignActItem {
        public int day;
        public String secondOrderName;
        public String pictureLink;
        public int receiveState;
    }
}
