package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.item.Battery;
import com.intel.context.item.Network;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.item.network.NetworkType;
import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.classifiers.FullLikelyHood;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The jobs of RuleLearner: snapshots of states, trained by its timer into suggested rules. */
@RunWith(RobolectricTestRunner.class)
public class RuleLearnerTest {
    private final DaemonHost host = new DaemonHost();
    private final List<RuleLearner> learners = new ArrayList<RuleLearner>();

    /** The host's part: alarms fire as the clock advances. */
    @Before
    public void setUp() {
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void tearDown() throws Exception {
        for (RuleLearner learner : new ArrayList<RuleLearner>(new RuleManager().getActiveLearners())) {
            learner.stop();
        }
        host.stop();
    }

    /** A learner of the network type from the battery's plugged state. */
    private RuleLearner start(String name, int minSamples) throws Exception {
        RuleLearner learner = new RuleLearner(name, "test", new FullLikelyHood(0.7f, minSamples,
                new Action("network.networktype"), Arrays.asList("battery.plugged")));
        learner.start(false);
        DaemonHost.idle();
        return learner;
    }

    private void setNetwork(NetworkType type) throws Exception {
        Network network = new Network();
        network.setNetworkType(type);
        host.sensing.setItem(network, null);
        DaemonHost.idle();
    }

    private void setBattery(int level) throws Exception {
        host.sensing.setItem(new Battery(level, true, BatteryStatus.CHARGING, true), null);
        DaemonHost.idle();
    }

    /** Six snapshots on Wi-Fi and one on mobile, all while plugged. */
    private void feed() throws Exception {
        for (int level = 51; level <= 55; level++) {
            setBattery(level);
        }
        setNetwork(NetworkType.HSPA);
    }

    /** The clock runs an hour, the training interval in REGULAR mode. */
    private static void advanceAnHour() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
    }

    @Test
    public void learnerSuggestsTheRuleItsSnapshotsSupport() throws Exception {
        host.start();
        setNetwork(NetworkType.WIFI);
        setBattery(50);
        RuleLearner learner = start("network", 5);
        RuleLearner demanding = start("network with more samples", 50);
        feed();
        advanceAnHour();

        List<SuggestedRule> suggested = learner.getSuggestedRules();
        assertEquals(1, suggested.size());
        assertEquals(NetworkType.WIFI.toString(), suggested.get(0).getActionValue());
        assertEquals(Collections.singletonMap("battery.plugged", "true"), suggested.get(0).getStates());
        assertTrue(demanding.getSuggestedRules().isEmpty());
    }

    @Test
    public void resetDropsTheSnapshots() throws Exception {
        host.start();
        setNetwork(NetworkType.WIFI);
        setBattery(50);
        RuleLearner learner = start("network", 5);
        feed();
        learner.reset();
        advanceAnHour();
        assertTrue(learner.getSuggestedRules().isEmpty());
    }

    @Test
    public void stopEndsTheCollectionAndAStartedLearnerIsRefused() throws Exception {
        host.start();
        setNetwork(NetworkType.WIFI);
        setBattery(50);
        RuleLearner learner = start("network", 5);
        try {
            learner.start(false);
            fail("started twice");
        } catch (RuleLearnerException expected) {
        }
        assertEquals(Arrays.asList(learner), new RuleManager().getActiveLearners());

        learner.stop();
        assertTrue(new RuleManager().getActiveLearners().isEmpty());
        feed();
        learner.start(false);
        advanceAnHour();
        assertTrue(learner.getSuggestedRules().isEmpty());
    }
}
