/*
 * Base for one context's data source and for the callback the poller drives for it. Subclasses
 * implement availability, start, stop, descriptor access and descriptor-to-JSON mapping, and read
 * the rate, continuous and extraOptions that configFromOption sets. NodeCallback ties a node to
 * its NodeDataLooper: it starts or stops the node when it is added or removed. On each poll it
 * turns the node's descriptor into JSON for the looper's callback. Two static helpers parse
 * comma-separated, bracketed argument strings.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.ParcelFileDescriptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public abstract class DataNode
{
	public static class NodeCallback
	{
		final NodeDataLooper looper;

		NodeCallback(NodeDataLooper looper)
		{
			this.looper = looper;
		}

		public void onNodeAdded(DataNode node) throws Exception
		{
			node.start();
			looper.getCallback().onStarted(looper.getSelf());
		}

		public void onNodeRemoved(DataNode node) throws Exception
		{
			node.stop();
			looper.getCallback().onStopped(looper.getSelf());
		}

		public void onNodePolled(DataNode node) throws Exception
		{
			try {
				Integer fd = node.getFd();
				if (fd == null) {
					throw new Exception("node fd is null");
				}

				String data = node.mapFdToJson(fd, looper.contextName);
				if (data == null) {
					throw new Exception("map-fd-to-json failed for " + looper.contextName);
				}

				// The node's JSON is spliced in unescaped as the value, so {"n":3} becomes
				// {"value":{"n":3},"error":"none"}.
				String response = String.format("{\"value\":%s,\"error\":\"none\"}", data);
				looper.getCallback().onData(looper.getSelf(), response);

			} catch (Exception e) {
				throw new Exception(e);
			}
		}

		public void onError(String msg) {
			try {
				msg = "Error at DataNode of " + looper.contextName + ": " + msg;
				// JsonPrimitive quotes and escapes the message, so quotes or backslashes in it
				// still yield valid JSON.
				String text = String.format("{\"error\":%s}", new JsonPrimitive(msg).toString());
				looper.getCallback().onError(looper.getSelf(), text);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	protected final String name;
	protected final int id;

	private NodeCallback callback;

	/**
	 * Set by subclasses that read through a descriptor stream. Closing it also closes the
	 * descriptor it wraps.
	 */
	protected ParcelFileDescriptor.AutoCloseInputStream stream;

	protected int rate = 1;
	protected int delay = 0;
	protected String extraOptions = null;
	protected int continuous = 0;

	public DataNode(String name, int id, NodeCallback cb)
	{
		this.name = name;
		this.id = id;
		this.callback = cb;
	}

	/**
	 * A null option leaves the current settings untouched. shCont and shRate are removed, with
	 * defaults 0 and 1, and the remaining keys become extraOptions, or null if none remain. For
	 * example, {"shRate":5,"x":1} gives rate 5, continuous 0 and extraOptions {"x":1}. JSON that is
	 * not an object throws, wrapped.
	 */
	public final void configFromOption(String option) throws Exception
	{
		if (option == null) {
			return;
		}

		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(option).getAsJsonObject();

			this.continuous = jsonObject.has("shCont") ? jsonObject.get("shCont").getAsInt() : 0;
			this.rate = jsonObject.has("shRate") ? jsonObject.get("shRate").getAsInt() : 1;

			jsonObject.remove("shCont");
			jsonObject.remove("shRate");

			if (jsonObject.entrySet().size() > 0) {
				this.extraOptions = jsonObject.toString();
			} else {
				this.extraOptions = null;
			}

			this.delay = 0;

		} catch (Exception e) {
			throw new Exception(e);

		}
	}

	public abstract boolean isAvailable();

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract Integer getFd();

	public abstract String mapFdToJson(int fd, String contextName);

	public final NodeCallback getCallback()
	{
		return callback;
	}

	/**
	 * Splits at commas that are outside parentheses and outside single quotes; quotes are tracked
	 * by counting them and checking for an even count. For "a,(b,c),'d,e'" the result is "a",
	 * "(b,c)" and "'d,e'". An empty string gives one empty element, and pieces are not trimmed.
	 */
	public static Object[] splitArgs(String args)
	{
		List<String> list = new ArrayList<String>();

		int bracketDepth = 0;
		int start = 0;
		int quotes = 0;

		for (int i = 0; i < args.length(); ++i) {
			char c = args.charAt(i);

			if (c == '\'') {
				quotes++;
			}

			if (quotes % 2 == 0) {
				if (c == '(') {
					bracketDepth++;
				}

				if (c == ')') {
					bracketDepth--;
				}

				if (c == ',' && bracketDepth == 0) {
					list.add(args.substring(start, i));
					start = i + 1;
				}
			}
		}

		list.add(args.substring(start));

		return list.toArray();
	}

	public static boolean isWrapped(String str)
	{
		// True only when the bracket at the start is the one closed by the final character.
		// "(a(b))" is wrapped, but "(a)(b)" is not, because depth returns to 0 at index 2.
		if (!str.startsWith("(") || !str.endsWith(")")) {
			return false;
		}

		int depth = 0;
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			if (c == '(') {
				depth++;
			}
			if (c == ')') {
				depth--;

				if (depth == 0) {
					if (i == str.length() - 1) {
						return true;
					} else {
						return false;
					}
				}
			}
		}

		return false;
	}
}
