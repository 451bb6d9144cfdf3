package com.pelmevex.app118842;

/** What one screen leaves for the screens that follow it. */
public class ForumCacheData {

    /**
     * Both start false. Nothing here clears them, so a set flag stays until some code resets it.
     */
    private boolean activityTopic;
    private boolean rateSucc;

    public boolean isActivityTopic() {
        return activityTopic;
    }

    public void setActivityTopic(boolean activityTopic) {
        this.activityTopic = activityTopic;
    }

    public boolean isRateSucc() {
        return rateSucc;
    }

    public void setRateSucc(boolean rateSucc) {
        this.rateSucc = rateSucc;
    }
}
