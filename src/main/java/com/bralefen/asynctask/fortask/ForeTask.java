/*
 * Adds nothing to BackForeTask; subclasses get its background-then-main-thread run order.
 */
package com.bralefen.asynctask.fortask;

public abstract class ForeTask extends BackForeTask {

}
