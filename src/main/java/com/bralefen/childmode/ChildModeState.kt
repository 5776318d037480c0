package com.bralefen.childmode

/** Event telling that the child-mode state has been settled, so the start-up chain may go on. */
class ChildModeState
