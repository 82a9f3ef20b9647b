/*
 * Holds a two-part settings payload as plain mutable objects: Judata pairs one DataBean with one
 * HeaderBean. DataBean in turn owns several small nested value types and a list of
 * AgentRankConfigBean entries. Each private field is paired with a public getter that returns it
 * and a public setter that overwrites it, so nothing is computed, validated, copied or defaulted
 * beyond Java's own field defaults. There is no required call order. Objects reached from one
 * Judata are shared by reference, and no member synchronizes, so concurrent writers need outside
 * coordination.
 */
package com.belvezo.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * Root holder. A new instance has both data and header null until they are set, so a chain such as
 * getData().getCashLimit() on a fresh object throws NullPointerException. The class declares no
 * constructor, so the implicit no-argument one is the one any reflective creator uses.
 */
public class Judata {

    /**
     * Body part of the payload. It is stored as given and may be null; setData keeps the caller's
     * reference rather than a copy, so the same DataBean may be shared with other holders.
     */
    private DataBean data;

    /**
     * Status part of the payload, independent of data. Either may be set without the other, so
     * callers must check each for null separately.
     */
    private HeaderBean header;

    /**
     * Returns the stored reference itself, so mutating the returned DataBean changes what this
     * Judata holds.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Returns the stored HeaderBean reference, which is null until setHeader has been called.
     */
    public HeaderBean getHeader() {
        return header;
    }

    /**
     * Accepts null and replaces any earlier value with no merging; none of the old DataBean's
     * fields carry over.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Replaces the header outright; null is accepted and clears it.
     */
    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    /**
     * Static nested, so it can be created without a Judata instance. It holds flat settings of
     * mixed kinds. Primitives read as 0, 0.0 or false when never set, while the Integer and
     * BigDecimal fields read as null. Text fields are kept verbatim, and the nested rule objects
     * and the list are kept as references.
     */
    public static class DataBean {

        /**
         * String settings here and below are kept exactly as received. No parsing, trimming or
         * format check happens in this class, so any structure inside them is the reader's
         * concern.
         */
        private String awardShow;
        private String rewardCoupon;
        /**
         * Boolean flags default to false, so after binding an absent value and an explicit false
         * cannot be told apart.
         */
        private boolean jumpScreenAdv;
        private int newUserDays;
        private boolean permitAccountPwdLogin;
        /**
         * double settings hold binary floating-point values. For example, 0.1 is stored as the
         * nearest double rather than exactly, so sums of several such values can differ from
         * decimal arithmetic in the last digits.
         */
        private double agentGrabRedEnvelopeRewardRate;
        /**
         * int settings default to 0 when never set, which reads the same as an explicit 0; callers
         * cannot tell from these fields whether a value was supplied.
         */
        private int cashLimit;
        /**
         * Nested object that is null until set; callers must check it before reading max, min or
         * weight from it.
         */
        private RewardMoneyBean rewardMoney;
        private int commissionRateBySend;
        private String splitRedEnvelopeAmountMode;
        /**
         * Time, count and range settings of type int carry no unit in this class; any unit is
         * fixed by the code that reads them.
         */
        private int loadingRedEnvelopeTime;
        private int screenAdvLoadTime;
        private int maxCashQuotaEveryDay;
        private int homePageGroupQuantity;
        private int lbsRedEnvelopMaxCount;
        private String moneyRange;
        private int groupRange;
        private double groupAwardTotalMoney;
        private int rewardRadarUseCount;
        private int maxCashQuotaEveryTime;
        private double wxRechargeBrokerage;
        private int accessLogInterval;
        private String companyAccount;
        private String contactUsAddr;
        private int allCountryGroupRange;
        private String awardTitle;
        private int rewardGrabRedEnvelopeCount;
        private double codeMinAvgAmount;
        private int robotUserWeight;
        private int informationExpireTimeSpanInLBS;

        /**
         * This field, groupCodeRedEnvelopeSplitRule, groupQARedEnvelopeSplitRule and
         * lbsRedEnvelopeSplitRule use four distinct classes with identical int fields. An instance
         * of one type therefore cannot be assigned to another of these fields even when the
         * contents match, and code that treats them alike must copy field by field.
         */
        private GroupCommonRedEnvelopeSplitRuleBean groupCommonRedEnvelopeSplitRule;
        /**
         * BigDecimal keeps decimal digits exactly, unlike the double amounts in this class, and it
         * reads as null when unset. Comparing it with a double needs an explicit conversion.
         */
        private BigDecimal shopRedEnvSingleMinAmount;
        private String contactUsEmail;
        private double minSplitAmount;
        private int minSplitNumber;
        private int robotUserRedNumber;

        private UserWeightChangeBean userWeightChange;
        private int lbsRedEnvelopeRange;
        private int allCountryGroupQuantity;
        private int maxSplitNumber;
        private double minRedEnvelopeAmount;
        private double maxGroupAwardMoney;
        private String aboutHongliao;
        private double agentSubordinateRewardRate;
        private String contactUsTel;

        private GroupCodeRedEnvelopeSplitRuleBean groupCodeRedEnvelopeSplitRule;
        private String defaultHeadImage;
        private boolean enableKnockRedEnvelope;
        private String agentDefaultRank;
        private int radarScanRange;

        private GroupQARedEnvelopeSplitRuleBean groupQARedEnvelopeSplitRule;
        /**
         * This field and the other shopRedEnv fields typed Integer can hold null, which is
         * distinct from 0. Unboxing a null, as in int days = getShopRedEnvMinValidDays(), throws
         * NullPointerException.
         */
        private Integer shopRedEnvMinValidDays;
        private int defaultRedRadarNumber;
        private double wxCashBrokerage;
        private String agentSettlementCycle;

        private UserWeightRangeBean userWeightRange;

        private LbsRedEnvelopeSplitRuleBean lbsRedEnvelopeSplitRule;
        private Integer shopRedEnvGrabTimesPerUser;
        private String awardMoney;
        private int defaultGrabRedEnvelopeNumber;
        private int groupMaxMember;
        private double minGroupAwardMoney;
        private int mobileValidateCount;
        private int mapGroupQuantity;
        private String groupAwardProtocol;
        private Integer shopRedEnvCanReceivePeriod;
        private Integer shopRedEnvCanReceiveAfterGrabed;
        private String screenAdv;
        private Integer shopRedEnvMinCountOneTime;
        private int joinGroupDistance;
        private Integer shopRedEnvRateBySend;
        private int maxCashTimesEveryDay;

        private AppDownParamsBean appDownParams;
        private int agentCashLimit;
        private int eachRedRobotCount;

        /**
         * The list is kept by reference. Element order is whatever the setter received, with no
         * sorting by rangeFrom, and the list may be null or empty.
         */
        private List<AgentRankConfigBean> agentRankConfig;

        public String getAwardShow() {
            return awardShow;
        }

        public String getRewardCoupon() {
            return rewardCoupon;
        }

        /**
         * Boolean getters use the is prefix, following JavaBeans naming, which is how a
         * property-based binder pairs this one with setJumpScreenAdv.
         */
        public boolean isJumpScreenAdv() {
            return jumpScreenAdv;
        }

        public int getNewUserDays() {
            return newUserDays;
        }

        public boolean isPermitAccountPwdLogin() {
            return permitAccountPwdLogin;
        }

        public double getAgentGrabRedEnvelopeRewardRate() {
            return agentGrabRedEnvelopeRewardRate;
        }

        public int getCashLimit() {
            return cashLimit;
        }

        /**
         * Returns the live nested object, possibly null; changing its fields changes this
         * DataBean's configuration.
         */
        public RewardMoneyBean getRewardMoney() {
            return rewardMoney;
        }

        public int getCommissionRateBySend() {
            return commissionRateBySend;
        }

        public String getSplitRedEnvelopeAmountMode() {
            return splitRedEnvelopeAmountMode;
        }

        public int getLoadingRedEnvelopeTime() {
            return loadingRedEnvelopeTime;
        }

        public int getScreenAdvLoadTime() {
            return screenAdvLoadTime;
        }

        public int getMaxCashQuotaEveryDay() {
            return maxCashQuotaEveryDay;
        }

        public int getHomePageGroupQuantity() {
            return homePageGroupQuantity;
        }

        public int getLbsRedEnvelopMaxCount() {
            return lbsRedEnvelopMaxCount;
        }

        public String getMoneyRange() {
            return moneyRange;
        }

        public int getGroupRange() {
            return groupRange;
        }

        public double getGroupAwardTotalMoney() {
            return groupAwardTotalMoney;
        }

        public int getRewardRadarUseCount() {
            return rewardRadarUseCount;
        }

        public int getMaxCashQuotaEveryTime() {
            return maxCashQuotaEveryTime;
        }

        public double getWxRechargeBrokerage() {
            return wxRechargeBrokerage;
        }

        public int getAccessLogInterval() {
            return accessLogInterval;
        }

        public String getCompanyAccount() {
            return companyAccount;
        }

        public String getContactUsAddr() {
            return contactUsAddr;
        }

        public int getAllCountryGroupRange() {
            return allCountryGroupRange;
        }

        public String getAwardTitle() {
            return awardTitle;
        }

        public int getRewardGrabRedEnvelopeCount() {
            return rewardGrabRedEnvelopeCount;
        }

        public double getCodeMinAvgAmount() {
            return codeMinAvgAmount;
        }

        public int getRobotUserWeight() {
            return robotUserWeight;
        }

        public int getInformationExpireTimeSpanInLBS() {
            return informationExpireTimeSpanInLBS;
        }

        public GroupCommonRedEnvelopeSplitRuleBean getGroupCommonRedEnvelopeSplitRule() {
            return groupCommonRedEnvelopeSplitRule;
        }

        /**
         * Returns the same BigDecimal instance. BigDecimal is immutable, so sharing it cannot
         * alter this field's value.
         */
        public BigDecimal getShopRedEnvSingleMinAmount() {
            return shopRedEnvSingleMinAmount;
        }

        public String getContactUsEmail() {
            return contactUsEmail;
        }

        public double getMinSplitAmount() {
            return minSplitAmount;
        }

        public int getMinSplitNumber() {
            return minSplitNumber;
        }

        public int getRobotUserRedNumber() {
            return robotUserRedNumber;
        }

        public UserWeightChangeBean getUserWeightChange() {
            return userWeightChange;
        }

        public int getLbsRedEnvelopeRange() {
            return lbsRedEnvelopeRange;
        }

        public int getAllCountryGroupQuantity() {
            return allCountryGroupQuantity;
        }

        public int getMaxSplitNumber() {
            return maxSplitNumber;
        }

        public double getMinRedEnvelopeAmount() {
            return minRedEnvelopeAmount;
        }

        public double getMaxGroupAwardMoney() {
            return maxGroupAwardMoney;
        }

        public String getAboutHongliao() {
            return aboutHongliao;
        }

        public double getAgentSubordinateRewardRate() {
            return agentSubordinateRewardRate;
        }

        public String getContactUsTel() {
            return contactUsTel;
        }

        public GroupCodeRedEnvelopeSplitRuleBean getGroupCodeRedEnvelopeSplitRule() {
            return groupCodeRedEnvelopeSplitRule;
        }

        public String getDefaultHeadImage() {
            return defaultHeadImage;
        }

        public boolean isEnableKnockRedEnvelope() {
            return enableKnockRedEnvelope;
        }

        public String getAgentDefaultRank() {
            return agentDefaultRank;
        }

        public int getRadarScanRange() {
            return radarScanRange;
        }

        public GroupQARedEnvelopeSplitRuleBean getGroupQARedEnvelopeSplitRule() {
            return groupQARedEnvelopeSplitRule;
        }

        /**
         * May return null, so assign the result to Integer rather than int unless a value is known
         * to be present.
         */
        public Integer getShopRedEnvMinValidDays() {
            return shopRedEnvMinValidDays;
        }

        public int getDefaultRedRadarNumber() {
            return defaultRedRadarNumber;
        }

        public double getWxCashBrokerage() {
            return wxCashBrokerage;
        }

        public String getAgentSettlementCycle() {
            return agentSettlementCycle;
        }

        public UserWeightRangeBean getUserWeightRange() {
            return userWeightRange;
        }

        public LbsRedEnvelopeSplitRuleBean getLbsRedEnvelopeSplitRule() {
            return lbsRedEnvelopeSplitRule;
        }

        public Integer getShopRedEnvGrabTimesPerUser() {
            return shopRedEnvGrabTimesPerUser;
        }

        public String getAwardMoney() {
            return awardMoney;
        }

        public int getDefaultGrabRedEnvelopeNumber() {
            return defaultGrabRedEnvelopeNumber;
        }

        public int getGroupMaxMember() {
            return groupMaxMember;
        }

        public double getMinGroupAwardMoney() {
            return minGroupAwardMoney;
        }

        public int getMobileValidateCount() {
            return mobileValidateCount;
        }

        public int getMapGroupQuantity() {
            return mapGroupQuantity;
        }

        public String getGroupAwardProtocol() {
            return groupAwardProtocol;
        }

        public Integer getShopRedEnvCanReceivePeriod() {
            return shopRedEnvCanReceivePeriod;
        }

        public Integer getShopRedEnvCanReceiveAfterGrabed() {
            return shopRedEnvCanReceiveAfterGrabed;
        }

        public String getScreenAdv() {
            return screenAdv;
        }

        public Integer getShopRedEnvMinCountOneTime() {
            return shopRedEnvMinCountOneTime;
        }

        public int getJoinGroupDistance() {
            return joinGroupDistance;
        }

        public Integer getShopRedEnvRateBySend() {
            return shopRedEnvRateBySend;
        }

        public int getMaxCashTimesEveryDay() {
            return maxCashTimesEveryDay;
        }

        public AppDownParamsBean getAppDownParams() {
            return appDownParams;
        }

        public int getAgentCashLimit() {
            return agentCashLimit;
        }

        public int getEachRedRobotCount() {
            return eachRedRobotCount;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing entries through it
         * changes this DataBean for every holder.
         */
        public List<AgentRankConfigBean> getAgentRankConfig() {
            return agentRankConfig;
        }

        /**
         * Setters here store the argument as is, with no range or null checks. For example,
         * setCashLimit(-5) is accepted and later read back as -5.
         */
        public void setAwardShow(String awardShow) {
            this.awardShow = awardShow;
        }

        public void setRewardCoupon(String rewardCoupon) {
            this.rewardCoupon = rewardCoupon;
        }

        /**
         * A primitive parameter cannot carry null, so this flag becomes false only through an
         * explicit false or by never being set.
         */
        public void setJumpScreenAdv(boolean jumpScreenAdv) {
            this.jumpScreenAdv = jumpScreenAdv;
        }

        public void setNewUserDays(int newUserDays) {
            this.newUserDays = newUserDays;
        }

        public void setPermitAccountPwdLogin(boolean permitAccountPwdLogin) {
            this.permitAccountPwdLogin = permitAccountPwdLogin;
        }

        public void setAgentGrabRedEnvelopeRewardRate(double agentGrabRedEnvelopeRewardRate) {
            this.agentGrabRedEnvelopeRewardRate = agentGrabRedEnvelopeRewardRate;
        }

        public void setCashLimit(int cashLimit) {
            this.cashLimit = cashLimit;
        }

        /**
         * Replaces the nested object wholesale; passing null discards all of its values at once.
         */
        public void setRewardMoney(RewardMoneyBean rewardMoney) {
            this.rewardMoney = rewardMoney;
        }

        public void setCommissionRateBySend(int commissionRateBySend) {
            this.commissionRateBySend = commissionRateBySend;
        }

        public void setSplitRedEnvelopeAmountMode(String splitRedEnvelopeAmountMode) {
            this.splitRedEnvelopeAmountMode = splitRedEnvelopeAmountMode;
        }

        public void setLoadingRedEnvelopeTime(int loadingRedEnvelopeTime) {
            this.loadingRedEnvelopeTime = loadingRedEnvelopeTime;
        }

        public void setScreenAdvLoadTime(int screenAdvLoadTime) {
            this.screenAdvLoadTime = screenAdvLoadTime;
        }

        public void setMaxCashQuotaEveryDay(int maxCashQuotaEveryDay) {
            this.maxCashQuotaEveryDay = maxCashQuotaEveryDay;
        }

        public void setHomePageGroupQuantity(int homePageGroupQuantity) {
            this.homePageGroupQuantity = homePageGroupQuantity;
        }

        public void setLbsRedEnvelopMaxCount(int lbsRedEnvelopMaxCount) {
            this.lbsRedEnvelopMaxCount = lbsRedEnvelopMaxCount;
        }

        public void setMoneyRange(String moneyRange) {
            this.moneyRange = moneyRange;
        }

        public void setGroupRange(int groupRange) {
            this.groupRange = groupRange;
        }

        public void setGroupAwardTotalMoney(double groupAwardTotalMoney) {
            this.groupAwardTotalMoney = groupAwardTotalMoney;
        }

        public void setRewardRadarUseCount(int rewardRadarUseCount) {
            this.rewardRadarUseCount = rewardRadarUseCount;
        }

        public void setMaxCashQuotaEveryTime(int maxCashQuotaEveryTime) {
            this.maxCashQuotaEveryTime = maxCashQuotaEveryTime;
        }

        public void setWxRechargeBrokerage(double wxRechargeBrokerage) {
            this.wxRechargeBrokerage = wxRechargeBrokerage;
        }

        public void setAccessLogInterval(int accessLogInterval) {
            this.accessLogInterval = accessLogInterval;
        }

        public void setCompanyAccount(String companyAccount) {
            this.companyAccount = companyAccount;
        }

        public void setContactUsAddr(String contactUsAddr) {
            this.contactUsAddr = contactUsAddr;
        }

        public void setAllCountryGroupRange(int allCountryGroupRange) {
            this.allCountryGroupRange = allCountryGroupRange;
        }

        public void setAwardTitle(String awardTitle) {
            this.awardTitle = awardTitle;
        }

        public void setRewardGrabRedEnvelopeCount(int rewardGrabRedEnvelopeCount) {
            this.rewardGrabRedEnvelopeCount = rewardGrabRedEnvelopeCount;
        }

        public void setCodeMinAvgAmount(double codeMinAvgAmount) {
            this.codeMinAvgAmount = codeMinAvgAmount;
        }

        public void setRobotUserWeight(int robotUserWeight) {
            this.robotUserWeight = robotUserWeight;
        }

        public void setInformationExpireTimeSpanInLBS(int informationExpireTimeSpanInLBS) {
            this.informationExpireTimeSpanInLBS = informationExpireTimeSpanInLBS;
        }

        public void setGroupCommonRedEnvelopeSplitRule(GroupCommonRedEnvelopeSplitRuleBean groupCommonRedEnvelopeSplitRule) {
            this.groupCommonRedEnvelopeSplitRule = groupCommonRedEnvelopeSplitRule;
        }

        /**
         * Stores the caller's BigDecimal instance with its scale preserved. A value of 1.0 and a
         * value of 1.00 therefore stay unequal under equals, though compareTo returns 0 for them.
         */
        public void setShopRedEnvSingleMinAmount(BigDecimal shopRedEnvSingleMinAmount) {
            this.shopRedEnvSingleMinAmount = shopRedEnvSingleMinAmount;
        }

        public void setContactUsEmail(String contactUsEmail) {
            this.contactUsEmail = contactUsEmail;
        }

        public void setMinSplitAmount(double minSplitAmount) {
            this.minSplitAmount = minSplitAmount;
        }

        public void setMinSplitNumber(int minSplitNumber) {
            this.minSplitNumber = minSplitNumber;
        }

        public void setRobotUserRedNumber(int robotUserRedNumber) {
            this.robotUserRedNumber = robotUserRedNumber;
        }

        public void setUserWeightChange(UserWeightChangeBean userWeightChange) {
            this.userWeightChange = userWeightChange;
        }

        public void setLbsRedEnvelopeRange(int lbsRedEnvelopeRange) {
            this.lbsRedEnvelopeRange = lbsRedEnvelopeRange;
        }

        public void setAllCountryGroupQuantity(int allCountryGroupQuantity) {
            this.allCountryGroupQuantity = allCountryGroupQuantity;
        }

        public void setMaxSplitNumber(int maxSplitNumber) {
            this.maxSplitNumber = maxSplitNumber;
        }

        public void setMinRedEnvelopeAmount(double minRedEnvelopeAmount) {
            this.minRedEnvelopeAmount = minRedEnvelopeAmount;
        }

        public void setMaxGroupAwardMoney(double maxGroupAwardMoney) {
            this.maxGroupAwardMoney = maxGroupAwardMoney;
        }

        public void setAboutHongliao(String aboutHongliao) {
            this.aboutHongliao = aboutHongliao;
        }

        public void setAgentSubordinateRewardRate(double agentSubordinateRewardRate) {
            this.agentSubordinateRewardRate = agentSubordinateRewardRate;
        }

        public void setContactUsTel(String contactUsTel) {
            this.contactUsTel = contactUsTel;
        }

        public void setGroupCodeRedEnvelopeSplitRule(GroupCodeRedEnvelopeSplitRuleBean groupCodeRedEnvelopeSplitRule) {
            this.groupCodeRedEnvelopeSplitRule = groupCodeRedEnvelopeSplitRule;
        }

        public void setDefaultHeadImage(String defaultHeadImage) {
            this.defaultHeadImage = defaultHeadImage;
        }

        public void setEnableKnockRedEnvelope(boolean enableKnockRedEnvelope) {
            this.enableKnockRedEnvelope = enableKnockRedEnvelope;
        }

        public void setAgentDefaultRank(String agentDefaultRank) {
            this.agentDefaultRank = agentDefaultRank;
        }

        public void setRadarScanRange(int radarScanRange) {
            this.radarScanRange = radarScanRange;
        }

        public void setGroupQARedEnvelopeSplitRule(GroupQARedEnvelopeSplitRuleBean groupQARedEnvelopeSplitRule) {
            this.groupQARedEnvelopeSplitRule = groupQARedEnvelopeSplitRule;
        }

        /**
         * Accepts null, which returns the field to its unset state; the int setters cannot express
         * an unset state this way.
         */
        public void setShopRedEnvMinValidDays(Integer shopRedEnvMinValidDays) {
            this.shopRedEnvMinValidDays = shopRedEnvMinValidDays;
        }

        public void setDefaultRedRadarNumber(int defaultRedRadarNumber) {
            this.defaultRedRadarNumber = defaultRedRadarNumber;
        }

        public void setWxCashBrokerage(double wxCashBrokerage) {
            this.wxCashBrokerage = wxCashBrokerage;
        }

        public void setAgentSettlementCycle(String agentSettlementCycle) {
            this.agentSettlementCycle = agentSettlementCycle;
        }

        public void setUserWeightRange(UserWeightRangeBean userWeightRange) {
            this.userWeightRange = userWeightRange;
        }

        public void setLbsRedEnvelopeSplitRule(LbsRedEnvelopeSplitRuleBean lbsRedEnvelopeSplitRule) {
            this.lbsRedEnvelopeSplitRule = lbsRedEnvelopeSplitRule;
        }

        public void setShopRedEnvGrabTimesPerUser(Integer shopRedEnvGrabTimesPerUser) {
            this.shopRedEnvGrabTimesPerUser = shopRedEnvGrabTimesPerUser;
        }

        public void setAwardMoney(String awardMoney) {
            this.awardMoney = awardMoney;
        }

        public void setDefaultGrabRedEnvelopeNumber(int defaultGrabRedEnvelopeNumber) {
            this.defaultGrabRedEnvelopeNumber = defaultGrabRedEnvelopeNumber;
        }

        public void setGroupMaxMember(int groupMaxMember) {
            this.groupMaxMember = groupMaxMember;
        }

        public void setMinGroupAwardMoney(double minGroupAwardMoney) {
            this.minGroupAwardMoney = minGroupAwardMoney;
        }

        public void setMobileValidateCount(int mobileValidateCount) {
            this.mobileValidateCount = mobileValidateCount;
        }

        public void setMapGroupQuantity(int mapGroupQuantity) {
            this.mapGroupQuantity = mapGroupQuantity;
        }

        public void setGroupAwardProtocol(String groupAwardProtocol) {
            this.groupAwardProtocol = groupAwardProtocol;
        }

        public void setShopRedEnvCanReceivePeriod(Integer shopRedEnvCanReceivePeriod) {
            this.shopRedEnvCanReceivePeriod = shopRedEnvCanReceivePeriod;
        }

        public void setShopRedEnvCanReceiveAfterGrabed(Integer shopRedEnvCanReceiveAfterGrabed) {
            this.shopRedEnvCanReceiveAfterGrabed = shopRedEnvCanReceiveAfterGrabed;
        }

        public void setScreenAdv(String screenAdv) {
            this.screenAdv = screenAdv;
        }

        public void setShopRedEnvMinCountOneTime(Integer shopRedEnvMinCountOneTime) {
            this.shopRedEnvMinCountOneTime = shopRedEnvMinCountOneTime;
        }

        public void setJoinGroupDistance(int joinGroupDistance) {
            this.joinGroupDistance = joinGroupDistance;
        }

        public void setShopRedEnvRateBySend(Integer shopRedEnvRateBySend) {
            this.shopRedEnvRateBySend = shopRedEnvRateBySend;
        }

        public void setMaxCashTimesEveryDay(int maxCashTimesEveryDay) {
            this.maxCashTimesEveryDay = maxCashTimesEveryDay;
        }

        public void setAppDownParams(AppDownParamsBean appDownParams) {
            this.appDownParams = appDownParams;
        }

        public void setAgentCashLimit(int agentCashLimit) {
            this.agentCashLimit = agentCashLimit;
        }

        public void setEachRedRobotCount(int eachRedRobotCount) {
            this.eachRedRobotCount = eachRedRobotCount;
        }

        /**
         * Stores the caller's list without copying, so later changes the caller makes to that list
         * show up here too.
         */
        public void setAgentRankConfig(List<AgentRankConfigBean> agentRankConfig) {
            this.agentRankConfig = agentRankConfig;
        }

        /**
         * The three doubles read as 0.0 until set. Nothing enforces min <= max, so a payload with
         * min 5.0 and max 2.0 is kept unchanged, and any range logic must check the order itself.
         */
        public static class RewardMoneyBean {

            private double max;
            private double min;
            private double weight;

            public double getMax() {
                return max;
            }

            public double getMin() {
                return min;
            }

            public double getWeight() {
                return weight;
            }

            public void setMax(double max) {
                this.max = max;
            }

            public void setMin(double min) {
                this.min = min;
            }

            public void setWeight(double weight) {
                this.weight = weight;
            }
        }

        /**
         * One of four structurally identical rule types. Its fields are int, so fractional input
         * cannot be represented, and unset fields read as 0.
         */
        public static class GroupCommonRedEnvelopeSplitRuleBean {
            private int moneyMore;
            private int moneyMost;
            private int people4MoneyMore;
            private int people4MoneyMost;

            public int getMoneyMore() {
                return moneyMore;
            }

            public int getMoneyMost() {
                return moneyMost;
            }

            public int getPeople4MoneyMore() {
                return people4MoneyMore;
            }

            public int getPeople4MoneyMost() {
                return people4MoneyMost;
            }

            public void setMoneyMore(int moneyMore) {
                this.moneyMore = moneyMore;
            }

            public void setMoneyMost(int moneyMost) {
                this.moneyMost = moneyMost;
            }

            public void setPeople4MoneyMore(int people4MoneyMore) {
                this.people4MoneyMore = people4MoneyMore;
            }

            public void setPeople4MoneyMost(int people4MoneyMost) {
                this.people4MoneyMost = people4MoneyMost;
            }
        }

        /**
         * Seven independent int values with no relation enforced among them; each reads as 0 if
         * absent.
         */
        public static class UserWeightChangeBean {
            private int activityNoReward;
            private int logoutDays;
            private int sendRed;
            private int grabRed;
            private int activityReward;
            private int login;
            private int cash;

            public int getActivityNoReward() {
                return activityNoReward;
            }

            public int getLogoutDays() {
                return logoutDays;
            }

            public int getSendRed() {
                return sendRed;
            }

            public int getGrabRed() {
                return grabRed;
            }

            public int getActivityReward() {
                return activityReward;
            }

            public int getLogin() {
                return login;
            }

            public int getCash() {
                return cash;
            }

            public void setActivityNoReward(int activityNoReward) {
                this.activityNoReward = activityNoReward;
            }

            public void setLogoutDays(int logoutDays) {
                this.logoutDays = logoutDays;
            }

            public void setSendRed(int sendRed) {
                this.sendRed = sendRed;
            }

            public void setGrabRed(int grabRed) {
                this.grabRed = grabRed;
            }

            public void setActivityReward(int activityReward) {
                this.activityReward = activityReward;
            }

            public void setLogin(int login) {
                this.login = login;
            }

            public void setCash(int cash) {
                this.cash = cash;
            }
        }

        /**
         * Same four int fields as GroupCommonRedEnvelopeSplitRuleBean but a separate type, so
         * values set on one never affect the other.
         */
        public static class GroupCodeRedEnvelopeSplitRuleBean {
            private int moneyMore;
            private int moneyMost;
            private int people4MoneyMore;
            private int people4MoneyMost;

            public int getMoneyMore() {
                return moneyMore;
            }

            public int getMoneyMost() {
                return moneyMost;
            }

            public int getPeople4MoneyMore() {
                return people4MoneyMore;
            }

            public int getPeople4MoneyMost() {
                return people4MoneyMost;
            }

            public void setMoneyMore(int moneyMore) {
                this.moneyMore = moneyMore;
            }

            public void setMoneyMost(int moneyMost) {
                this.moneyMost = moneyMost;
            }

            public void setPeople4MoneyMore(int people4MoneyMore) {
                this.people4MoneyMore = people4MoneyMore;
            }

            public void setPeople4MoneyMost(int people4MoneyMost) {
                this.people4MoneyMost = people4MoneyMost;
            }
        }

        /**
         * Another separate type with the same four int fields. It is set only through
         * setGroupQARedEnvelopeSplitRule and is independent of the other rule objects.
         */
        public static class GroupQARedEnvelopeSplitRuleBean {
            private int moneyMore;
            private int moneyMost;
            private int people4MoneyMore;
            private int people4MoneyMost;

            public int getMoneyMore() {
                return moneyMore;
            }

            public int getMoneyMost() {
                return moneyMost;
            }

            public int getPeople4MoneyMore() {
                return people4MoneyMore;
            }

            public int getPeople4MoneyMost() {
                return people4MoneyMost;
            }

            public void setMoneyMore(int moneyMore) {
                this.moneyMore = moneyMore;
            }

            public void setMoneyMost(int moneyMost) {
                this.moneyMost = moneyMost;
            }

            public void setPeople4MoneyMore(int people4MoneyMore) {
                this.people4MoneyMore = people4MoneyMore;
            }

            public void setPeople4MoneyMost(int people4MoneyMost) {
                this.people4MoneyMost = people4MoneyMost;
            }
        }

        /**
         * Separate type with the same four int fields, stored in lbsRedEnvelopeSplitRule. Unset
         * fields read as 0, just as in its three counterparts.
         */
        public static class LbsRedEnvelopeSplitRuleBean {
            private int moneyMore;
            private int moneyMost;
            private int people4MoneyMore;
            private int people4MoneyMost;

            public int getMoneyMore() {
                return moneyMore;
            }

            public int getMoneyMost() {
                return moneyMost;
            }

            public int getPeople4MoneyMore() {
                return people4MoneyMore;
            }

            public int getPeople4MoneyMost() {
                return people4MoneyMost;
            }

            public void setMoneyMore(int moneyMore) {
                this.moneyMore = moneyMore;
            }

            public void setMoneyMost(int moneyMost) {
                this.moneyMost = moneyMost;
            }

            public void setPeople4MoneyMore(int people4MoneyMore) {
                this.people4MoneyMore = people4MoneyMore;
            }

            public void setPeople4MoneyMost(int people4MoneyMost) {
                this.people4MoneyMost = people4MoneyMost;
            }
        }

        /**
         * Three int values. Nothing here keeps initValue between inActiveUserWeight and
         * activeUserWeight or orders those two, so readers must not assume any ordering.
         */
        public static class UserWeightRangeBean {
            private int inActiveUserWeight;
            private int activeUserWeight;
            private int initValue;

            public int getInActiveUserWeight() {
                return inActiveUserWeight;
            }

            public int getActiveUserWeight() {
                return activeUserWeight;
            }

            public int getInitValue() {
                return initValue;
            }

            public void setInActiveUserWeight(int inActiveUserWeight) {
                this.inActiveUserWeight = inActiveUserWeight;
            }

            public void setActiveUserWeight(int activeUserWeight) {
                this.activeUserWeight = activeUserWeight;
            }

            public void setInitValue(int initValue) {
                this.initValue = initValue;
            }
        }

        /**
         * Three text values stored verbatim; nothing checks that photoUrl or downloadUrl is
         * well-formed or non-empty.
         */
        public static class AppDownParamsBean {
            private String photoUrl;
            private String downloadUrl;
            private String desc;

            public String getPhotoUrl() {
                return photoUrl;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public String getDesc() {
                return desc;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * One entry of the list in DataBean. Entries are independent objects, and nothing checks
         * that their ranges are ordered, contiguous or non-overlapping.
         */
        public static class AgentRankConfigBean {
            private String rank;
            /**
             * int, so an absent start reads as 0.
             */
            private int rangeFrom;
            /**
             * Declared as Object, unlike rangeFrom, so it can hold null or an object of any class.
             * Readers must test its type, for instance with instanceof Number, before comparing it
             * with rangeFrom, because a cast to the wrong class throws ClassCastException.
             */
            private Object rangeTo;
            private double rewardRate;

            public String getRank() {
                return rank;
            }

            public int getRangeFrom() {
                return rangeFrom;
            }

            /**
             * Returns the raw Object with no conversion; the caller decides how to interpret it.
             */
            public Object getRangeTo() {
                return rangeTo;
            }

            public double getRewardRate() {
                return rewardRate;
            }

            public void setRank(String rank) {
                this.rank = rank;
            }

            public void setRangeFrom(int rangeFrom) {
                this.rangeFrom = rangeFrom;
            }

            /**
             * Accepts any object, including one of a different class from an earlier call, so the
             * stored type can change between calls.
             */
            public void setRangeTo(Object rangeTo) {
                this.rangeTo = rangeTo;
            }

            public void setRewardRate(double rewardRate) {
                this.rewardRate = rewardRate;
            }
        }
    }

    /**
     * Second top-level part. It is static nested, so it can be created on its own.
     */
    public static class HeaderBean {
        /**
         * int, so an absent status reads as 0 and cannot be told from an explicit 0.
         */
        private int status;
        /**
         * Text kept verbatim; it is null until set.
         */
        private String sys;

        public int getStatus() {
            return status;
        }

        public String getSys() {
            return sys;
        }

        /**
         * Stores any int, including negatives; no status values are checked here.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}
