/*
 * Abstract contact service whose single operation adds a user to a blacklist.
 */
package com.qihoo.qchat.contacts;

public abstract class ContactsManager {

    public abstract void addUserToBlackList(String hxId);

}
