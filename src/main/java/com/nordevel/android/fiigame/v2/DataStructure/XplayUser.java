/*
 * Plain holder for a user's email, name, login type and id.
 */
package com.nordevel.android.fiigame.v2.DataStructure;

public class XplayUser {
    public String email;
    public String name;
    public String loginType;
    public int userId;

}
