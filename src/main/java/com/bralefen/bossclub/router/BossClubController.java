/*
 * Single-method contract for something that is displayed through show().
 */
package com.bralefen.bossclub.router;

public interface BossClubController {
    void show();
}
