package com.intel.context.item.cloud;

import com.intel.context.item.ContextType;

/**
 * Weather object contains information for weather condition, weather tag, temperature, precipitation intensity, pressure,
 * humidity, cloud cover, visibility and wind.
 * 
 */
public final class Weather extends CloudItem {

    /**
     * Value indicating the <code>precipIntensityMetric</code> is invalid.
     */
    public static final double INVALID_PRECIP_INTENSITY_METRIC = -1;

    /**
     * Value indicating the <code>precipIntensityImperial</code> is invalid.
     */
    public static final double INVALID_PRECIP_INTENSITY_IMPERIAL = -1;

    /**
     * Value indicating the <code>temperatureMetric</code> is invalid.
     */
    public static final double INVALID_TEMPERATURE_METRIC = 100000;

    /**
     * Value indicating the <code>temperatureImperial</code> is invalid.
     */
    public static final double INVALID_TEMPERATURE_IMPERIAL = 100000;

    /**
     * Value indicating the <code>windSpeedMetric</code> is invalid.
     */
    public static final double INVALID_WIND_SPEED_METRIC = -1;

    /**
     * Value indicating the <code>windSpeedImperial</code> is invalid.
     */
    public static final double INVALID_WIND_SPEED_IMPERIAL = -1;

    /**
     * Value indicating the <code>windBearing</code> is invalid.
     */
    public static final double INVALID_WIND_BEMARING = 100000;

    /**
     * Value indicating the <code>cloudCover</code> is invalid.
     */
    public static final double INVALID_CLOUD_COVER = -1;

    /**
     * Value indicating the <code>humidity</code> is invalid.
     */
    public static final double INVALID_HUMIDITY = -1;

    /**
     * Value indicating the <code>pressure</code> is invalid.
     */
    public static final double INVALID_PRESSURE = -1;

    /**
     * Value indicating the <code>visibilityMetric</code> is invalid.
     */
    public static final double INVALID_VISIBILITY_METRIC = -1;

    /**
     * Value indicating the <code>visibilityImperial</code> is invalid.
     */
    public static final double INVALID_VISIBILITY_IMPERIAL = -1;

    /**
     * Current weather condition.
     */
    private String condition = null;

    /**
     * Current weather tag.
     */
    private String tag = null;

    /**
     * Current precipitation intensity in mm/hr.
     */
    private double precipIntensityMetric = INVALID_PRECIP_INTENSITY_METRIC;

    /**
     * Current precipitation intensity in in/hr.
     */
    private double precipIntensityImperial = INVALID_PRECIP_INTENSITY_IMPERIAL;

    /**
     * Current Temperatures in Celsius.
     */
    private double temperatureMetric = INVALID_TEMPERATURE_METRIC;

    /**
     * Current Temperatures in Fahrenheit.
     */
    private double temperatureImperial = INVALID_TEMPERATURE_IMPERIAL;

    /**
     * Wind speed measured in km/hr.
     */
    private double windSpeedMetric = INVALID_WIND_SPEED_METRIC;

    /**
     * Wind speed measured in mi/hr.
     */
    private double windSpeedImperial = INVALID_WIND_SPEED_IMPERIAL;

    /**
     * Wind bearing in degrees.
     */
    private double windBearing = INVALID_WIND_BEMARING;

    /**
     * Cloud cover as a percentage.
     */
    private double cloudCover = INVALID_CLOUD_COVER;

    /**
     * Relative humidity as a percentage.
     */
    private double humidity = INVALID_HUMIDITY;

    /**
     * Air pressure.
     */
    private double pressure = INVALID_PRESSURE;

    /**
     * Visibility in km.
     */
    private double visibilityMetric = INVALID_VISIBILITY_METRIC;

    /**
     * Visibility in miles.
     */
    private double visibilityImperial = INVALID_VISIBILITY_IMPERIAL;

    /**
     * @return the detected context type, in this case weather
     */
    @Override
    public final String getContextType() {
        // The identifier comes from ContextType.WEATHER, so it always matches that type.
        return ContextType.WEATHER.getIdentifier();
    }

    /**
     * @return the condition
     */
    public final String getCondition() {
        // Condition and tag stay null until set.
        return this.condition;
    }

    /**
     * @return the tag
     */
    public final String getTag() {
        return this.tag;
    }

    /**
     * @return the windBearing
     */
    public final double getWindBearing() {
        // Returns 100000 until set. That value lies outside any degree range, so it cannot be
        // mistaken for a real bearing.
        return this.windBearing;
    }

    /**
     * @return the cloudCover
     */
    public final double getCloudCover() {
        // A value of -1 means unset. A percentage is never negative, so the marker cannot clash
        // with real data.
        return this.cloudCover;
    }

    /**
     * @return the humidity
     */
    public final double getHumidity() {
        // A value of -1 means unset, the same as cloud cover.
        return this.humidity;
    }

    /**
     * @return the pressure
     */
    public final double getPressure() {
        // A value of -1 means unset. No unit is fixed for pressure.
        return this.pressure;
    }

    /**
     * @return the precipitation intensity in mm/hr
     */
    public final double getPrecipIntensityMetric() {
        // A value of -1 means unset, since precipitation intensity is never negative.
        return this.precipIntensityMetric;
    }

    /**
     * @return the Current Temperatures in Celsius.
     */
    public final double getTemperatureMetric() {
        // Returns 100000 until set. Temperature uses this marker instead of -1 because negative
        // temperatures are valid readings.
        return this.temperatureMetric;
    }

    /**
     * @return the Wind speed measured in km/hr.
     */
    public final double getWindSpeedMetric() {
        // A value of -1 means unset, since wind speed is never negative.
        return this.windSpeedMetric;
    }

    /**
     * @return the Visibility in km.
     */
    public final double getVisibilityMetric() {
        // A value of -1 means unset.
        return this.visibilityMetric;
    }

    /**
     * @return the precipitation intensity in in/hr
     */
    public final double getPrecipIntensityImperial() {
        // The metric and imperial fields are independent. One can hold a reading, such as 2.54
        // mm/hr, while the other is still -1.
        return this.precipIntensityImperial;
    }

    /**
     * @return the Current Temperatures in Fahrenheit.
     */
    public final double getTemperatureImperial() {
        // Returns 100000 until set, the same as the metric temperature.
        return this.temperatureImperial;
    }

    /**
     * @return the Wind speed measured in mi/hr.
     */
    public final double getWindSpeedImperial() {
        return this.windSpeedImperial;
    }

    /**
     * @return the Visibility in miles.
     */
    public final double getVisibilityImperial() {
        return this.visibilityImperial;
    }

    /**
     * @param condition
     *            the condition to set
     */
    public final void setCondition(final String condition) {
        this.condition = condition;
    }

    /**
     * @param tag
     *            the tag to set
     */
    public final void setTag(final String tag) {
        this.tag = tag;
    }

    /**
     * @param precipIntensityMetric
     *            the precipIntensityMetric to set
     */
    public final void setPrecipIntensityMetric(final double precipIntensityMetric) {
        // Stores the value as given. It is not converted or checked, and the imperial field is not
        // updated.
        this.precipIntensityMetric = precipIntensityMetric;
    }

    /**
     * @param precipIntensityImperial
     *            the precipIntensityImperial to set
     */
    public final void setPrecipIntensityImperial(final double precipIntensityImperial) {
        this.precipIntensityImperial = precipIntensityImperial;
    }

    /**
     * @param temperatureMetric
     *            the temperatureMetric to set
     */
    public final void setTemperatureMetric(final double temperatureMetric) {
        // Setting 20 degrees Celsius leaves Fahrenheit at 100000 until setTemperatureImperial(68)
        // is called as well.
        this.temperatureMetric = temperatureMetric;
    }

    /**
     * @param temperatureImperial
     *            the temperatureImperial to set
     */
    public final void setTemperatureImperial(final double temperatureImperial) {
        this.temperatureImperial = temperatureImperial;
    }

    /**
     * @param windSpeedMetric
     *            the windSpeedMetric to set
     */
    public final void setWindSpeedMetric(final double windSpeedMetric) {
        this.windSpeedMetric = windSpeedMetric;
    }

    /**
     * @param windSpeedImperial
     *            the windSpeedImperial to set
     */
    public final void setWindSpeedImperial(final double windSpeedImperial) {
        this.windSpeedImperial = windSpeedImperial;
    }

    /**
     * @param windBearing
     *            the windBearing to set
     */
    public final void setWindBearing(final double windBearing) {
        // The bearing is not normalized; for example, 370 is stored as 370.
        this.windBearing = windBearing;
    }

    /**
     * @param cloudCover
     *            the cloudCover to set
     */
    public final void setCloudCover(final double cloudCover) {
        this.cloudCover = cloudCover;
    }

    /**
     * @param humidity
     *            the humidity to set
     */
    public final void setHumidity(final double humidity) {
        this.humidity = humidity;
    }

    /**
     * @param pressure
     *            the pressure to set
     */
    public final void setPressure(final double pressure) {
        this.pressure = pressure;
    }

    /**
     * @param visibilityMetric
     *            the visibilityMetric to set
     */
    public final void setVisibilityMetric(final double visibilityMetric) {
        this.visibilityMetric = visibilityMetric;
    }

    /**
     * @param visibilityImperial
     *            the visibilityImperial to set
     */
    public final void setVisibilityImperial(final double visibilityImperial) {
        this.visibilityImperial = visibilityImperial;
    }
}
