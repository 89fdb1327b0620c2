package com.intel.context.behavior;

/**
 * The weight of a point of interest with its cuisine and price attributes.
 */
public class PointOfInterest {
    private double weight;
    private String cuisine;
    private double price;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getCuisine() {
        return cuisine;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
