/*
 * Pairs a context listener with the Looper it was registered from, so the state manager can post
 * callbacks to that thread and treats the same listener from different loopers as different
 * entries.
 */
package com.intel.context.statemanager;

import android.os.Looper;

import com.intel.context.sensing.ContextTypeListener;

public final class ListenerEntry
{
	private ContextTypeListener listener = null;
	private Looper looper = null;

	public ListenerEntry(ContextTypeListener listener, Looper looper) {
		this.listener = listener;
		this.looper = looper;
	}

	public final ContextTypeListener getListener() {
		return this.listener;
	}

	public final Looper getLooper() {
		return this.looper;
	}

	@Override
	public final int hashCode() {
		// With both fields null the hash is 31; otherwise the listener's hash is added to 961, and
		// a looper's hash is added after multiplying by 31.
		int calc = 31;

		if (this.listener != null) {
			calc = 31 * 31 + this.listener.hashCode();
		}
		if (this.looper != null) {
			calc = calc * 31 + this.looper.hashCode();
		}
		return calc;
	}

	@Override
	public final boolean equals(Object o)
	{
		ListenerEntry other;

		if (o == null)
		{
			return false;
		} 
		if (this == o)
		{
			return true;
		}
		if (getClass() != o.getClass())
		{
			return false;
		}
		if (!(o instanceof ListenerEntry))
		{
			return false;
		}
		other = (ListenerEntry) o;

		// Two entries are equal only when each field is null on both sides or equal by equals.
		if (((this.listener == null) && (other.listener != null)) || ((other.listener == null) && (this.listener != null)))
		{
			return false;
		}
		if (((this.looper == null) && (other.looper != null)) || ((other.looper == null) && (this.looper != null)))
		{
			return false;
		}
		if ((this.listener != null) && (!this.listener.equals(other.listener)))
		{
			return false;
		}
		if ((this.looper != null) && (!this.looper.equals(other.looper)))
		{
			return false;
		}
		return true;
	}
}
