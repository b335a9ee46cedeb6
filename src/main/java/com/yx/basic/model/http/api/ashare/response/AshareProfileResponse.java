/*
 * Holds the profile page data for one A-share: company facts, the industry and its change, the
 * concepts the stock belongs to, two breakdowns of main business income, and shareholder figures.
 * The outer class only groups five parts, each read through its own getter, and any part may be
 * null when it was never filled. Only MainBusinessBean has setters; the others expose getters
 * alone, so their values cannot be changed through this class's methods.
 */
package com.yx.basic.model.http.api.ashare.response;

import java.util.List;

/**
 * An A-share's company profile: the company and its industry, its concepts, its main business by
 * product and by region, and its holders.
 */
public class AshareProfileResponse {
    private ProfileBean profile;
    /**
     * One entry per concept; the list can be empty or null independently of profile.
     */
    private List<ConceptionBean> conception;
    private List<MainBusinessBean> maincompbus;
    /**
     * Reuses MainBusinessBean, so the product breakdown in maincompbus and this regional breakdown
     * have the same shape and can be shown by the same code.
     */
    private List<MainBusinessBean> maincomparea;
    private HolderBean holder;

    public ProfileBean getProfile() {
        return profile;
    }

    public List<ConceptionBean> getConception() {
        return conception;
    }

    public List<MainBusinessBean> getMaincompbus() {
        return maincompbus;
    }

    public List<MainBusinessBean> getMaincomparea() {
        return maincomparea;
    }

    public HolderBean getHolder() {
        return holder;
    }

    /**
     * Dates and names stay strings: listedDate is not parsed here, so any date handling belongs to
     * the reader.
     */
    public static class ProfileBean {
        private String industryCode;
        private String platCode;
        private String industryName;
        /**
         * The industry's change in hundredths of a percent: 235 is +2.35%.
         */
        private float industryPctchng;
        private String compName;
        private String listedDate;
        private String chairman;
        private String compBrief;

        public String getIndustryCode() {
            return industryCode;
        }

        public String getPlatCode() {
            return platCode;
        }

        public String getIndustryName() {
            return industryName;
        }

        public float getIndustryPctchng() {
            return industryPctchng;
        }

        public String getCompName() {
            return compName;
        }

        public String getListedDate() {
            return listedDate;
        }

        public String getChairman() {
            return chairman;
        }

        public String getCompBrief() {
            return compBrief;
        }
    }

    public static class ConceptionBean {
        private String conceptionName;
        /**
         * A float, like industryPctchng, holding about seven significant digits; this class does
         * not state its scale, so check it before formatting it the same way.
         */
        private float conceptionPctchng;
        private String platCode;
        private String conceptionCode;

        public String getConceptionName() {
            return conceptionName;
        }

        public float getConceptionPctchng() {
            return conceptionPctchng;
        }

        public String getPlatCode() {
            return platCode;
        }

        public String getConceptionCode() {
            return conceptionCode;
        }
    }

    /**
     * The only nested bean with setters, so callers can build or adjust entries themselves; income
     * and proportion are floats and default to 0 when never set.
     */
    public static class MainBusinessBean {
        private String majorBusiness;
        private float businessIncome;
        private float proportion;

        public void setMajorBusiness(String majorBusiness) {
            this.majorBusiness = majorBusiness;
        }

        public float getBusinessIncome() {
            return businessIncome;
        }

        public void setBusinessIncome(float businessIncome) {
            this.businessIncome = businessIncome;
        }

        public float getProportion() {
            return proportion;
        }

        public void setProportion(float proportion) {
            this.proportion = proportion;
        }
    }

    /**
     * Every figure is a double that defaults to 0.0 when never assigned, so a zero here cannot be
     * told apart from a value that was missing.
     */
    public static class HolderBean {
        private double holderNum;
        private double holdingEach;
        private String topShareHolderName;
        /**
         * A double rate next to topShareHolderName; the unit is not fixed by this class, so a
         * caller must not assume percent or fraction.
         */
        private double topShareHoldingRate;
        private double pledgeNum;
        private double shareHoldingRate;
        private double floatHoldingRate;
        private double organHoldingRate;

        public double getHolderNum() {
            return holderNum;
        }

        public double getHoldingEach() {
            return holdingEach;
        }

        public String getTopShareHolderName() {
            return topShareHolderName;
        }

        public double getTopShareHoldingRate() {
            return topShareHoldingRate;
        }

        public double getPledgeNum() {
            return pledgeNum;
        }

        public double getShareHoldingRate() {
            return shareHoldingRate;
        }

        public double getFloatHoldingRate() {
            return floatHoldingRate;
        }

        public double getOrganHoldingRate() {
            return organHoldingRate;
        }
    }
}
