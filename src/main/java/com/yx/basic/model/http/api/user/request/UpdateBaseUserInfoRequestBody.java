/*
 * Carries one write-only field, the new nickname, which is null until set.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * The user's base info to change: the nickname.
 */
public class UpdateBaseUserInfoRequestBody {

    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
