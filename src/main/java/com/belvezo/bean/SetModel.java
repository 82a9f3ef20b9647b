/*
 * Keeps three int settings with defaults 0, 1 and 1, exposed both as public fields and through
 * getters and setters. With the defaults, toString yields SetModel{showWithOutGroup=0,
 * robMeOfThree=1, AppointGroup=1}.
 */
package com.belvezo.bean;

public class SetModel {
    public int showWithOutGroup=0;
    public int robMeOfThree=1;
    public int AppointGroup=1;

    public int getAppointGroup() {
        return AppointGroup;
    }

    public int getRobMeOfThree() {
        return robMeOfThree;
    }

    public int getShowWithOutGroup() {
        return showWithOutGroup;
    }

    /**
     * The parameter differs from the field AppointGroup only in case, so the bare assignment
     * writes the field without needing this.
     */
    public void setAppointGroup(int appointGroup) {
        AppointGroup = appointGroup;
    }

    public void setRobMeOfThree(int robMeOfThree) {
        this.robMeOfThree = robMeOfThree;
    }

    public void setShowWithOutGroup(int showWithOutGroup) {
        this.showWithOutGroup = showWithOutGroup;
    }

    @Override
    public String toString() {
        return "SetModel{" +
                "showWithOutGroup=" + showWithOutGroup +
                ", robMeOfThree=" + robMeOfThree +
                ", AppointGroup=" + AppointGroup +
                '}';
    }
}
