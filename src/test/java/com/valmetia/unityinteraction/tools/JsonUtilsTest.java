/*
 * Pins JsonUtils' conversion rules: parse and parseObject both turn each value, booleans and
 * numbers included, into its string (true gives "true", 7 gives "7"); parseArray yields a list,
 * map(404, null) gives null, and an empty list maps to "[]".
 */
package com.valmetia.unityinteraction.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void messageRules() {
        String json = "{\"platform\":\"1\",\"vip\":true,\"level\":7}";
        Map<String, String> expected = new HashMap<>();
        expected.put("platform", "1");
        expected.put("vip", "true");
        expected.put("level", "7");
        assertEquals(expected, JsonUtils.parse(json));
        assertEquals(new HashMap<String, Object>(expected), JsonUtils.parseObject(json));
        assertEquals(Arrays.asList("a", "b"), JsonUtils.parseArray("[\"a\",\"b\"]"));
        assertNull(JsonUtils.map(404, null));
        assertEquals("[]", JsonUtils.mapArray(Collections.emptyList()));
    }
}
