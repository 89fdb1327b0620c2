package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.intel.aware.awareservice.AwareService;
import com.intel.aware.stub.AwareSystemService;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.AudioClassification;
import com.intel.context.item.ContextType;
import com.intel.context.item.DevicePositionItem;
import com.intel.context.item.EEItem;
import com.intel.context.item.EarTouchItem;
import com.intel.context.item.FlickItem;
import com.intel.context.item.GlyphItem;
import com.intel.context.item.InstantActivityItem;
import com.intel.context.item.LiftItem;
import com.intel.context.item.PanZoomTiltItem;
import com.intel.context.item.Pedometer;
import com.intel.context.item.ShakingItem;
import com.intel.context.item.TappingItem;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.UDGItem;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.item.deviceposition.DevicePositionType;
import com.intel.context.item.eartouch.EarTouchType;
import com.intel.context.item.flick.FlickType;
import com.intel.context.item.glyph.GlyphType;
import com.intel.context.item.instantactivity.InstantActivityType;
import com.intel.context.item.lift.LiftType;
import com.intel.context.item.tapping.TappingType;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;
import com.intel.context.option.activity.ActivityOptionBuilder;
import com.intel.context.option.activity.ReportType;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.provider.ProcessingUnitChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The sensor hub's types: samples given to the native stand-in become items of the project's creators. */
@RunWith(RobolectricTestRunner.class)
public class SensorHubTest {
    @Rule
    public final TemporaryFolder samples = new TemporaryFolder();
    private final DaemonHost host = new DaemonHost();
    private Sensing sensing;

    @Before
    public void setUp() {
        System.setProperty("aware.samples", samples.getRoot().getPath());
        // This device has no aware app service.
        shadowOf(host.app).declareActionUnbindable("com.intel.aware.awareappservice.AwareAppService");
        sensing = host.start();
    }

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty("aware.samples");
    }

    /** Gives the sensor these samples, one record a line. */
    private void give(String sensor, String... records) throws Exception {
        FileWriter out = new FileWriter(new File(samples.getRoot(), sensor));
        for (String record : records) {
            out.write(record + "\n");
        }
        out.close();
    }

    /** Listens to the type and enables it. */
    private DaemonHost.Recorder sense(ContextType type) throws Exception {
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        sensing.addContextTypeListener(type, listener);
        listener.clearCached();
        sensing.enableSensing(type, null);
        return listener;
    }

    /** Waits up to 10 s for count items or an error, running the main looper. */
    private static void await(DaemonHost.Recorder listener, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && listener.items.size() < count && listener.errors.isEmpty(); i++) {
            DaemonHost.idle();
            Thread.sleep(10);
        }
        assertEquals("errors", 0, listener.errors.size());
        assertEquals(count, listener.items.size());
    }

    @Test
    public void gesturesComeFromTheirSamples() throws Exception {
        give("STAP", "{\"stap\":2}", "{\"stap\":0}", "{\"stap\":1}");
        give("SHAKI", "\"Shaking\"");
        give("GSPX", "{\"prox_gesture\":11}");
        give("GSETH", "{\"eartouch\":2}");
        give("GSFLK", "{\"flick\":33}");
        give("LIFT", "{\"look\":1,\"vertical\":2}");
        DaemonHost.Recorder tapping = sense(ContextType.TAPPING);
        DaemonHost.Recorder shaking = sense(ContextType.SHAKING);
        DaemonHost.Recorder glyph = sense(ContextType.GLYPH);
        DaemonHost.Recorder earTouch = sense(ContextType.GESTURE_EAR_TOUCH);
        DaemonHost.Recorder flick = sense(ContextType.GESTURE_FLICK);
        DaemonHost.Recorder lift = sense(ContextType.LIFT);

        await(tapping, 2);
        assertEquals(TappingType.DOUBLE_TAP, ((TappingItem) tapping.items.get(0)).getType());
        assertEquals(TappingType.SINGLE_TAP, ((TappingItem) tapping.items.get(1)).getType());
        await(shaking, 1);
        assertTrue(shaking.items.get(0) instanceof ShakingItem);
        await(glyph, 1);
        assertEquals(GlyphType.LETTER_A, ((GlyphItem) glyph.items.get(0)).getType());
        await(earTouch, 1);
        assertEquals(EarTouchType.EAR_TOUCH_BACK, ((EarTouchItem) earTouch.items.get(0)).getType());
        await(flick, 1);
        assertEquals(FlickType.LEFT_FLICK, ((FlickItem) flick.items.get(0)).getDirectionFlick());
        assertEquals(FlickType.RIGHT_FLICK, ((FlickItem) flick.items.get(0)).getOrientationFlick());
        await(lift, 1);
        assertEquals(LiftType.LOOK, ((LiftItem) lift.items.get(0)).getLook());
        assertEquals(LiftType.NON_VERTICAL, ((LiftItem) lift.items.get(0)).getVertical());
    }

    @Test
    public void statesComeFromTheirSamples() throws Exception {
        give("DVPOS", "{\"pos\":2}");
        give("ISACT", "{\"typeclass\":2}");
        give("TERMC", "{\"state\":4}");
        give("EE", "{\"calorie\":42}");
        DaemonHost.Recorder position = sense(ContextType.DEVICE_POSITION);
        DaemonHost.Recorder instant = sense(ContextType.INSTANT_ACTIVITY);
        DaemonHost.Recorder terminal = sense(ContextType.TERMINAL_CONTEXT);
        DaemonHost.Recorder energy = sense(ContextType.ENERGY_EXPENDITURE);

        await(position, 1);
        assertEquals(DevicePositionType.IN_HAND, ((DevicePositionItem) position.items.get(0)).getPosition());
        await(instant, 1);
        assertEquals(InstantActivityType.RUNNING, ((InstantActivityItem) instant.items.get(0)).getType());
        await(terminal, 1);
        assertEquals(Face.FACE_UP, ((TerminalContext) terminal.items.get(0)).getFace());
        assertEquals(Orientation.ORIENTATION_UNKNOWN, ((TerminalContext) terminal.items.get(0)).getOrientation());
        await(energy, 1);
        assertEquals(42, ((EEItem) energy.items.get(0)).getCalorie());
    }

    @Test
    public void activityRecognitionGivesTheActivitiesWithTheirProbabilities() throws Exception {
        give("PHYAC", "{\"values\":[{\"activity\":1,\"confidence\":870},{\"activity\":5,\"confidence\":130}]}");
        DaemonHost.Recorder listener = sense(ContextType.ACTIVITY_RECOGNITION);
        await(listener, 1);
        ActivityRecognition activity = (ActivityRecognition) listener.items.get(0);
        assertEquals(87, activity.getProbability(ActivityName.WALKING));
        assertEquals(13, activity.getProbability(ActivityName.SEDENTARY));
        assertEquals(ActivityName.WALKING, activity.getMostProbableActivity().getActivity());
    }

    @Test
    public void activityFrequenciesFromTheAwareServiceSkipTheReservedCode() throws Exception {
        // This device has the aware system service: activity is its sensor 14, whose codes are
        // 2 walking, 5 reserved and 7 sedentary, and the item is made by the non-ISH creator.
        give("14", "{\"values\":[2,2,5,7]}");
        ShadowServiceManager.addBinderService("awareservice", AwareService.class, new AwareSystemService());
        Field platform = ProcessingUnitChecker.class.getDeclaredField("platform");
        platform.setAccessible(true);
        platform.set(null, null);
        try {
            DaemonHost.Recorder listener = new DaemonHost.Recorder();
            sensing.addContextTypeListener(ContextType.ACTIVITY_RECOGNITION, listener);
            sensing.enableSensing(ContextType.ACTIVITY_RECOGNITION,
                    new ActivityOptionBuilder().setReportType(ReportType.FREQUENCY).toBundle());
            await(listener, 1);
            ActivityRecognition activity = (ActivityRecognition) listener.items.get(0);
            assertEquals(50, activity.getProbability(ActivityName.WALKING));
            assertEquals(25, activity.getProbability(ActivityName.SEDENTARY));
        } finally {
            Field services = ShadowServiceManager.class.getDeclaredField("binderServices");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(null)).remove("awareservice");
            platform.set(null, null);
        }
    }

    @Test
    public void pedometerCountsTheStepsBetweenReadings() throws Exception {
        give("SDET", "{\"step_count\":100}", "{\"step_count\":130}");
        DaemonHost.Recorder listener = sense(ContextType.PEDOMETER);
        await(listener, 2);
        assertEquals(30, ((Pedometer) listener.items.get(1)).getSteps() - ((Pedometer) listener.items.get(0)).getSteps());
    }

    @Test
    public void panZoomTiltScalesTheGyroReadings() throws Exception {
        give("GYRO", "{\"x\":0,\"y\":0,\"z\":0}", "{\"x\":1,\"y\":0,\"z\":-2}");
        DaemonHost.Recorder listener = sense(ContextType.PANZOOMTILT);
        await(listener, 1);
        PanZoomTiltItem item = (PanZoomTiltItem) listener.items.get(0);
        assertEquals(200, item.getDeltaX());
        assertEquals(0, item.getDeltaY());
        assertEquals(-400, item.getDeltaZ());
    }

    @Test
    public void audioFromTheHubGivesItsClass() throws Exception {
        give("LPE_P", "{\"db\":60,\"audio\":7}", "{\"db\":20,\"audio\":1}");
        DaemonHost.Recorder listener = sense(ContextType.AUDIO);
        await(listener, 2);
        Audio first = ((AudioClassification) listener.items.get(0)).getMostProbableAudio();
        assertEquals(AudioType.SPEECH, first.getName());
        assertEquals(100, first.getProbability());
        assertEquals(AudioType.MUSIC, ((AudioClassification) listener.items.get(1)).getMostProbableAudio().getName());
    }

    @Test
    public void audioFallsBackToClassifyingTheMicrophoneOnceARefusedEnableIsGone() throws Exception {
        // a loud 200 Hz tone at 8000 samples a second
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 200 * t / 8000));
                }
                return size;
            }
        });
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Bundle invalid = new Bundle();
        invalid.putString("option", "{}");
        try {
            sensing.enableSensing(ContextType.AUDIO, invalid);
            fail("enabled with an invalid option");
        } catch (ContextProviderException expected) {
        }
        DaemonHost.Recorder listener = sense(ContextType.AUDIO);
        for (int i = 0; i < 1000 && listener.items.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        assertEquals(1, listener.items.size());
        AudioClassification audio = (AudioClassification) listener.items.get(0);
        assertEquals(AudioType.SPEECH, audio.getAudio().get(0).getName());
        assertEquals(100, audio.getAudio().get(0).getProbability());
        assertEquals(AudioType.MUSIC, audio.getAudio().get(2).getName());
        assertTrue(audio.getAudio().get(2).getProbability() > 90);
    }

    @Test
    public void aUserDefinedGestureIsEnrolledFromTheHubsSamplesAndALaterOneIgnored() throws Exception {
        // This device has the aware system service, whose sensors go by number: 0 the accelerometer,
        // 15 gesture spotting, 40 the gesture engine. The phone lies still, then the gesture is made.
        String[] still = new String[21];
        Arrays.fill(still, "{\"x\":10,\"y\":-20,\"z\":1000}");
        give("0", still);
        String gesture = "{\"sample\":[0,120,480,900,480,120,0]}";
        give("15", gesture, gesture, gesture, gesture, gesture, gesture, gesture, gesture, gesture);
        give("40");
        ShadowServiceManager.addBinderService("awareservice", AwareService.class, new AwareSystemService());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field platform = ProcessingUnitChecker.class.getDeclaredField("platform");
        platform.setAccessible(true);
        platform.set(null, null);
        try {
            DaemonHost.Recorder listener = sense(ContextType.USER_DEFINED_GESTURE);
            await(listener, 5);
            EnrollCode[] codes = {EnrollCode.READY, EnrollCode.STAGE1_SUCCEED, EnrollCode.STAGE2_SUCCEED, EnrollCode.ALL_SUCCEED,
                    EnrollCode.IGNORED};
            for (int i = 0; i < codes.length; i++) {
                assertEquals(codes[i], ((UDGItem) listener.items.get(i)).getEnrollCode());
            }
            assertTrue(new File(Environment.getExternalStorageDirectory(), "user-defined-gesture/dtwgs_template0.txt").isFile());
        } finally {
            // The next test's device has no such service.
            Field services = ShadowServiceManager.class.getDeclaredField("binderServices");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(null)).remove("awareservice");
            platform.set(null, null);
        }
    }

    @Test
    public void aSensorWithoutSamplesIsNotAvailable() throws Exception {
        try {
            sensing.enableSensing(ContextType.GLYPH, null);
            fail("enabled without samples");
        } catch (ContextProviderException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("Sensor not available"));
        }
    }

    @Test
    public void aSampleItsCreatorCannotReadReachesOnError() throws Exception {
        give("STAP", "{\"stap\":7}");
        DaemonHost.Recorder listener = sense(ContextType.TAPPING);
        for (int i = 0; i < 1000 && listener.errors.isEmpty(); i++) {
            DaemonHost.idle();
            Thread.sleep(10);
        }
        assertEquals(ErrorCode.CONTEXT_SENSING_ERROR, listener.errors.get(0).getErrorCode());
        assertTrue(listener.items.isEmpty());
    }
}
