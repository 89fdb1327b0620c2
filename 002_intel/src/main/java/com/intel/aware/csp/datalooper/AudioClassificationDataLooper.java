/*
 * Turns audio classification messages from a polled data node into JSON strings for the looper
 * callback. onStart builds the node, configures it from the option string and adds it to the
 * poller. The node callback starts the node and applies its option as a property, decodes each
 * packed message into a label and a level, and reports errors as JSON. onStop removes the node
 * stored by onStart.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class AudioClassificationDataLooper extends DataLooper {

    /**
     * Indexed by the decoded type id; index 7 serves negative ids.
     */
    static String[] audioLabels = { "Crowd", "Music", "Mechanical", "Motion", "Male", "Female", "Silence" , "unknown" };

    public static class AudioData {

        public static class AudioDataValue {
            public String audio;
            public int db;

            public AudioDataValue(String inAudio, int indb) {
                this.audio = inAudio;
                this.db = indb;
            }
        }

        /**
         * A single reading per message, not a list.
         */
        public AudioDataValue value;
        public String error="none";
    }

    private DataNode node;

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {

        node = createNode("ac", 7, new DataNode.Callback() {

            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                // Reads the option from the looper's own node field, not from the callback
                // parameter, after the node has started.
                node.setProperty(AudioClassificationDataLooper.this.node.option());
                getCallback().onStarted(asLooper());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                getCallback().onStopped(asLooper());
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer nodeFd = node.fd();
                    if (nodeFd == null) {
                        throw new Exception("node fd is null");
                    }

                    Map<?, ?> lpeMap = node.mapFromFd(nodeFd, "lpe_phy_data");
                    if (lpeMap == null) {
                        throw new Exception("map from fd failed");
                    }

                    // A null, or a value that is not an Integer, ends the poll with an exception.
                    Integer lpeMsg = (Integer)lpeMap.get("lpe_msg");
                    if (lpeMsg == null) {
                        throw new Exception("lpe_msg is null from map");
                    }

                    // Low 16 bits, read as a signed short, give the type and high 16 bits give db;
                    // for 0x00280002 the type is 2 ("Mechanical") and db is 40.
                    short audioTypeId = (short)(lpeMsg.intValue());
                    short db = (short)(lpeMsg.intValue() >> 16);

                    AudioData audioData = new AudioData();
                    String audioType;
                    // A type id whose low 16 bits have the top bit set is negative after the cast
                    // and maps to "unknown".
                    if (audioTypeId >= 0) {
                        audioType = audioLabels[audioTypeId];
                    } else {
                        audioType = audioLabels[7];
                    }
                    audioData.value = new AudioData.AudioDataValue(audioType, db);

                    String result = getGson().toJson(audioData);
                    getCallback().onData(asLooper(), result);

                } catch (Exception e) {
                    // Every failure is rethrown wrapped in a new Exception.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errMsg) {
                try {
                    AudioData nodeAudioData = new AudioData();
                    nodeAudioData.error = "Error in Reading Thread of Audio: " + errMsg;
                    String nodeResult = getGson().toJson(nodeAudioData);
                    getCallback().onError(asLooper(), nodeResult);

                } catch (Exception e) {
                    // onError cannot throw, so failures while reporting are only printed.
                    e.printStackTrace();
                }
            }

        });
        // Throwing here keeps a null node from being configured or added to the poller.
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        node.configFromOption(option);
        poller.addNode(node);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        poller.removeNode(node);
    }

}
