/*
 * Serializable holder for a live member's user id, nickname, avatar, gender, live id, title and
 * level. Each field has a plain getter and setter with no validation or defaults beyond Java's. No
 * serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field therefore makes earlier serialized forms unreadable.
 */
package com.qihoo.qchatkit.bean;

import java.io.Serializable;

public class LiveMember implements Serializable {

    private String userid;
    private String nickname;
    private String avatar;
    private String gender;
    private long liveid;
    private String title;
    private int level;

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public long getLiveid() {
        return liveid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getUserid() {
        return userid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLiveid(long liveid) {
        this.liveid = liveid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // Strings are quoted and numbers are not. A null string prints inside its quotes, e.g.
        // nickname='null'.
        return "LiveMember{" +
                "userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender='" + gender + '\'' +
                ", liveid=" + liveid +
                ", title='" + title + '\'' +
                ", level=" + level +
                '}';
    }
}
