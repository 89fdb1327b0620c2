/*
 * Streams any named context from a polled data node as JSON strings, with the node doing the
 * conversion. The context name given at construction names the node and the conversion. onStart
 * creates, configures and adds the node to the poller; the callback starts or stops it and wraps
 * each poll result and error in a JSON envelope. onStop removes the node stored by onStart.
 */
package com.intel.aware.csp.datalooper;

public class CommonDataLooper extends DataLooper {

    /**
     * Used for the node name, the JSON conversion and every message.
     */
    private String contextName;
    private DataNode node;

    public CommonDataLooper(String name) {
        contextName = name;
    }

    @Override
    protected final void onStart(DataPoller poller, String option) throws Exception {
        // The name is the only node setting that varies between instances.
        node = createNode(contextName, -1, new DataNode.Callback() {

            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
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

                    // The returned text is placed into the envelope unchanged, so it must already
                    // be valid JSON.
                    String json = node.mapFdJson(nodeFd, contextName);
                    if (json == null) {
                        throw new Exception(new StringBuilder()
                            .append("map-fd-to-json failed for ")
                            .append(contextName)
                            .toString());
                    }

                    //<data> = { "value":<json>, "error":"none" }
                    String result = String.format("{\"value\":%s,\"error\":\"none\"}", json);
                    // For a json of {"n":1} the looper delivers {"value":{"n":1},"error":"none"}.
                    getCallback().onData(asLooper(), result);

                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String errMsg) {
                try {
                    String errorInfo = new StringBuilder()
                            .append("Error at DataNode of ")
                            .append(contextName)
                            .append(": ")
                            .append(errMsg)
                            .toString();

                    // escape backslashes and quotes so the message stays a valid JSON string
                    errorInfo = errorInfo.replace("\\", "\\\\").replace("\"", "\\\"");

                    //<error> = { "error": <errorInfo> }
                    String error = String.format(("{\"error\":\"%s\"}"), errorInfo);
                    // For errMsg bad "x" on context Foo this sends {"error":"Error at DataNode of
                    // Foo: bad \"x\""}.
                    getCallback().onError(asLooper(), error);

                } catch (Exception e) {
                    // onError cannot throw, so failures here are only printed.
                    e.printStackTrace();
                }
            }
        });
        if (node == null) {
            throw new Exception(new StringBuilder()
                .append("Failed to create DataNode for ")
                .append(contextName)
                .toString());
        }
        // Configured from the option string before the poller gets the node.
        node.configFromOption(option);
        poller.addNode(node);
    }

    @Override
    protected final void onStop(DataPoller poller) throws Exception {
        poller.removeNode(node);
    }

}
