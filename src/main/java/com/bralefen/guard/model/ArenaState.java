/*
 * Lists four states an arena PK can be in, from created through destroyed.
 */
package com.bralefen.guard.model;

public enum ArenaState {

    ARENA_PK_CREATED, ARENA_PK_PKING, ARENA_PK_DESTORYED,  ARENA_PK_DESTORYED_WITHREFRESH

}
