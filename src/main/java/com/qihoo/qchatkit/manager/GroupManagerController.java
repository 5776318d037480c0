/*
 * Holds three shared listener slots that other code registers and later fetches to dispatch group
 * actions: the burst, welcome and question callbacks, history clearing, and member deletion. The
 * single shared controller is created through the nested holder class the first time its field is
 * read. Setters replace any earlier listener, and getters return null until one is set. The int
 * constants are group type codes kept next to the listeners.
 */
package com.qihoo.qchatkit.manager;

public class GroupManagerController {

    public final static int GROUP_TYPE_GUARD = 0;
    public final static int GROUP_TYPE_KNIGHT = 1;
    public final static int GROUP_TYPE_NORMAL = 2;
    public final static int GROUP_TYPE_BOSSCLUB = 3;

    private OnClearHistoryListener onClearHistoryListener;
    private OnDeleteGroupMemberListener onDeleteGroupMemberListener;
    private OnBurstListener onBurstListener;

    /**
     * Returns a new object on every call; InstanceHolder is its only caller, which is what keeps
     * the controller to one instance.
     */
    private static GroupManagerController getInstance() {
        return new GroupManagerController();
    }

    private GroupManagerController() {
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the controller, only when its
     * field is first accessed, and class initialization runs once even under concurrent access.
     */
    public static final class InstanceHolder {
        public static final GroupManagerController groupManagerController = GroupManagerController.getInstance();
    }

    public OnBurstListener getOnBurstListener() {
        return onBurstListener;
    }

    public OnClearHistoryListener getOnClearHistoryListener() {
        return onClearHistoryListener;
    }

    public OnDeleteGroupMemberListener getOnDeleteGroupMemberListener() {
        return onDeleteGroupMemberListener;
    }

    /**
     * Replaces any listener set before; passing null empties the slot, and the getter then returns
     * null.
     */
    public void setOnBurstListener(OnBurstListener onBurstListener) {
        this.onBurstListener = onBurstListener;
    }

    public void setOnClearHistoryListener(OnClearHistoryListener onClearHistoryListener) {
        this.onClearHistoryListener = onClearHistoryListener;
    }

    public void setOnDeleteGroupMemberListener(OnDeleteGroupMemberListener onDeleteGroupMemberListener) {
        this.onDeleteGroupMemberListener = onDeleteGroupMemberListener;
    }

    public interface OnBurstListener {
        void onBurst();

        void onWelcome();

        void onAskQuestion(String question, String data);
    }

    public interface OnClearHistoryListener {
        void clearHistory();
    }

    public interface OnDeleteGroupMemberListener {
        void deleteGroupMember();
    }
}
