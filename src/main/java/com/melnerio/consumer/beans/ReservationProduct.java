/*
 * Describes a bookable parking product and its price points, each with a duration, rate,
 * availability and time window. It also carries a chosen price point together with the product
 * fields that go with it. Lookups scan the product's price point list and return the first match
 * or null.
 */
package com.melnerio.consumer.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReservationProduct implements Serializable {

    /**
     * Eight ascending duration values, held statically and shared by every product.
     */
    public static int[] productDurations = new int[]{60, 120, 240, 360, 480, 720, 960, 1440};
    public String pkReservationProduct;
    public String name;
    public String type;
    public String lotId;
    public float serviceFee = 0;
    /**
     * Starts empty so the lookups below return null before any points are set. setPricePoints
     * replaces the list itself, not its contents.
     */
    public List<PricePoint> pricePoints = new ArrayList<>();
    public String promoText;
    public boolean printedPassRequired = false;

    public String getLotId() {
        return lotId;
    }

    public void setLotId(String lotId) {
        this.lotId = lotId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkReservationProduct() {
        return pkReservationProduct;
    }

    public void setPkReservationProduct(String pkReservationProduct) {
        this.pkReservationProduct = pkReservationProduct;
    }

    /**
     * Returns the first point whose duration matches exactly, or null when none does.
     */
    public PricePoint getPricePointBy(int duration) {
        for (PricePoint pricePoint : pricePoints) {
            if (pricePoint.getDuration() == duration) {
                return pricePoint;
            }
        }
        return null;
    }

    /**
     * The rate must match with exact float equality and the start with Date.equals, to the
     * millisecond. A rate of 4.5f matches only a point holding that exact float.
     */
    public PricePoint getPricePointBy(float rate, Date startTime) {
        for (PricePoint pricePoint : pricePoints) {
            if ((pricePoint.getRate() == rate) && (pricePoint.getStartDateTime().equals(startTime))) {
                return pricePoint;
            }
        }
        return null;
    }

    public List<PricePoint> getPricePoints() {
        return pricePoints;
    }

    public void setPricePoints(List<PricePoint> pricePoints) {
        this.pricePoints = pricePoints;
    }

    /**
     * PricePoint is an inner class, so it can only be created with an enclosing product. This
     * method supplies the current product.
     */
    public PricePoint newPricePoint() {
        return new PricePoint();
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(float serviceFee) {
        this.serviceFee = serviceFee;
    }

    public boolean isPrintedPassRequired() {
        return printedPassRequired;
    }

    public void setPrintedPassRequired(boolean printedPassRequired) {
        this.printedPassRequired = printedPassRequired;
    }

    /**
     * Non-static, so each point holds a reference to the product that created it, and serializing
     * a point also writes that product.
     */
    public class PricePoint implements Serializable {
        public int duration;
        public float rate;
        public int availableSpots;
        public Date startDateTime;
        public Date endDateTime;
        public String startTime;

        public PricePoint() {
        }

        public int getAvailableSpots() {
            return availableSpots;
        }

        public void setAvailableSpots(int availableSpots) {
            this.availableSpots = availableSpots;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public Date getStartDateTime() {
            return startDateTime;
        }

        public void setStartDateTime(Date startDateTime) {
            this.startDateTime = startDateTime;
        }

        public Date getEndDateTime() {
            return endDateTime;
        }

        public void setEndDateTime(Date endDateTime) {
            this.endDateTime = endDateTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

    }

    /**
     * Special class which holds a price point's data together with product relevant data
     */
    public static class SelectedPricePoint implements Serializable {

        public String pkId;
        public float rate;
        public int duration;
        public String lotId;
        public String productName;
        public String productType;
        public float productServiceFee = 0;
        public String productPromoText;
        public Date startDateTime;
        public Date endDateTime;

        /**
         * Compares total cost only, rate plus service fee, with exact float equality: rate 10 with
         * fee 1.5 equals rate 11 with fee 0.5. Ids, dates and duration are ignored, and the result
         * is a boxed Boolean.
         */
        public Boolean isEquals(SelectedPricePoint selectedPricePoint) {
            return this.rate + this.productServiceFee == selectedPricePoint.rate + selectedPricePoint.productServiceFee;
        }
    }
}
