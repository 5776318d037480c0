package com.bralefen.main.newuserhelper;

/** The server's answer to a new-user actions request (the actions run on the server side). */
public class NewUserActions {
}
