package com.bralefen.guard.controller

/**
 * The entry animations of a screen, queued with add and started together by start (each keeps
 * its own delay). finishAll jumps every queued or running one to its end.
 */
class LinkedAnimControl {

    private val queued = ArrayList<AnimView>()

    private val running = ArrayList<AnimView>()

    fun add(anim: AnimView) {
        queued.add(anim)
    }

    fun start() {
        val anims = ArrayList(queued)
        queued.clear()
        running.addAll(anims)
        anims.forEach { anim -> anim.start { running.remove(anim) } }
    }

    fun finishAll() {
        val anims = ArrayList(queued + running)
        queued.clear()
        running.clear()
        anims.forEach { it.finish() }
    }
}
