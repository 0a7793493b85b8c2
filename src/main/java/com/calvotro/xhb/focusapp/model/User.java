/*
 * Serializable profile of the logged-in user. LoginActivity parses the response data into it with
 * Gson and stores it in MyApplication, and ActivityJoinActivity reads its token when posting a
 * sign-up. Only token, files, nickname, email and jifen have setters, so every other field is set
 * only when the JSON is parsed.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

/**
 * Implements Serializable, which lets instances be written with Java serialization, for example as
 * an Intent extra.
 */
public class User implements Serializable {
    /**
     * Sent as the token parameter by ActivityJoinActivity when it submits a sign-up.
     */
    private String token;
    private String files;
    private String nickname;
    private String email;
    private String description;
    private int guanzhu;
    private int fensi;
    private int noReadFensi;
    private int noReadxiaoxi;
    private int age;
    private String sex;
    private String zhuanye;
    private String xuexiao;
    private String dizhi;
    private int jifen;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public int getGuanzhu() {
        return guanzhu;
    }

    public int getFensi() {
        return fensi;
    }

    public int getNoReadFensi() {
        return noReadFensi;
    }

    public int getNoReadxiaoxi() {
        return noReadxiaoxi;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getZhuanye() {
        return zhuanye;
    }

    public String getXuexiao() {
        return xuexiao;
    }

    public String getDizhi() {
        return dizhi;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }
}
