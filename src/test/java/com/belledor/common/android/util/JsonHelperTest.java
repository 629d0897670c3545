package com.belledor.common.android.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	@Test
	public void toMapKeysByNameAndKeepsTheLastValue() throws Exception {
		JSONArray params = new JSONArray("[{\"name\":\"Id\",\"value\":\"1\"},"
				+ "{\"name\":\"items\",\"value\":[\"a\",\"b\"]},{\"name\":\"Id\",\"value\":\"2\"}]");
		HashMap<String, String> map = JsonHelper.toMap(params, "name", "value");
		assertEquals(2, map.size());
		assertEquals("2", map.get("Id"));
		// PolicySummaryManager parses a nested value again as an array.
		assertEquals("b", new JSONArray(map.get("items")).getString(1));
	}

	@Test
	public void listItemsTurnBackIntoObjects() throws Exception {
		// As AbstractApplicationPolicyReceiver reads the apps of a policy.
		JSONArray apps = new JSONArray("[{\"packageId\":\"com.a\",\"appName\":\"A\",\"tags\":[1]},"
				+ "{\"packageId\":\"com.b\",\"appName\":\"B\"}]");
		List<String> names = new ArrayList<String>();
		for (Object app : JsonHelper.toList(apps)) {
			JSONObject json = (JSONObject) JsonHelper.toJSON(app);
			names.add(json.getString("packageId"));
		}
		assertEquals("[com.a, com.b]", names.toString());
		assertEquals(1, ((JSONObject) JsonHelper.toJSON(JsonHelper.toList(apps).get(0))).getJSONArray("tags").getInt(0));
		assertTrue(JsonHelper.isEmptyArray(new JSONArray()));
		assertFalse(JsonHelper.isEmptyArray(apps));
	}
}
