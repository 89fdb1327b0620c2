package com.intel.context.service;

import android.os.Parcel;
import android.test.AndroidTestCase;

import java.util.HashSet;
import java.util.Set;

/**
 * Covers only a freshly created, empty map.
 */
public class PolicyMapUnitTest extends AndroidTestCase {
	private PolicyMap policyMap;

	@Override
	public void setUp() throws Exception {
		super.setUp();
		policyMap = new PolicyMap();
	}

	public void testPolicyMapSize() throws Throwable {
		assertTrue(policyMap.size() == 0);
	}

	public void testPolicyMapEmpty() throws Throwable {
		assertTrue(policyMap.empty());
	}

	public void testPolicyMapGetKeys() throws Throwable {
		Set<String> setStrings = new HashSet<String>();
		assertEquals(setStrings, policyMap.getKeys());
	}

	public void testPolicyMapGet() throws Throwable {
		// An absent key yields null, not an empty list.
		assertNull(policyMap.get("aa"));
	}

	public void testPolicyMapContainsKey() throws Throwable {
		assertFalse(policyMap.containsKey("aa"));
	}

	public void testPolicyMapParcel() throws Exception {
		PolicyMap testObject = new PolicyMap(policyMap);
		Parcel parcel = Parcel.obtain();
		testObject.writeToParcel(parcel, 0);
		// Rewinds to the start; without this, reading begins at the end of the written data.
		parcel.setDataPosition(0);
		PolicyMap createFromParcel = PolicyMap.CREATOR
				.createFromParcel(parcel);
		createFromParcel.size();
		assertNotNull(createFromParcel);
		// Passes because equals compares string forms, and two empty Bundles print alike.
		assertEquals(testObject, createFromParcel);
	}
}
