/*
 * Provides one shared MusicManager that getInstance creates on its first call and releaseInstance
 * drops, and registers it as a WeakHandler message receiver.
 */
package com.bralefen.music;

import android.os.Message;

import com.bralefen.base.WeakHandler;

import java.util.HashMap;

public class MusicManager implements WeakHandler.IHandler {
    /**
     * volatile makes the fully built instance visible to other threads before the unlocked null
     * check in getInstance reads it.
     */
    private volatile static MusicManager instance;

    public static boolean enabled = true;
    private MusicManager(){
        new WeakHandler(this);
        new HashMap<String, Long>();
        new HashMap<String, Long>();
        new HashMap<String, String>();
    }

    public static MusicManager getInstance(){
        if(MusicManager.instance == null){
            synchronized (MusicManager.class) {
                // The second check, made under the lock, stops two threads that both saw null from
                // each creating an instance.
                if (MusicManager.instance == null) {
                    MusicManager.instance = new MusicManager();
                }
            }
        }
        return MusicManager.instance;
    }


    /**
     * After this, the next getInstance call builds a new manager.
     */
    public void releaseInstance(){
        if(MusicManager.instance != null){
            MusicManager.instance = null;
        }
    }


    @Override
    public void handleMessage(Message msg) {

    }
}
