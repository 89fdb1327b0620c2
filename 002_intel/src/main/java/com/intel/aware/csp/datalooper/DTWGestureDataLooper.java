/*
 * Runs a dynamic-time-warping gesture session on the poller in one of two modes, chosen by the
 * JSON option given to onStart. In match mode a single node is configured with stored templates,
 * and each poll reports the matched gesture number to the client as JSON. In enroll mode three
 * nodes run together. Accelerometer samples hold the session back until the device has stayed
 * within fixed ranges for a run of samples. Gesture samples are then fed to the native DTW code,
 * which counts repetitions and yields a template that is written to external storage. The mode
 * saved at start decides which nodes onStop removes, and enrollReady and stableCount are shared
 * between the accelerometer and gesture callbacks.
 */
package com.intel.aware.csp.datalooper;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

/**
 * DataLooper.start calls onStart once per run, and stop calls onStop with the same poller.
 */
public class DTWGestureDataLooper extends DataLooper {

    private static final String TAG = "DTWGestureDataLooper";
    /**
     * Compared against Option.mode; any other value makes onStart throw.
     */
    private static final int OPERATION_MODE_MATCH = 4;
    private static final int OPERATION_MODE_ENROLL = 1;

    /**
     * Index 0 backs classMask bit 1 and template1, and index 1 backs bit 2 and template2. An index
     * other than 0 or 1 throws inside loadTemplate or saveTemplate and is caught there, giving
     * null or false.
     */
    private static String[] templateFileNames = new String[]{"dtwgs_template0.txt", "dtwgs_template1.txt"};

    /**
     * Used only in enroll mode; dtwInit and dtwClean are tied to the gesture node's add and remove
     * events.
     */
    private DTWGestureJni dtwJni;
    private OptionT templateOption;
    private DataNode dtwNode;
    /**
     * Mode from the last onStart, read by onStop to decide which nodes to remove.
     */
    private int mode;
    /**
     * Template slot (config.index) that a completed enrollment is saved into.
     */
    private int enrollIndex;

    private DataNode accelNode;
    private DataNode gsNode;
    /**
     * Set by the accelerometer callback once the stillness run is long enough; the gesture
     * callback discards samples until it is true. It is cleared only in onStart, so each session
     * gives at most one ready signal.
     */
    private boolean enrollReady;
    /**
     * Length of the current run of consecutive in-range accelerometer samples; any out-of-range
     * sample resets it to zero.
     */
    private int stableCount;

    public DTWGestureDataLooper() {
        dtwJni = new DTWGestureJni();
    }

    @Override
    protected final void onStart(final DataPoller poller, final String rawOption) throws Exception {

        // Reset first so a previous session's ready state cannot carry into this one, whatever
        // mode follows.
        enrollReady = false;

        // Gson returns null for a null or empty option string; that is turned into an exception,
        // which DataLooper.start rewraps and uses to mark the looper not running.
        final Option config = getGson().fromJson(rawOption, Option.class);
        if (config == null) {
            throw new Exception("option fromJson failed");
        }

        // Stored before the mode is checked; onStop ignores values other than the two known modes.
        mode = config.mode;

        if (config.mode == OPERATION_MODE_MATCH) {

            // In match mode this node alone drives the looper: its add and remove events report
            // started and stopped to the client.
            dtwNode = createNode("dtwgs", 40, new DataNode.Callback() {

                @Override
                public void onNodeAdded(final DataNode node) throws Exception {
                    node.start();
                    getCallback().onStarted(asLooper());
                }

                @Override
                public void onNodeRemoved(final DataNode node) throws Exception {
                    node.stop();
                    getCallback().onStopped(asLooper());
                }

                @Override
                public void onNodePolled(final DataNode node) throws Exception {

                    try {

                        // A null descriptor means nothing can be read, so the poll fails here
                        // instead of reading.
                        final Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }

                        final Map map = node.mapFromFd(fd, "dtwgs_data");

                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }
                        // The cast assumes the decoded map stores gsnum as an Integer; any other
                        // type throws ClassCastException, which the catch below wraps.
                        final Integer gsnum = (Integer) map.get("gsnum");
                        if (gsnum == null) {
                            throw new Exception("gsnum is null from map");
                        }

                        // Example: gsnum 2 gives JSON with value.dtwgesture "2" and error "none".
                        final MatchData matchData = new MatchData();
                        matchData.value = new MatchData.MatchDataValue(Integer.toString(gsnum));
                        final String matchjson = getGson().toJson(matchData);
                        getCallback().onData(asLooper(), matchjson);

                    } catch (final Exception err) {
                        // Every failure, including the checks above, reaches the caller of
                        // onNodePolled wrapped in a new Exception.
                        throw new Exception(err);
                    }
                }

                @Override
                public void onError(final DataNode node, final String message) {

                    try {
                        // value stays null, so Gson omits it by default and the JSON carries only
                        // the error text.
                        final MatchData matchdata = new MatchData();
                        matchdata.error = "Error in Reading Thread of DTWGS Match: " + message;
                        final String errjson = getGson().toJson(matchdata);
                        getCallback().onError(asLooper(), errjson);
                    } catch (final Exception err) {
                        // Failures while reporting an error are only printed, since onError
                        // declares no exception.
                        err.printStackTrace();
                    }
                }
            });

            if (dtwNode == null) {
                throw new Exception("Failed to create DataNode DTWGS");
            }

            // Copies the caller's settings into the form the match node is configured with, with
            // the template strings added below.
            templateOption = new OptionT();
            templateOption.mode = config.mode;
            templateOption.index = config.index;
            templateOption.classMask = config.classMask;
            templateOption.level = config.level;
            templateOption.template1 = null;
            templateOption.template2 = null;

            // Bit 1 selects class 0 and loads its file; a missing, empty or unreadable file leaves
            // template1 null.
            if ((config.classMask & 1) != 0) {
                final String template = loadTemplate(0);
                if (template != null) {
                    templateOption.template1 = template;
                } else {
                    Log.d(TAG, "null returned by loadTemplate 0");
                }
            }

            if ((config.classMask & 2) != 0) {
                final String template = loadTemplate(1);
                if (template != null) {
                    templateOption.template2 = template;
                } else {
                    Log.d(TAG, "null returned by loadTemplate 1");
                }
            }

            // If user chooses a class without template then switch off the bit in classMask.
            if (templateOption.template1 == null) {
                // Example: classMask 3 with only template file 0 present becomes 1, so the node is
                // asked to match class 0 only.
                templateOption.classMask &= ~1;
            }
            if (templateOption.template2 == null) {
                templateOption.classMask &= ~2;
            }

            // Now if both classes were switched off then there is no gesture to be matched.
            if (templateOption.template1 == null && templateOption.template2 == null) {
                // This also covers a classMask with neither bit set, because then no template is
                // loaded at all.
                throw new Exception("No template chosen");
            }

            // OptionT has no shCont or shRate fields, so configFromOption falls back to continuous
            // 0 and rate 1. It keeps this whole JSON, templates included, as the node option.
            final String json = getGson().toJson(templateOption);
            dtwNode.configFromOption(json);
            poller.addNode(dtwNode);

        } else if (config.mode == OPERATION_MODE_ENROLL) {

            // Remembered for saveTemplate; it is not range-checked here, so a bad index only shows
            // up later as a "fail" result.
            enrollIndex = config.index;
            // In enroll mode this node only receives the raw option and is started and stopped
            // with the others; its polls and errors are ignored.
            dtwNode = createNode("dtwgs", 40, new DataNode.Callback() {

                @Override
                public void onNodeAdded(final DataNode node) throws Exception {
                    node.start();
                }

                @Override
                public void onNodeRemoved(final DataNode node) throws Exception {
                    node.stop();
                }

                @Override
                public void onNodePolled(final DataNode node) throws Exception {
                }

                @Override
                public void onError(final DataNode node, final String message) {
                }
            });

            if (dtwNode == null) {
                throw new Exception("Failed to create DataNode DTWGS");
            }

            // Counters restart so the stillness check needs a fresh run in this session.
            enrollReady = false;
            stableCount = 0;

            accelNode = createNode("accel", 0, new DataNode.Callback() {

                @Override
                public void onNodeAdded(final DataNode node) throws Exception {
                    node.start();
                }

                @Override
                public void onNodeRemoved(final DataNode node) throws Exception {
                    node.stop();
                }

                @Override
                public void onNodePolled(final DataNode node) throws Exception {

                    try {

                        final Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }

                        final Map map = node.mapFromFd(fd, "accel_data");

                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }
                        final Integer x = (Integer) map.get("x");
                        if (x == null) {
                            throw new Exception("x is null from map");
                        }
                        final Integer y = (Integer) map.get("y");
                        if (y == null) {
                            throw new Exception("y is null from map");
                        }
                        final Integer z = (Integer) map.get("z");
                        if (z == null) {
                            throw new Exception("z is null from map");
                        }

                        // Once ready, samples are still fetched but no longer checked, so "ready"
                        // is sent only once per session.
                        if (enrollReady) {
                            return;
                        }

                        // Example: x=40, y=-30, z=980 gives sqrt(1600+900+960400) = sqrt(962900),
                        // which is about 981. That is inside 700..1300, and every axis passes, so
                        // the run grows by one.
                        final int mag = (int) Math.sqrt(x * x + y * y + z * z);

                        // Count consecutive samples with the device lying still and face up.
                        if ((mag <= 1300) && (mag >= 700) &&
                            (x >= -150) && (x <= 150) &&
                            (y >= -150) && (y <= 150) &&
                            (z >= 700) && (z <= 1300)) {
                            stableCount++;
                        } else {
                            stableCount = 0;
                        }

                        // The run must exceed 20, meaning 21 consecutive qualifying samples,
                        // before the client gets "ready". The counter is cleared afterwards.
                        if (stableCount > 20) {

                            enrollReady = true;
                            stableCount = 0;
                            final EnrollData enrolldata = new EnrollData();
                            enrolldata.value = new EnrollData.EnrollDataValue("ready");
                            final String enrolljson = getGson().toJson(enrolldata);
                            getCallback().onData(asLooper(), enrolljson);
                            Log.i(TAG, "dtwgs acc ready polled");
                        }

                    } catch (final Exception err) {
                        throw new Exception(err);
                    }
                }

                @Override
                public void onError(final DataNode node, final String message) {

                    try {
                        final EnrollData enrolldata = new EnrollData();
                        enrolldata.error = "Error in Reading Thread of DTWGS acc enroll: " + message;
                        final String errjson = getGson().toJson(enrolldata);
                        getCallback().onError(asLooper(), errjson);
                    } catch (final Exception err) {
                        err.printStackTrace();
                    }
                }
            });
            if (accelNode == null) {
                throw new Exception("Failed to create DataNode Accel");
            }

            // This node owns the native DTW lifetime and the started/stopped reports in enroll
            // mode. dtwInit runs before the node starts, and dtwClean runs after it stops.
            gsNode = createNode("gs", 15, new DataNode.Callback() {

                @Override
                public void onNodeAdded(final DataNode node) throws Exception {
                    dtwJni.dtwInit();
                    node.start();
                    getCallback().onStarted(asLooper());
                }

                @Override
                public void onNodeRemoved(final DataNode node) throws Exception {
                    node.stop();
                    dtwJni.dtwClean();
                    getCallback().onStopped(asLooper());
                }

                @Override
                public void onNodePolled(final DataNode node) throws Exception {

                    short[] Rsamples = null;

                    try {

                        final Integer fd = node.fd();
                        if (fd == null) {
                            throw new Exception("node fd is null");
                        }

                        final Map map = node.mapFromFd(fd, "gs_data");
                        if (map == null) {
                            throw new Exception("map from fd failed");
                        }

                        // The map is fetched before this check, so samples arriving before the
                        // ready signal are read and then discarded.
                        if (!enrollReady) {
                            return;
                        }

                        final int[] sample = (int[]) map.get("sample");
                        if (sample == null) {
                            throw new Exception("sample is null from map");
                        }

                        // The native call takes 16-bit samples, and the cast keeps only each
                        // value's low 16 bits; for example, 70000 becomes 4464.
                        Rsamples = new short[sample.length];
                        for (int i = 0; i < sample.length; i++) {
                            Rsamples[i] = (short) sample[i];
                        }

                        // enroll_flag: 0 = processed, 1 = too little force, 2 = unlike gesture.
                        final DTWGSData packet = dtwJni.dtwProcess(Rsamples, Rsamples.length);

                        // Under flag 0, enroll_cnt 1 or 2 is reported as a progress count and 3
                        // saves the template. Any other count, 0 or above 3, is reported as
                        // "ignore". Flags other than 0, 1 and 2 send nothing to the client.
                        if (packet.enroll_flag == 0) {

                            if ((packet.enroll_cnt < 3) && (packet.enroll_cnt > 0)) {

                                // Report how many gestures have been enrolled so far.
                                final EnrollData enrolldata = new EnrollData();
                                enrolldata.value = new EnrollData.EnrollDataValue(Integer.toString(packet.enroll_cnt));
                                final String enrolljson = getGson().toJson(enrolldata);
                                getCallback().onData(asLooper(), enrolljson);
                                Log.i(TAG, "enroll count polled");

                            } else if (packet.enroll_cnt == 3) {

                                // Three gestures enrolled: store the resulting template.
                                if (saveTemplate(packet.buf, packet.size, enrollIndex)) {

                                    final EnrollData enrolldata = new EnrollData();
                                    enrolldata.value = new EnrollData.EnrollDataValue("success");
                                    final String enrolljson = getGson().toJson(enrolldata);
                                    getCallback().onData(asLooper(), enrolljson);

                                } else {

                                    // saveTemplate returns false when storage is not mounted, the
                                    // index has no file name, or writing throws; the client sees
                                    // only "fail".
                                    Log.d(TAG, "create template failed");

                                    final EnrollData enrolldata = new EnrollData();
                                    enrolldata.value = new EnrollData.EnrollDataValue("fail");
                                    final String enrolljson = getGson().toJson(enrolldata);
                                    getCallback().onData(asLooper(), enrolljson);
                                }

                            } else {

                                final EnrollData enrolldata = new EnrollData();
                                enrolldata.value = new EnrollData.EnrollDataValue("ignore");
                                final String enrolljson = getGson().toJson(enrolldata);
                                getCallback().onData(asLooper(), enrolljson);
                                Log.i(TAG, "enroll ignore polled");
                            }

                        } else if (packet.enroll_flag == 1) {

                            final EnrollData enrolldata = new EnrollData();
                            enrolldata.value = new EnrollData.EnrollDataValue("small_force");
                            final String enrolljson = getGson().toJson(enrolldata);
                            getCallback().onData(asLooper(), enrolljson);
                            Log.i(TAG, "enroll excep small force polled");

                        } else if (packet.enroll_flag == 2) {

                            final EnrollData enrolldata = new EnrollData();
                            enrolldata.value = new EnrollData.EnrollDataValue("unlike");
                            final String enrolljson = getGson().toJson(enrolldata);
                            getCallback().onData(asLooper(), enrolljson);
                            Log.i(TAG, "enroll excep unlike polled");

                        }
                    } catch (final Exception err) {
                        throw new Exception(err);
                    }
                }

                @Override
                public void onError(final DataNode node, final String message) {

                    try {
                        final EnrollData enrolldata = new EnrollData();
                        enrolldata.error = "Error in Reading Thread of DTWGS GS in enroll: " + message;
                        final String errjson = getGson().toJson(enrolldata);
                        getCallback().onError(asLooper(), errjson);
                    } catch (final Exception err) {
                        err.printStackTrace();
                    }
                }
            });
            if (gsNode == null) {
                throw new Exception("Failed to create DataNode Spotting");
            }

            // Each node gets its own rate: the DTW node receives the caller's raw option, and the
            // two sensor nodes get no option. Nodes are added in the order dtw, accel, gesture.
            dtwNode.config(1, 0, rawOption, 0);
            poller.addNode(dtwNode);
            accelNode.config(10, 0, null, 0);
            poller.addNode(accelNode);
            gsNode.config(1, 0, null, 0);
            poller.addNode(gsNode);
        } else {
            Log.e(TAG, "Unsupported operation mode");
            throw new Exception("Unsupported operation mode");
        }
    }

    /**
     * Returns the first line of the template file, which saveTemplate writes as a single hex line.
     * It returns null when storage is not mounted, the directory or file is missing, the file is
     * empty, or reading throws.
     */
    private String loadTemplate(final int templateIndex) {

        BufferedReader buff = null;
        FileReader in = null;

        try {

            if (!isStorageMounted()) {
                return null;
            }

            File path = Environment.getExternalStorageDirectory();
            final File dir = new File(path.getPath() + "/user-defined-gesture");
            Log.d(TAG, dir.toString());

            if (!dir.exists()) {
                Log.d(TAG, "The specified directory does not exist...");
                return null;
            }
            // A templateIndex past the two names throws ArrayIndexOutOfBoundsException, which is
            // caught below and turned into null.
            path = new File(dir.toString() + "/" + templateFileNames[templateIndex]);

            String line = null;

            if (path.isFile() && path.exists()) {
                in = new FileReader(path);
                buff = new BufferedReader(in);
                line = buff.readLine();
                if (line != null) {
                    Log.i(TAG, "line read: " + line);
                }
            } else {
                Log.e(TAG, "Can not open specified file");
            }

            return line;

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the early returns; both readers are still null
            // there and are skipped.
            try {
                if (buff != null) {
                    buff.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the template as one line: gestSize as four hex digits, then two hex digits for each
     * of the first gestSize bytes of buff. Example: gestSize 2 with bytes 0x01 and 0x2a writes
     * "0002012a". Returns true only when the write completed.
     */
    private boolean saveTemplate(final byte[] buff, final int gestSize, final int templateIndex) {

        BufferedWriter bw = null;
        FileWriter wr = null;

        try {

            if (!isStorageMounted()) {
                return false;
            }

            File path = Environment.getExternalStorageDirectory();
            final File dir = new File(path.getPath() + "/user-defined-gesture");
            Log.d(TAG, dir.toString());

            if (!dir.exists()) {
                Log.d(TAG, "make dir ...");
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the writer throws and the method returns false.
                dir.mkdirs();
            }
            path = new File(dir.toString() + "/" + templateFileNames[templateIndex]);

            boolean exist = path.exists();
            if (!exist) {
                path.createNewFile();
                path = new File(dir.toString() + "/" + templateFileNames[templateIndex]);
            }

            wr = new FileWriter(path); //clear contents

            bw = new BufferedWriter(wr);

            // The capacity matches the four-digit header plus two characters per byte. A gestSize
            // larger than buff.length throws inside the loop and gives false.
            final StringBuilder sb = new StringBuilder(4 + 2 * gestSize);
            sb.append(String.format("%04x", gestSize));
            for (int i = 0; i < gestSize; ++i) {
                sb.append(String.format("%02x", buff[i]));
            }

            sb.append("\n");
            bw.write(sb.toString(), 0, sb.length());
            // Closing here flushes the data before returning true; the second close in finally has
            // no further effect on an already closed writer.
            bw.close();

            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (wr != null) {
                    wr.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount also returns false and both loading and
     * saving are refused.
     */
    private static boolean isStorageMounted() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            Log.d(TAG, "Can not read/write the storage media");
            return false;
        }
    }

    @Override
    protected final void onStop(final DataPoller poller) throws Exception {
        // Uses the mode saved by onStart. DataLooper.stop only calls this while running, and a
        // failed onStart leaves the looper not running.
        if (mode == OPERATION_MODE_MATCH) {
            poller.removeNode(dtwNode);
        } else if (mode == OPERATION_MODE_ENROLL) {
            poller.removeNode(dtwNode);
            poller.removeNode(accelNode);
            poller.removeNode(gsNode);
        }
    }

    /**
     * Parsed from the raw start option; fields missing from the JSON stay 0.
     */
    public static class Option{
        public int mode;
        public int index;
        public int classMask;
        public int level;
    }

    /**
     * Serialized as the match node's option; the template fields hold the hex lines from
     * loadTemplate, or null.
     */
    public static class OptionT{
        public int mode;
        public int index;
        public int classMask;
        public int level;
        public String template1;
        public String template2;
    }

    /**
     * Reply for match mode: value holds the gesture number as text on success, and error holds a
     * message on failure and "none" otherwise.
     */
    public static class MatchData {
        public MatchDataValue value;
        public String error = "none";
        public static class MatchDataValue {
            public String dtwgesture;
            public MatchDataValue(final String value) {
                this.dtwgesture = value;
            }
        }
    }

    /**
     * Reply for enroll mode; dtwgs_enroll is "ready", a count of "1" or "2", "success", "fail",
     * "ignore", "small_force" or "unlike".
     */
    public static class EnrollData {
        public EnrollDataValue value;
        public String error = "none";
        public static class EnrollDataValue {
            public String dtwgs_enroll;
            public EnrollDataValue(final String value) {
                this.dtwgs_enroll = value;
            }
        }
    }
}
