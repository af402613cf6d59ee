/*
 * Stand-in for SensorBrandInfo of the com.ubctech.ble.scanrecord library, which no registry serves.
 * Written from this project's callers (SensorManager, SensorFactory, ScanRecord): what a sensor's
 * advertisement says it is. The getters let an app read what SensorFactory.getSensorBrandInfo gives.
 */
package com.ubctech.ble.scanrecord;

public class SensorBrandInfo {

    private ProductType productType;
    private Brand brand;
    private int generation;

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }
}
