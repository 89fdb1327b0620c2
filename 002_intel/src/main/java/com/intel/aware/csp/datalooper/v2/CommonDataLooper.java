/*
 * Links one context name, and an optional sensor id, to a data node, and passes the node's events
 * on to the looper's callback. startNode builds the node through createNode with an anonymous
 * callback, configures it from the option string and registers it with the poller; stopNode
 * removes that same node from the poller. In the callback, node-added starts the node and reports
 * onStarted, and node-removed stops it and reports onStopped. Each poll maps the node's fd to JSON
 * and wraps it as a value message; errors are escaped into an error message.
 */
package com.intel.aware.csp.datalooper.v2;

public class CommonDataLooper extends DataLooper {
    private String contextName;
    private int sensorId;
    private DataNode node;

    public CommonDataLooper(String context) {
        contextName = context;
        // A sensor id of -1 marks "no sensor type given" and is passed unchanged to createNode.
        sensorId = -1;
    }

    public CommonDataLooper(String context, int sensorType) {
        contextName = context;
        sensorId = sensorType;
    }

    public CommonDataLooper(String context, int sensorType, Integer rate) {
        // Only this constructor forwards a rate to DataLooper; the others use its no-argument
        // constructor.
        super(rate);

        contextName = context;
        sensorId = sensorType;
    }

    @Override
    protected final void startNode(DataPoller poller, String option) throws Exception {
        node = createNode( contextName, sensorId, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                callback().onStarted(looper());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                callback().onStopped(looper());
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer pfd = node.fd();
                    if (pfd == null) {
                        throw new Exception( "node fd is null" );
                    }

                    String value = node.mapFdJson(pfd, contextName);
                    if (value == null) {
                        throw new Exception( "map-fd-to-json failed for " + contextName );
                    }

                    // The value is inserted raw, so it must already be JSON: a value of {"x":1}
                    // yields {"value":{"x":1},"error":"none"}.
                    String data = String.format("{\"value\":%s,\"error\":\"none\"}", value);
                    callback().onData(looper(), data);
                } catch (Exception e) {
                    // Every failure in this method, including the two above, is rethrown wrapped,
                    // with the original as its cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    error = "Error at DataNode of " + contextName + ": " + error;
                    // Backslashes are escaped before quotes so the backslash added for a quote is
                    // not doubled; a"b becomes a\"b.
                    String data = String.format("{\"error\":\"%s\"}",
                            error.replace("\\", "\\\\").replace("\"", "\\\""));
                    callback().onError(looper(), data);
                } catch (Exception e) {
                    // onError declares no exception, so a failure while reporting is printed
                    // rather than thrown.
                    e.printStackTrace();
                }
            }
        });

        if (node == null) {
            throw new Exception( "Failed to create DataNode for " + contextName );
        }

        // The node is configured before the poller gets it.
        node.configFromOption(option);
        poller.addNode(node);
    }

    @Override
    protected final void stopNode(DataPoller poller) throws Exception {
        // This removes the node stored by the last startNode, so stopNode relies on a successful
        // startNode.
        poller.removeNode(node);
    }
}
