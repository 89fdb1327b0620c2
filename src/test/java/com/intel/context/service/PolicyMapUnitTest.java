/*
 * Unit tests run under Robolectric, which supplies the Android Parcel class. They check that a
 * newly built PolicyMap looks empty through each accessor and that a copy of it survives a Parcel
 * round trip unchanged.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PolicyMapUnitTest {
	private PolicyMap policyMap;

	/**
	 * A fresh map is built before each test, so no test sees entries left by another.
	 */
	@Before
	public void setUp() throws Exception {
		policyMap = new PolicyMap();
	}

	@Test
	public void testPolicyMapSize() throws Throwable {
		assertTrue(policyMap.size() == 0);
	}

	@Test
	public void testPolicyMapEmpty() throws Throwable {
		assertTrue(policyMap.empty());
	}

	@Test
	public void testPolicyMapGetKeys() throws Throwable {
		Set<String> setStrings = new HashSet<String>();
		// An empty map must report an empty key set, compared by set equality rather than
		// identity.
		assertEquals(setStrings, policyMap.getKeys());
	}

	@Test
	public void testPolicyMapGet() throws Throwable {
		assertNull(policyMap.get("aa"));
	}

	@Test
	public void testPolicyMapContainsKey() throws Throwable {
		assertFalse(policyMap.containsKey("aa"));
	}

	@Test
	public void testPolicyMapParcel() throws Exception {
		PolicyMap testObject = new PolicyMap(policyMap);
		Parcel parcel = Parcel.obtain();
		testObject.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data, so it is reset to zero before
		// CREATOR reads the same bytes back.
		parcel.setDataPosition(0);
		PolicyMap createFromParcel = PolicyMap.CREATOR
				.createFromParcel(parcel);
		createFromParcel.size();
		assertNotNull(createFromParcel);
		// Passes because equals compares the contents, and both maps are empty.
		assertEquals(testObject, createFromParcel);
	}
}
