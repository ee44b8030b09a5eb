package com.nordevel.fiihome.Tools;

/** The home app's client of its service. */
public class API {
    /** The signed-in user's id on the service, shared with the games app. */
    public static int xplayUserId;
}
