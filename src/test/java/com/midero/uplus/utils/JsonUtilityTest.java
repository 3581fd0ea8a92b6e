/*
 * Checks that JsonUtility.jsonNodeToInt turns a numeric string into its number, and that the
 * string "null", non-numeric text and a null node each give -1.
 */
package com.midero.uplus.utils;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilityTest {

	/** Entity numbers pass through the decryptor; "null" and what is no number read as -1. */
	@Test
	public void entityNumbersReadThroughTheDecryptor() throws Exception {
		// All three values are JSON strings, so the "5" must be parsed from text rather than read
		// as a numeric node.
		JsonNode node = JsonUtility.getObjectMapper().readTree("{\"point\":\"5\",\"year\":\"null\",\"type\":\"单选\"}");
		assertEquals(5, JsonUtility.jsonNodeToInt(node.get("point")));
		assertEquals(-1, JsonUtility.jsonNodeToInt(node.get("year")));
		assertEquals(-1, JsonUtility.jsonNodeToInt(node.get("type")));
		assertEquals(-1, JsonUtility.jsonNodeToInt(null));
	}
}
