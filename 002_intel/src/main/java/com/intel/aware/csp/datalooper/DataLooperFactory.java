package com.intel.aware.csp.datalooper;

/**
 * Builds the aware v1 loopers. Each call returns a new looper.
 */
public class DataLooperFactory {

    public static final DataLooperFactory DEFAULT = new DataLooperFactory();

    public IDataLooper createActivityDataLooper() {
        return new ActivityDataLooper();
    }

    public IDataLooper createDevicePositionDataLooper() {
        return new DevicePositionDataLooper();
    }

    public IDataLooper createEarTouchDataLooper() {
        return new GestureEartouchDataLooper();
    }

    public IDataLooper createFlickDataLooper() {
        return new GestureFlickDataLooper();
    }

    public IDataLooper createGlyphDataLooper() {
        return new GestureHMMDataLooper();
    }

    public IDataLooper createInstantActivityDataLooper() {
        return new InstantActivityDataLooper();
    }

    public IDataLooper createLiftDataLooper() {
        return new LiftDataLooper();
    }

    public IDataLooper createShakingDataLooper() {
        return new ShakingDataLooper();
    }

    public IDataLooper createPanZoomTiltDataLooper() {
        return new PanZoomTiltDataLooper();
    }

    public IDataLooper createTappingDataLooper() {
        return new TappingDataLooper();
    }

    public IDataLooper createTerminalContextDataLooper() {
        return new TerminalDataLooper();
    }

    public IDataLooper createUDGDataLooper() {
        return new DTWGestureDataLooper();
    }

    public IDataLooper createPedometerDataLooper() {
        return new StepCounterDataLooper();
    }

    public IDataLooper createAudioDataLooper() {
        return new AudioClassificationDataLooper();
    }
}
